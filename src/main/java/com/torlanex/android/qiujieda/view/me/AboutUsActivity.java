/*
 * Shows a team page: a grid of fifteen member thumbnails with names, an overlay that shows a
 * member's large photo, and buttons that open outside web pages. onCreate builds one map per
 * member, holding a small drawable id, a large drawable id and a name taken by index from a string
 * array. It hands that list to a SimpleAdapter that binds only the small image and the name. The
 * overlay's visibility is the shared state: a grid tap shows it, tapping it hides it, and both the
 * back key and the back button hide it first, finishing the activity only when it is already
 * hidden.
 */
package com.torlanex.android.qiujieda.view.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.ExpandableHeightGridView;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutUsActivity extends VolleyBaseFragmentActivity implements View.OnClickListener{
	
    private ImageButton btn_back;
    private ImageButton blog, weibo, qzone; 
    /**
     * Each map holds the keys "image", "imagebig" and "text". The grid click handler reads
     * "imagebig" by position, so the order of this list must match the grid order.
     */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ExpandableHeightGridView gridview;
	private String[] numbers_name;
	private ImageView big_image_view;
	private ScrollView about_us_scrollview;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		// Indices 0 to 14 are read below, so the array needs at least fifteen entries or onCreate
		// throws ArrayIndexOutOfBoundsException.
		numbers_name = getResources().getStringArray(R.array.about_us_number);
		
		about_us_scrollview = (ScrollView) findViewById(R.id.about_us_scrollview);
		// Starts the page at its top when the screen opens.
		about_us_scrollview.scrollTo(0, 0);
		
        gridview = (ExpandableHeightGridView)findViewById(R.id.about_us_gridview);
        gridview.setExpanded(true);  
        gridview.setFocusable(false);
        
        blog = (ImageButton) findViewById(R.id.about_us_blog);
        weibo = (ImageButton) findViewById(R.id.about_us_weibo);
        qzone = (ImageButton) findViewById(R.id.about_us_qzone);
        btn_back = (ImageButton) findViewById(R.id.about_us_btn_back);
        big_image_view = (ImageView) findViewById(R.id.about_us_photo_preview);
        
        blog.setOnClickListener(this);
        weibo.setOnClickListener(this);
        qzone.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        
        // Each entry pairs a thumbnail shown in the grid with the large photo shown in the
        // overlay.
        HashMap<String, Object> item1 = new HashMap<String, Object> ();
        item1.put("image", R.drawable.team_tyy1_79x89);
        item1.put("imagebig", R.drawable.team_tyy2_243x384);
        item1.put("text", numbers_name[0]);
        data.add(item1);
        
        HashMap<String, Object> item2 = new HashMap<String, Object> ();
        item2.put("image", R.drawable.team_hxy1_79x89);
        item2.put("imagebig", R.drawable.team_hxy2_243x384);
        item2.put("text", numbers_name[1]);
        data.add(item2);
        
        HashMap<String, Object> item3 = new HashMap<String, Object> ();
        item3.put("image", R.drawable.team_mwj1_79x89);
        item3.put("imagebig", R.drawable.team_mwj2_243x384);
        item3.put("text", numbers_name[2]);
        data.add(item3);
        
        HashMap<String, Object> item4 = new HashMap<String, Object> ();
        item4.put("image", R.drawable.team_tww1_79x89);
        item4.put("imagebig", R.drawable.team_tww2_243x384);
        item4.put("text", numbers_name[3]);
        data.add(item4);
        
        HashMap<String, Object> item5 = new HashMap<String, Object> ();
        item5.put("image", R.drawable.team_hxf1_79x89);
        item5.put("imagebig", R.drawable.team_hxf2_243x384);
        item5.put("text", numbers_name[4]);
        data.add(item5);
        
        HashMap<String, Object> item6 = new HashMap<String, Object> ();
        item6.put("image", R.drawable.team_zgc1_79x89);
        item6.put("imagebig", R.drawable.team_zgc2_243x384);
        item6.put("text", numbers_name[5]);
        data.add(item6);
        
        HashMap<String, Object> item7 = new HashMap<String, Object> ();
        item7.put("image", R.drawable.team_js1_79x89);
        item7.put("imagebig", R.drawable.team_js2_243x384);
        item7.put("text", numbers_name[6]);
        data.add(item7);
        
        HashMap<String, Object> item8 = new HashMap<String, Object> ();
        item8.put("image", R.drawable.team_lj1_79x89);
        item8.put("imagebig", R.drawable.team_lj2_243x384);
        item8.put("text", numbers_name[7]);
        data.add(item8);
        
        HashMap<String, Object> item9 = new HashMap<String, Object> ();
        item9.put("image", R.drawable.team_lm1_79x89);
        item9.put("imagebig", R.drawable.team_lm2_243x384);
        item9.put("text", numbers_name[8]);
        data.add(item9);
        
        HashMap<String, Object> item10 = new HashMap<String, Object> ();
        item10.put("image", R.drawable.team_xf1_79x89);
        item10.put("imagebig", R.drawable.team_xf2_243x384);
        item10.put("text", numbers_name[9]);
        data.add(item10);
        
        HashMap<String, Object> item11 = new HashMap<String, Object> ();
        item11.put("image", R.drawable.team_cc1_79x89);
        item11.put("imagebig", R.drawable.team_cc2_243x384);
        item11.put("text", numbers_name[10]);
        data.add(item11);
        
        HashMap<String, Object> item12 = new HashMap<String, Object> ();
        item12.put("image", R.drawable.team_lb1_79x89);
        item12.put("imagebig", R.drawable.team_lb2_243x384);
        item12.put("text", numbers_name[11]);
        data.add(item12);
        
        HashMap<String, Object> item13 = new HashMap<String, Object> ();
        item13.put("image", R.drawable.team_sll1_79x89);
        item13.put("imagebig", R.drawable.team_sll2_243x384);
        item13.put("text", numbers_name[12]);
        data.add(item13);
        
        HashMap<String, Object> item14 = new HashMap<String, Object> ();
        item14.put("image", R.drawable.team_yy1_79x89);
        item14.put("imagebig", R.drawable.team_yy2_243x384);
        item14.put("text", numbers_name[13]);
        data.add(item14);
        
        HashMap<String, Object> item15 = new HashMap<String, Object> ();
        item15.put("image", R.drawable.team_qd_79x89);
        // This last entry reuses its thumbnail as "imagebig", and the click handler ignores
        // position 14, so it never opens the overlay.
        item15.put("imagebig", R.drawable.team_qd_79x89);
        item15.put("text", numbers_name[14]);
        data.add(item15);
        
        // SimpleAdapter sets an Integer value on an ImageView as a resource id, so the drawable
        // ids work as they are. "imagebig" is not bound and stays in the map only for the click
        // handler.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.griditem_about_us,   
                new String[]{"image", "text"},
                new int[]{R.id.image, R.id.text});  
        gridview.setAdapter(adapter);  
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the last entry has no large photo
				if(position < 14){
					ImageLoader.getInstance().displayImage("drawable://" +data.get(position).get("imagebig"), big_image_view);
					big_image_view.setVisibility(View.VISIBLE);
				}
			}
        	
        });
        
        // Tapping the enlarged photo dismisses it, which returns the user to the grid.
        big_image_view.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				big_image_view.setVisibility(View.GONE);				
			}
        	
        });
	}
	  @Override
	  protected void onResume() {
	        // The simple class name is passed to both onPageStart and onPageEnd, so the two calls
	        // pair up as one page visit in the analytics.
	        MobclickAgent.onPageStart(getClass().getSimpleName());
	        super.onResume();
	    }

	    @Override
	    protected void onPause() {
	        MobclickAgent.onPageEnd(getClass().getSimpleName());
	        super.onPause();
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key is always consumed here, and every other key goes to the superclass.
	        boolean result = true;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// The first back press closes an open photo overlay, and only a press with no
	        	// overlay showing finishes the activity.
	        	if(big_image_view.getVisibility() == View.VISIBLE){
	        		big_image_view.setVisibility(View.GONE);
	        	}else{
	        		finish();
	        	}
	        } else {
	            result = super.onKeyDown(keyCode, event);
	        }
	        return result;
	    }

		/**
		 * The three request callbacks are empty because this screen sends no requests of its own.
		 */
		public void response(String json, int requestCode) {
			
		}

		public void beforeLogin() {
			
		}

		public void repeatRequest(int requestCode) {
			
		}

		/**
		 * One listener serves the four buttons and dispatches on the clicked view's id.
		 */
		public void onClick(View v) {
			switch(v.getId()){
				// Mirrors onKeyDown, so the on-screen back button and the hardware back key behave
				// the same.
				case R.id.about_us_btn_back:
					if(big_image_view.getVisibility() == View.VISIBLE){
						big_image_view.setVisibility(View.GONE);
					}else{
						finish();
					}
					break;
				case R.id.about_us_blog:
					// Each social button sends an implicit ACTION_VIEW intent with a fixed web
					// address, which the system hands to whichever app handles that address.
					Intent toblog = new Intent();
					toblog.setAction(Intent.ACTION_VIEW);
					final Uri blog_url = Uri.parse("http://blog.example/");
					toblog.setData(blog_url);
					startActivity(toblog);
					break;
				case R.id.about_us_weibo:
					Intent toweibo = new Intent();
					toweibo.setAction(Intent.ACTION_VIEW);
					final Uri weibo_url = Uri.parse("http://m.weibo.cn/d/example?jumpfrom=weibocom");
					toweibo.setData(weibo_url);
					startActivity(toweibo);
					break;
				case R.id.about_us_qzone:
					Intent toqzone = new Intent();
					toqzone.setAction(Intent.ACTION_VIEW);
					final Uri qzone_url = Uri.parse("http://qzone.example/");
					toqzone.setData(qzone_url);
					startActivity(toqzone);
					break;
				default:
					break;
			}
			
		}
}
