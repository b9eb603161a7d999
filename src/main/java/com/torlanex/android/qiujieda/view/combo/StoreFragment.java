/*
 * Loads one tab of the store. The type argument picks the query value, 0 giving V and any other
 * value CV, and a GET fetches purchases with the user token, page number and page size. The
 * response replaces the shared purchaseList, refreshes StoreListAdapter and shows either the list
 * or the error text when nothing came back. Tapping a row opens ProductDescriptionActivity with
 * that item's id, sku, price and name; the list reloads on pull-to-refresh and, if still empty,
 * after a login-success event.
 */
package com.torlanex.android.qiujieda.view.combo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.StoreListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventLoginSuccess;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.fragment.VolleyBaseFragment;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseMulti;
import com.torlanex.android.qiujieda.model.newmodel.PurchasesItem;
import com.torlanex.android.qiujieda.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends VolleyBaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private int type;
	/**
	 * Paging starts at 1 with 100 items per page; pulling down resets pageNum to 1.
	 */
	private int pageNum = 1;
	private int pageSize = 100;

	private TextView error_tishi;

	private PullToRefreshListView mPullRefreshListView;
	private List<PurchasesItem> purchaseList;
	private StoreListAdapter adapter;

	private LoadingDialogFragment loadingdialog;
	private final int REQUEST_PUCHASES = 1371;

	/**
	 * Handles the type 8989 event by closing the loading dialog and ending the pull-to-refresh
	 * spinner.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismissAllowingStateLoss();
			}

			mPullRefreshListView.onRefreshComplete();

			break;

		default:
			break;
		}
	}

	/**
	 * Fetches again after a login only if the list is still empty, so a tab that already has data
	 * is not reloaded.
	 */
	public void onEventMainThread(EventLoginSuccess event) {
		if (ListUtils.isEmpty(purchaseList)) {
			requestPuchases(type);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's life and matched by unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments is used without a check, so the fragment must be created with arguments; a
		// missing type key gives 0.
		type = getArguments().getInt("type", 0);
		purchaseList = new ArrayList<PurchasesItem>();
		adapter = new StoreListAdapter(purchaseList);

		loadingdialog = LoadingDialogFragment.newInstance(0, true);

		View view = inflater.inflate(R.layout.fragment_store_content, container, false);

		error_tishi = (TextView) view.findViewById(R.id.error_tishi);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_listview);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ProductDescriptionActivity.class);
				intent.putExtra("id", adapter.getItem(position - 1).getId());
				intent.putExtra("sku", adapter.getItem(position - 1).getSku());
				intent.putExtra("price", (int) adapter.getItem(position - 1).getPrice());
				intent.putExtra("name", adapter.getItem(position - 1).getName());
				startActivity(intent);
			}
		});

		// Only the first load shows the dialog, since requestPuchases does not, so pull-to-refresh
		// and retries fetch without it.
		loadingdialog.show(getFragmentManager(), "request package info");
		requestPuchases(type);

		return view;
	}

	/**
	 * Reads pageNum and pageSize from the fields at call time; the result is delivered to response
	 * under REQUEST_PUCHASES.
	 */
	private void requestPuchases(int type) {
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET,
				"http://appapi.example:8080/qjduserservicev1/api/purchase/getPurchases?token="
						+ application.getUserToken() + "&type="
						+ (type == 0 ? "V" : "CV") + "&pageNum=" + pageNum + "&pageSize=" + pageSize,
				null,
				responseListener(REQUEST_PUCHASES),
				errorListener()) {
		};
		executeRequest(request);
	}

	@Override
	public void response(String payload, int requestCode) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}

		switch (requestCode) {
		case REQUEST_PUCHASES:
			Gson gson = new Gson();
			NewNetResponseMulti<PurchasesItem> respnose = gson.fromJson(payload,
					new TypeToken<NewNetResponseMulti<PurchasesItem>>() {
					}.getType());

			// The list is replaced, not extended, so each response shows only the items it
			// returned, and an empty result hides the list in favour of error_tishi.
			purchaseList.clear();
			purchaseList.addAll(respnose.getPayload().getItems());
			adapter.refresh(purchaseList);

			if (ListUtils.isEmpty(purchaseList)) {
				mPullRefreshListView.setVisibility(View.GONE);
				error_tishi.setVisibility(View.VISIBLE);
			} else {
				mPullRefreshListView.setVisibility(View.VISIBLE);
				error_tishi.setVisibility(View.GONE);
			}

			// Ends the refresh spinner for both the first load and a pull-to-refresh.
			mPullRefreshListView.onRefreshComplete();
			break;

		default:
			break;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		switch (requestCode) {
		case REQUEST_PUCHASES:
			requestPuchases(type);
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeLogin() {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mPullRefreshListView.isHeaderShown()) {
			pageNum = 1;
			purchaseList.clear();
			requestPuchases(type);
		} else if (mPullRefreshListView.isFooterShown()) {
			pageNum++;
			requestPuchases(type);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
