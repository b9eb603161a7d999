/*
 * Shows paged search results for the query, endpoint and search Bundle passed in by the search
 * screen. It posts one JSON request per page and shows the replies in a pull-to-refresh list.
 * onCreate registers with EventBus, reads the extras, shows a loading dialog and requests page 1.
 * response() parses each reply, decides from the page's size whether more pages remain, and then
 * replaces or appends to the list according to refresh_mode. Pulling down reloads page 1. Pulling
 * up or scrolling near the end asks for the next page unless load_all is set. Tapping a row opens
 * PaperDetailsActivity.
 */
package com.torlanex.android.qiujieda.view.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.PaperGeneralAndSchoolAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventDialogDismiss;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.PaperItem;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PaperSearchResultActivity extends VolleyBaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView> ,View.OnClickListener{
    /**
     * Tags the search request so that response() can pick out its reply.
     */
    private static final int REQUEST_PAPER_SEARCH = 8978;
    /**
     * DOWN replaces the list on reply and UP appends. refresh_mode starts at 0, which is neither,
     * so the first reply is appended to the empty list.
     */
    private static final int REFRESH_MODE_DOWN = 1100;
    private static final int REFRESH_MODE_UP = 1101; 
    private ImageButton btn_back;
    private Bundle searchRange;
    private String searchWord,subject;
    private String url;
    private LinearLayout paper_search_no_data;
    
    /**
     * 1-based page, sent as pagenum. A page is full when it holds pageSize items.
     */
    private int pageNum = 1;//当前页码数
    private int pageSize = 30;
    private int refresh_mode;
    private List<PaperItem> papersList;
    private PaperGeneralAndSchoolAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Set once a page arrives with fewer than pageSize items. It blocks further next-page requests
     * until a full page clears it.
     */
    private boolean load_all = false;
    private LoadingDialogFragment loadingdialog;

    /**
     * Only response type 8989 is handled. If the loading dialog is still showing, it is dismissed
     * and the list emptied. An empty list then swaps the list view for the no-data view.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
	        case 8989:{
	        	mPullRefreshListView.onRefreshComplete();
	        	if (loadingdialog!=null && loadingdialog.isAdded()) {
	        		loadingdialog.dismiss();
	        		this.papersList.clear();
	        		this.adapter.refresh(papersList);
	        	}
			    if(this.papersList.size()<=0){
					paper_search_no_data.setVisibility(LinearLayout.VISIBLE);
					mPullRefreshListView.setVisibility(ListView.GONE);
				}
				break;
	        }
	    }
    }
    
    /**
     * Any EventDialogDismiss event closes this screen.
     */
    public void onEventMainThread(EventDialogDismiss event) {
    	finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Registered before any request is sent, and unregistered in onDestroy.
    	EventBus.getDefault().register(this);
		setContentView(R.layout.activity_paper_search_result);
		Intent intent = getIntent();
		this.searchWord = intent.getStringExtra("searchWord");
		this.url = intent.getStringExtra("url");
		this.searchRange = intent.getBundleExtra("searchRange");
		// The caller must pass the searchRange extra. Only its subject goes into the request body;
		// the whole Bundle is forwarded to the details screen.
		this.subject = searchRange.getString("subject");
		this.loadingdialog = LoadingDialogFragment.newInstance(R.drawable.qjd_loading_feibi,false);
		// Views and the adapter must exist before searchPapers, because response() writes to them.
		initViews();
		loadingdialog.show(getSupportFragmentManager(), "search paper dialog");
		searchPapers();
    }
    
    @Override
    protected void onResume() {
    	MobclickAgent.onPageStart(getClass().getSimpleName());
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }
    
    private void initViews() {
    	btn_back = (ImageButton)findViewById(R.id.paper_search_btn_back);
    	paper_search_no_data = (LinearLayout)findViewById(R.id.paper_search_no_data);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.paper_search_listview);
		btn_back.setOnClickListener(this);
		papersList = new ArrayList<PaperItem>();
		adapter = new PaperGeneralAndSchoolAdapter(activity,papersList);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));  
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent intent2 = new Intent(activity,PaperDetailsActivity.class);
				intent2.putExtra("searchrange", searchRange);
     			// Positions are offset by one for the list's header row, so position 1 opens
     			// papersList index 0.
     			intent2.putExtra("id", papersList.get(position-1).id);
				startActivity(intent2);
	        }
		});
		mPullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            }

			@Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires while within 20 rows of the end. For example, totalItemCount 32 and
				// currentItem 13 trigger it, because 13 > 12. It fires only once every requested
				// page has arrived full. pageNum then advances, even when load_all stops the request.
				int currentItem = firstVisibleItem + visibleItemCount;
				if (adapter.getCount() > 0 && currentItem > totalItemCount - 20
						&& papersList.size() == pageNum * pageSize) {
					refresh_mode = REFRESH_MODE_UP;
					pageNum++;
					if (!load_all) {
						searchPapers();
					}
				}
            }
        });
	}
    private void searchPapers() {
    	// Volley calls getBody when it sends the request, so pageNum and the other fields are read
    	// at that moment. The null JSON argument is replaced by this body.
    	JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,responseListener(REQUEST_PAPER_SEARCH,false),errorListener()){
	    	 @Override
             public byte[] getBody() {
				 Gson gson = new Gson();
				 RequestInfo requestinfo = new RequestInfo();
				 requestinfo.pagenum = pageNum;
				 requestinfo.pagesize = pageSize;
				 requestinfo.inputtext = searchWord;
				 requestinfo.subject = subject;
				 String body = gson.toJson(requestinfo);
				 byte[] payload = null;
                 try {
 					// UTF-8 is a required charset, so the catch is not reached in practice. If it
 					// were, the body would be null.
 					payload = body.getBytes("utf-8");
 				} catch (UnsupportedEncodingException e) {
 					e.printStackTrace();
 				}
                 return payload;
            }
	     };
		 executeRequest(request);
    }
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the top restarts at page 1 in DOWN mode, so the reply replaces the current
		// list.
		if (mPullRefreshListView.isHeaderShown()) {
			refresh_mode = REFRESH_MODE_DOWN;
			pageNum=1;
			searchPapers();
		} else if (mPullRefreshListView.isFooterShown()) {
			// When every page is loaded, the footer pull just stops spinning. Pull-up is then
			// turned off until a full page restores BOTH.
			if(load_all){
				mPullRefreshListView.onRefreshComplete();
		        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
			    refresh_mode = REFRESH_MODE_UP;
			    pageNum++;
			    searchPapers();
			}
		}
		
	}
	@Override
	public void response(String payload, int requestCode) {
		// The loading dialog is dismissed on any reply, before the request code is checked.
		if(loadingdialog.isAdded())
			loadingdialog.dismiss();
		switch (requestCode) {
			case REQUEST_PAPER_SEARCH:
	    	    Gson gson = new Gson();
	            ResponseInfo resultInfo = gson.fromJson(payload.toString(), new TypeToken<ResponseInfo>(){}.getType());
	            mPullRefreshListView.onRefreshComplete();
	            List<PaperItem> resultList = new ArrayList<PaperItem>();
	            resultList = resultInfo.payload;
	            // An empty page shows the no-data view only if nothing was loaded before. Pull-up
	            // is disabled and load_all is set.
	            if(resultList.size()<=0){//服务器没返回数据
	            	load_all = true;
		            if(this.papersList.size()<=0){
						paper_search_no_data.setVisibility(LinearLayout.VISIBLE);
						mPullRefreshListView.setVisibility(ListView.GONE);
					}
		            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	        	}else if(resultList.size()<pageSize){
	        		load_all = true;
	        		paper_search_no_data.setVisibility(LinearLayout.GONE);
    				mPullRefreshListView.setVisibility(ListView.VISIBLE);
	        		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	        	}else{
	        		// A full page means more may follow, so both pull directions are re-enabled.
	        		load_all = false;
	        		paper_search_no_data.setVisibility(LinearLayout.GONE);
    				mPullRefreshListView.setVisibility(ListView.VISIBLE);
	        		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	        	}
				// In DOWN mode the field is pointed at the new reply list, and the adapter is
				// refreshed with it. Item clicks read the field, so they follow the replacement.
				if (this.refresh_mode==REFRESH_MODE_DOWN){
					this.papersList.clear();
					this.papersList = resultList;
				}else{
					this.papersList.addAll(resultList);
				}
				this.adapter.refresh(papersList);
				break;
		}
		
	}
	/**
	 * Gson fills these fields from the reply's keys of the same names. Only payload is read.
	 */
	class ResponseInfo {
		List<PaperItem> payload;
        String message;
        int result;
    }
	/**
	 * Serialised by Gson into the request body with the keys pagenum, pagesize, inputtext and
	 * subject.
	 */
	class RequestInfo {
        int pagenum;
        int pagesize;
        String inputtext;
        String subject;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.paper_search_btn_back:
				finish();
        }
	}
	@Override
	public void repeatRequest(int requestCode) {
	}
	@Override
	public void beforeLogin() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
