/*
 * Shows a paged history list in one of two modes chosen by the "from_package_info" intent extra:
 * coin history, or package order history when the flag is true. onCreate builds the list and
 * adapter for the chosen mode, shows the loading dialog and fires the first request. Each request
 * is sent with a tag, and response() uses that tag to parse the JSON and append one page.
 * onRefresh either reloads from page 1 or advances the page, and isRefreshing keeps pulls from
 * overlapping. The same mode flag decides every branch, so the adapter casts in response() and the
 * item click handler always match the list that was built.
 */
package com.torlanex.android.qiujieda.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.CoinHistoryListAdapter;
import com.torlanex.android.qiujieda.adapter.OrderHistoryListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.CoinHistoryItem;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseMulti;
import com.torlanex.android.qiujieda.model.newmodel.OrderHistoryItem;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.combo.PackagePurchaseResultActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CoinTurnoverActivity extends VolleyBaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Holds a CoinHistoryListAdapter or an OrderHistoryListAdapter depending on from_package_info,
	 * so every cast of it must branch on that same flag.
	 */
	private BaseAdapter adapter;
	
	private ImageButton btn_back;
	
	private LoadingDialogFragment loadingdialog;
	
	/**
	 * Accumulates every coin-history page loaded so far; only created in coin mode, so it stays
	 * null when from_package_info is true.
	 */
	private List<CoinHistoryItem> coinList;
	
	private TextView no_data_tishi;
	
	private TextView title;
	
	private LinearLayout no_data_tishi_layout;
	
	/**
	 * 1-based page index sent with each request; a pull from the header resets it to 1 and a pull
	 * from the footer increments it before the fetch.
	 */
	private int pageNum = 1;
	
	private int pageSize = 100;
	
	/**
	 * Request tag passed to responseListener and handed back as the index in response() and
	 * repeatRequest() to tell the two request kinds apart.
	 */
	private final int COIN_HISTORY = 7090;
	
	private final int ORDER_HISTORY = 7091;
	
	/**
	 * Accumulates order pages; only created in package-order mode.
	 */
	private List<OrderHistoryItem> orderList;
	
	private boolean from_package_info = false;
	
	/**
	 * EventBus calls this on the main thread. Response type 8989 clears the loading dialog, the
	 * pull indicator and isRefreshing, so a later pull is not ignored by onRefresh's guard.
	 */
	public void onEventMainThread(EventVolleyResponse response){
		switch(response.getResponseType()){
		case 8989:
			if(loadingdialog!=null&&loadingdialog.isAdded())
				loadingdialog.dismissAllowingStateLoss();
			mPullRefreshListView.onRefreshComplete();
			isRefreshing = false;
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must match the unregister in onDestroy, or the bus keeps a reference to a
		// finished activity.
		EventBus.getDefault().register(this);
		this.setContentView(R.layout.activity_coin_trunover_layout);
		loadingdialog = LoadingDialogFragment.newInstance(0, true);
		
		from_package_info = getIntent().getBooleanExtra("from_package_info", false);
		
		title = (TextView) findViewById(R.id.title);
		
		no_data_tishi  = (TextView)findViewById(R.id.no_data_tishi);
		
		if(from_package_info){
			title.setText(R.string.package_purchase_info);
			no_data_tishi.setText(R.string.store_turnover_none);
		}else{
			no_data_tishi.setText(R.string.qjdb_turnover_none);
		}
		
		no_data_tishi_layout = (LinearLayout)findViewById(R.id.no_data_tishi_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// BOTH allows a pull-down to reload and a pull-up to fetch the next page; response()
		// narrows this to PULL_FROM_START once a short page shows there is nothing more to load.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.release_to_load));
		mPullRefreshListView.setOnRefreshListener(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The list, adapter and first request are chosen once here; onRefresh, response and the
		// click handler all repeat the same test so they stay consistent with this choice.
		if(from_package_info){
			orderList = new ArrayList<OrderHistoryItem>();
			adapter = new OrderHistoryListAdapter(orderList);
			mPullRefreshListView.setAdapter(adapter);
			loadingdialog.show(getSupportFragmentManager(), "order history");
			orderHistoryOpt();
		}else{
			coinList = new ArrayList<CoinHistoryItem>();
			adapter = new CoinHistoryListAdapter(coinList);
			mPullRefreshListView.setAdapter(adapter);
			loadingdialog.show(getSupportFragmentManager(), "coin history");
			coinHistoryOpt();
		}
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(from_package_info){
					// The pull-to-refresh list places a header row before the adapter's rows, so
					// position 1 is adapter index 0.
					OrderHistoryItem order = (OrderHistoryItem)adapter.getItem(position - 1);
					if(order!=null&&order.getOrderId()>0){
						Intent intent = new Intent(activity,PackagePurchaseResultActivity.class);
						intent.putExtra("package_order_id", order.getOrderId());
						intent.putExtra("from_turnover", true);
						startActivity(intent);
					}
				}else{
					CoinHistoryItem coinitem = (CoinHistoryItem) adapter.getItem(position - 1);
					// Rows are routed by entity type, ignoring case: "P" opens the question
					// detail, "SO" opens a package order and "RO" opens a coin purchase order; any
					// other type, or an empty one, does nothing.
					if (coinitem != null && !StringUtils.isEmpty(coinitem.getContentEntityType())) {
						if (coinitem.getContentEntityType().equalsIgnoreCase("P")) {
							Intent intent = new Intent(activity, MyQuestionDetailsActivity.class);
							Bundle questioninfo = new Bundle();
							questioninfo.putString("problemid", coinitem.getContentEntityId());
							intent.putExtra("questioninfo", questioninfo);
							intent.putExtra("grade", Utils.gradesZh(activity, 0));
							intent.putExtra("subject", Utils.subjectsZh(activity, 0));
							intent.putExtra("isHurryUp", true);
							startActivity(intent);
						} else if(coinitem.getContentEntityType().equalsIgnoreCase("SO")){
							//点击套餐订单
							Intent intent = new Intent(activity,PackagePurchaseResultActivity.class);
							// The entity id arrives as a string and must be numeric here, because
							// the target activities read an int extra.
							intent.putExtra("package_order_id", Integer.parseInt(coinitem.getContentEntityId()));
							intent.putExtra("from_turnover", true);
							startActivity(intent);
						} else if(coinitem.getContentEntityType().equalsIgnoreCase("RO")){
							//点击币购买订单
							Intent intent = new Intent(activity, CoinPurchaseResultActivity.class);
							intent.putExtra("orderId", Integer.parseInt(coinitem.getContentEntityId()));
							intent.putExtra("from_turnover", true);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	/**
	 * True from the moment a request is sent until a response or the 8989 event arrives; onRefresh
	 * ignores pulls while it is set.
	 */
	private boolean isRefreshing = false;
	
	private void coinHistoryOpt() {
		// Set before sending so that a pull made while this request is in flight cannot change
		// pageNum or clear the list under it.
		isRefreshing = true;
		// pageNum is read when the URL is built, so callers must update it before calling this
		// method.
		final String url = "http://appapi.example:8080/userservicev1/api/customer/getCoinHistory?token="
				+ application.getUserToken()
				+ "&pageNum=" + pageNum
				+ "&pageSize=" + pageSize;
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, responseListener(COIN_HISTORY),
				errorListener()) {
		};
		executeRequest(request);
	}
	
	private void orderHistoryOpt(){
		isRefreshing = true;
		final String url = "http://appapi.example:8080/userservicev1/api/order/getOrders?token="
				+ application.getUserToken()
				+ "&pageNum=" + pageNum
				+ "&pageSize=" + pageSize;
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, responseListener(ORDER_HISTORY),
				errorListener()) {
		};
		executeRequest(request);
	}

	@Override
	public void response(String response, int index) {
		if(loadingdialog!=null&&loadingdialog.isAdded())
			loadingdialog.dismissAllowingStateLoss();
		isRefreshing = false;
		mPullRefreshListView.onRefreshComplete();
		switch(index){
		case COIN_HISTORY:
			NewNetResponseMulti<CoinHistoryItem> coinHistory = new Gson()
			.fromJson(response,
					new TypeToken<NewNetResponseMulti<CoinHistoryItem>>() {
			}.getType());

			// Appends rather than replaces, so pages build up; a reload starts fresh only because
			// onRefresh clears the list before asking for page 1.
			coinList.addAll(coinHistory.getPayload().getItems());
			// A short page means the end has been reached. For example, 37 items against a
			// pageSize of 100 gives 37 < 100, so pull-up is switched off and only pull-down stays.
			if (coinHistory.getPayload().getItems().size() < pageSize) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			((CoinHistoryListAdapter) adapter).refresh(coinList);

			// The empty placeholder replaces the list only when nothing at all has been loaded,
			// not when one later page is empty.
			if (ListUtils.isEmpty(coinList)) {
				no_data_tishi_layout.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				no_data_tishi_layout.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			break;
		case ORDER_HISTORY:
			NewNetResponseMulti<OrderHistoryItem> orderHistory = new Gson()
				.fromJson(response,
						new TypeToken<NewNetResponseMulti<OrderHistoryItem>>() {
				}.getType());

			orderList.addAll(orderHistory.getPayload().getItems());
			if (orderHistory.getPayload().getItems().size() < pageSize) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			((OrderHistoryListAdapter) adapter).refresh(orderList);

			if (ListUtils.isEmpty(orderList)) {
				no_data_tishi_layout.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				no_data_tishi_layout.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void repeatRequest(int index) {
		switch(index){
		case COIN_HISTORY:
			coinHistoryOpt();
			break;
		case ORDER_HISTORY:
			orderHistoryOpt();
			break;
		}
	}

	@Override
	public void beforeLogin() {
		// Hides the loading dialog only if it is showing, so the login flow is not covered by it.
		if(loadingdialog!=null&&loadingdialog.isVisible())
			loadingdialog.dismissAllowingStateLoss();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulls made while a request is pending are dropped; otherwise a footer pull could advance
		// pageNum twice or a header pull could clear a list that a pending response is still
		// filling.
		if(isRefreshing)
			return;
		if (mPullRefreshListView.isHeaderShown()) {
			// A header pull restarts paging: the page index goes back to 1 and the list is
			// cleared, so the next response fills it from empty.
			pageNum = 1;
			if(from_package_info){
				orderList.clear();
				orderHistoryOpt();
			}else{
				coinList.clear();
				coinHistoryOpt();
			}
		} else if (mPullRefreshListView.isFooterShown()){
			// A footer pull asks for the next page, and the response appends it to the items
			// already held.
			pageNum++;
			if(from_package_info)
				orderHistoryOpt();
			else
				coinHistoryOpt();
		}
	}
}
