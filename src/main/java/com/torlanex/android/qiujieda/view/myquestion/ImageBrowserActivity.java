/*
 * Shows images full screen in a pager, in one of two modes chosen by the "user_guide" extra. In
 * guide mode it shows the three bundled guide images. Otherwise it shows the "urls" extra, with a
 * title chosen by "fromwhere" and a back button. PhotoPreviewAdapter creates one PhotoFragment per
 * page and passes the image path in its arguments; the fragment loads that path into a PhotoView
 * with ImageLoader. In guide mode the fragment reads the activity's fields to detect the last
 * page. A tap or a leftward drag there clears the show-guide flag and opens MainTabActivity
 * without animation. MobclickAgent receives page start and end from onResume and onPause.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.ViewPagerFixed;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zanlabs.widget.infiniteviewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageBrowserActivity extends VolleyBaseFragmentActivity {

	private ViewPagerFixed mPager;
	private CirclePageIndicator mIndicator;
	private ImageButton btn_back;
	private TextView preview_title;
	private ArrayList<String> urls;
	/**
	 * Guide pages; PhotoFragment treats index length-1, here 2, as the last page.
	 */
	private String[] bigimages ={
			"assets://guides/qjd_1_171012.png",
			"assets://guides/qjd_2_171012.png",
			"assets://guides/qjd_3_171012.png",
	};
	
	/**
	 * Read by both PhotoPreviewAdapter and PhotoFragment, so it is set before the adapter is
	 * attached.
	 */
	private boolean user_guide = false;
	/**
	 * x positions of touches on the last guide page, compared to detect leftward movement.
	 */
	private int oldPointerX , newPointerX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In guide mode this empty list stays unused.
		urls = new ArrayList<String>();
		
		Intent intent = getIntent();
		if(intent.getBooleanExtra("user_guide", false)){
			setContentView(R.layout.activity_user_guide_preview);
			user_guide = true;
		} else {
			setContentView(R.layout.activity_my_question_photo_preview);
			
			preview_title = (TextView) findViewById(R.id.my_question_preview_title);
			// fromwhere defaults to 0; a value other than 0, 1 or 2 leaves the title from the
			// layout.
			if(intent.getIntExtra("fromwhere", 0) == 0){
				preview_title.setText(R.string.my_question_photo_preview_ask_title);
			} else if( intent.getIntExtra("fromwhere", 0) == 1){
				preview_title.setText(R.string.my_question_photo_preview_resove_title);
			} else if( intent.getIntExtra("fromwhere", 0) == 2){
				preview_title.setText(R.string.my_question_photo_preview_asked_title);
			}
			urls = intent.getStringArrayListExtra("urls");
			user_guide = false;
			
			btn_back = (ImageButton) findViewById(R.id.my_question_preview_btn_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		mPager = (ViewPagerFixed) findViewById(R.id.my_question_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.my_question_indicator);
		
		PhotoPreviewAdapter photoPreviewAdapter;
		if(user_guide){
			photoPreviewAdapter = new PhotoPreviewAdapter(getSupportFragmentManager(), bigimages);
			// In guide mode the indicator is drawn in black.
			mIndicator.setFillColor(Color.BLACK);
			mIndicator.setStrokeColor(Color.BLACK);
		} else {
			photoPreviewAdapter = new PhotoPreviewAdapter(getSupportFragmentManager(),urls);
		}
		mPager.setAdapter(photoPreviewAdapter);
		mPager.setOffscreenPageLimit(0);
		mIndicator.setViewPager(mPager);
		
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each page change in guide mode resets oldPointerX to 0. The first touch on the
				// last page, at x=300 for example, therefore passes 0<=300 and is only stored.
				if(user_guide){
					oldPointerX = 0;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
 	}
	
	/**
	* 适配器
	*/
	class PhotoPreviewAdapter extends FragmentPagerAdapter {
		private ArrayList<String> urls;
		private String[] bigimages ;
		/**
		 * Each constructor sets only one of urls or bigimages; getItem and getCount choose between
		 * them by the activity's user_guide, which must match the constructor used.
		 */
		public PhotoPreviewAdapter(FragmentManager fm, ArrayList<String> urls) {
			super(fm);
			this.urls = urls;
		}
		public PhotoPreviewAdapter(FragmentManager fm, String[] bigimages) {
			super(fm);
			this.bigimages = bigimages;
		}
		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment carrying its path under "image_url";
			// FragmentPagerAdapter calls getItem only for a position that has no fragment yet.
			PhotoFragment fragment = new PhotoFragment();
			Bundle args = new Bundle();
			if(user_guide){
				args.putString("image_url", bigimages[position]);
			} else {
				args.putString("image_url", urls.get(position));
			}
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public int getCount() {
			// Guide mode gives 3 pages; otherwise the size of urls.
			return (user_guide)?bigimages.length:urls.size();
		}
	}

	/**
	 * Nested fragment that reads, through getActivity(), the activity's user_guide, mPager, bigimages and pointer fields.
	 */
	@SuppressLint("ValidFragment")
	public static class PhotoFragment extends Fragment{

		private String imageUrl;
		/**
		 * Lets the click and touch handlers below start MainTabActivity at most once for this
		 * fragment.
		 */
		private boolean gotoHome = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			imageUrl = getArguments().getString("image_url");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_my_question_photo_preview_item, container,false);
			// The cast requires this fragment to be hosted by ImageBrowserActivity; both guide
			// handlers read its fields through it.
			final ImageBrowserActivity a = (ImageBrowserActivity) getActivity();
			PhotoView photoView = (PhotoView) view.findViewById(R.id.my_question_photo_preview);
			
			// Images are cached in memory and on disk, so revisiting a page can reuse the loaded
			// bitmap.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
			
			if(a.user_guide){
				ImageLoader.getInstance().displayImage( imageUrl, photoView, options);
				// Guide images cannot be zoomed and are cropped to fill the view.
				photoView.setZoomable(false);
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photoView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//end of user_guide
						if(a.mPager.getCurrentItem() == a.bigimages.length - 1 && gotoHome == false){
							gotoHome = true;
							// Clears the application's show-guide flag. It then starts
							// MainTabActivity with no animation, finishes this activity and sets
							// overridePendingTransition(0,0) so no transition plays.
							a.application.setShowUserGuide(false);
							Intent intent = new Intent(a, MainTabActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							PhotoFragment.this.startActivity(intent);
							a.finish();
							a.overridePendingTransition(0,0);
						}
					}
				});
				photoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// on the last guide page, a leftward swipe leaves the guide
						if(a.mPager.getCurrentItem() == a.bigimages.length - 1){
							a.newPointerX = (int) event.getX();
							// While x stays the same or grows, the latest x is stored and false is
							// returned, so the pager still handles the drag. A drop, for example
							// from 300 to 250, counts as a leftward swipe: it exits the guide and
							// returns true to consume the event.
							if(a.oldPointerX <= a.newPointerX){
								a.oldPointerX = a.newPointerX;
								return false;
							} else {
							//end of user_guide
								if(gotoHome == false){
									gotoHome = true;
									a.application.setShowUserGuide(false);
									Intent intent = new Intent(a, MainTabActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									PhotoFragment.this.startActivity(intent);
									a.finish();
									a.overridePendingTransition(0,0);
									return true;
								}
							}
						}
						// Touches on any other page, or after the exit has started, are passed on.
						return false;
					}
				});
			} else {
				ImageLoader.getInstance().displayImage( imageUrl, photoView, options);
			}
			
			return view;
		}
		
	}

	@Override
	protected void onResume() {
		// The page start is reported before super.onResume, and the page end before super.onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	/**
	 * These VolleyBaseFragmentActivity callbacks are left empty.
	 */
	@Override
	public void beforeLogin() {
		

	}

	@Override
	public void response(String jsonObject, int id) {
		

	}

	@Override
	public void repeatRequest(int id) {
		

	}

}
