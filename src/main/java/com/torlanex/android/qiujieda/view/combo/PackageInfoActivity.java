/*
 * Lists purchased packages from a single unpaged request, always led by a fixed store entry that
 * opens StoreActivity when tapped. onCreate seeds the list with that entry, shows the loading
 * dialog and sends the request. response() rebuilds the list with the store entry first, followed
 * by the server items. The details button opens CoinTurnoverActivity in package-order mode, and a
 * pull-down sends the request again.
 */
package com.torlanex.android.qiujieda.view.combo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.ComboListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseMulti;
import com.torlanex.android.qiujieda.model.newmodel.Purchases;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.coin.CoinTurnoverActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐信息
 */
public class PackageInfoActivity extends VolleyBaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView listview;
	
	private ImageButton btn_back;
	
	private ImageView btn_details;
	
	private TextView no_data_tishi;
	
	/**
	 * Index 0 is always the locally built "QJD_STORE" entry; server items come after it.
	 */
	private List<Purchases> packageInfoList;
	
	private ComboListAdapter adapter;
	
	private LoadingDialogFragment loadingdialog;
	
	/**
	 * Tag that response() and repeatRequest() use to recognise this activity's only request.
	 */
	private final int PACKAGE_INFO = 7090;
	
	/**
	 * Response type 8989 only dismisses the dialog and ends the pull indicator; the list keeps
	 * whatever it already shows.
	 */
	public void onEventMainThread(EventVolleyResponse response){
		switch(response.getResponseType()){
		case 8989:
			if(loadingdialog!=null&&loadingdialog.isAdded())
				loadingdialog.dismissAllowingStateLoss();
			listview.onRefreshComplete();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_package_info_layout);
		EventBus.getDefault().register(this);
		loadingdialog = LoadingDialogFragment.newInstance(0, true);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_details = (ImageView) findViewById(R.id.btn_details);
		no_data_tishi = (TextView) findViewById(R.id.no_data_tishi);
		
		listview = (PullToRefreshListView)findViewById(R.id.package_list);
		// Only pull-down is enabled, because the whole list comes back in one response and there
		// are no further pages.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_down_load));
		listview.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_up_load));
		listview.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		listview.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.release_to_load));
		listview.setOnRefreshListener(this);
		
		btn_back.setOnClickListener(this);
		btn_details.setOnClickListener(this);
		
		// The store row is added before any data arrives, so the list is never empty and the store
		// stays reachable even if the request fails.
		packageInfoList = new ArrayList<Purchases>();
		Purchases qjdstore = new Purchases();
		qjdstore.setType("QJD_STORE");
		packageInfoList.add(qjdstore);
		
		adapter = new ComboListAdapter(packageInfoList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's header row offsets positions by one, so position 1 is the store entry
				// at index 0; taps on the other rows do nothing.
				if(position==1){//点商城进入商城
					Intent gotoStore = new Intent(activity, StoreActivity.class);
					startActivity(gotoStore);
				}
			}
		});
		
		loadingdialog.show(getSupportFragmentManager(), "request package info");
		
		requestPackageInfo();
	}

	private void requestPackageInfo(){
		final String url = "http://appapi.example:8080/userservicev1/api/customer/getDeploymentInfo?token="
				+ application.getUserToken();
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null,
				responseListener(PACKAGE_INFO), errorListener()) {
		};
		executeRequest(request);
	}
	
	@Override
	public void response(String response, int index) {
		if(loadingdialog!=null&&loadingdialog.isAdded())
			loadingdialog.dismiss();
		Gson gson = new Gson();
		switch(index){
		case PACKAGE_INFO:
			listview.onRefreshComplete();
			NewNetResponseMulti<Purchases> packageinfo = gson
				.fromJson(response,
						new TypeToken<NewNetResponseMulti<Purchases>>() {
				}.getType());

			// The list is cleared and the store entry is added back first, so the store keeps its
			// place at the top.
			packageInfoList.clear();
			Purchases qjdstore = new Purchases();
			qjdstore.setType("QJD_STORE");
			packageInfoList.add(qjdstore);
			packageInfoList.addAll(packageinfo.getPayload().getItems());
			// The no-data hint checks the server items, not the list, because the list always
			// holds at least the store entry.
			if(ListUtils.isEmpty(packageinfo.getPayload().getItems()))
				no_data_tishi.setVisibility(View.VISIBLE);
			else
				no_data_tishi.setVisibility(View.GONE);
			adapter.refresh(packageInfoList);
			break;
		}
	}

	@Override
	public void repeatRequest(int index) {
		switch(index){
		case PACKAGE_INFO:
			requestPackageInfo();
			break;
		}
	}

	@Override
	public void beforeLogin() {
		if(loadingdialog!=null&&loadingdialog.isVisible())
			loadingdialog.dismissAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		// Opens CoinTurnoverActivity with from_package_info set to true, so that screen loads
		// order history instead of coin history.
		case R.id.btn_details:
			Intent toDetails = new Intent(activity, CoinTurnoverActivity.class);
			toDetails.putExtra("from_package_info", true);
			startActivity(toDetails);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(listview.isHeaderShown()){
			requestPackageInfo();
		}
	}

}
