/*
 * Shows one purchasable package. It reads id, sku, price and name from the launching Intent,
 * fetches the package detail by id and sku, and fills an auto-scrolling image carousel, the
 * summary texts and a list of description entries from the first returned item. Views and empty
 * adapters are built in onCreate before the request is sent, so the response only has to refresh
 * them. A loading dialog is shown for the request and dismissed on any response, on the event of
 * type 8989 and in beforeLogin. The buy button forwards the same four values, overwritten by the
 * response, to PackagePurchaseActivity.
 */
package com.torlanex.android.qiujieda.view.combo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.ProductDescriptionAdapter;
import com.torlanex.android.qiujieda.component.CallHelpDialogFragment;
import com.torlanex.android.qiujieda.component.ImagePagerAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseMulti;
import com.torlanex.android.qiujieda.model.newmodel.ProductDescriptionItem;
import com.torlanex.android.qiujieda.model.newmodel.ProductItem;
import com.torlanex.android.qiujieda.model.newmodel.PurchaseDetailsItem;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;
import com.zanlabs.widget.infiniteviewpager.indicator.LinePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProductDescriptionActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private FrameLayout call_help;

	private Button btn_buy;

	private ScrollView layoutSummary;

	private InfiniteViewPager imagePager;
	private LinePageIndicator imageIndicator;
	private ImagePagerAdapter adapter;

	private TextView product_name1, product_summary, product_price, time, see_details;

	private ListView product_list;
	private ProductDescriptionAdapter productDescriptionAdapter;

	private List<String> imageUrls;
	private List<ProductDescriptionItem> productDescriptionList;

	private TextView product_name2;
	private LinearLayout layoutDetails;
	private Animation showProductionDetails;
	private Animation hideProductionDetails;

	private int id;// 产品id
	private String sku;
	private LoadingDialogFragment loadingdialog;
	/**
	 * Request code handed to responseListener and matched in response and repeatRequest to route
	 * this screen's single request.
	 */
	private final int PRODUCT_DESCRIPTION = 1631;

	/**
	 * Seeded from the Intent and overwritten by updateProductInfo, so the buy screen receives the
	 * server's values once they arrive; price is kept as a whole number.
	 */
	private int price;
	private String name;

	/**
	 * Called by EventBus on the main thread while registered. Only type 8989 is handled, by
	 * closing the loading dialog; isAdded keeps it from dismissing a dialog that is not currently
	 * attached, and dismissAllowingStateLoss does not throw after state has been saved.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismissAllowingStateLoss();
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach the activity for its
		// whole life, even while it is stopped.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_product_description_layout);

		loadingdialog = LoadingDialogFragment.newInstance(0, true);

		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		sku = intent.getStringExtra("sku");
		price = intent.getIntExtra("price", 0);
		name = intent.getStringExtra("name");

		// Must run before the adapters are attached, because it looks up product_list and
		// imagePager, which the next lines use.
		initView();

		imageUrls = new ArrayList<String>();
		productDescriptionList = new ArrayList<ProductDescriptionItem>();

		productDescriptionAdapter = new ProductDescriptionAdapter(productDescriptionList);
		product_list.setAdapter(productDescriptionAdapter);

		// The pager starts with the empty imageUrls list; updateImagePager later fills that same
		// list and refreshes the adapter.
		setupImagePager(imageUrls);

		requestProductDescription(id, sku);
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		call_help = (FrameLayout) findViewById(R.id.call_help);

		btn_buy = (Button) findViewById(R.id.btn_buy);

		layoutSummary = (ScrollView) findViewById(R.id.summary);

		imagePager = (InfiniteViewPager) findViewById(R.id.auto_scroll_view_pager);
		imageIndicator = (LinePageIndicator) findViewById(R.id.auto_scroll_view_pager_indicator);

		product_name1 = (TextView) findViewById(R.id.product_name1);
		product_summary = (TextView) findViewById(R.id.product_summary);
		product_price = (TextView) findViewById(R.id.product_price);
		time = (TextView) findViewById(R.id.time);
		see_details = (TextView) findViewById(R.id.see_details);

		layoutDetails = (LinearLayout) findViewById(R.id.details);
		product_name2 = (TextView) findViewById(R.id.product_name2);

		product_list = (ListView) findViewById(R.id.product_list);

		btn_back.setOnClickListener(this);
		call_help.setOnClickListener(this);

		btn_buy.setOnClickListener(this);

		see_details.setOnClickListener(this);
		product_name2.setOnClickListener(this);

		// Hiding sets the details layout GONE as soon as its animation starts, while showing makes
		// it VISIBLE only when its animation ends; both animations run on the summary scroll view,
		// not on the details layout.
		hideProductionDetails = AnimationUtils.loadAnimation(activity, R.anim.package_down_from_the_top);
		hideProductionDetails.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layoutDetails.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		showProductionDetails = AnimationUtils.loadAnimation(activity, R.anim.package_up_out_of_screen);
		showProductionDetails.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutDetails.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param images
	 */
	private void setupImagePager(List<String> images) {
		adapter = new ImagePagerAdapter(activity, images);
		imagePager.setAdapter(adapter);
		imagePager.setAutoScrollTime(2500);// 间隔时间2.5S
		imageIndicator.setViewPager(imagePager);

		adapter.setOnItemClickLitener(new ImagePagerAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
			}

		});
	}

	/**
	 * Splits a '#'-separated string and appends '.jpeg' to each part, so 'a#b' becomes 'a.jpeg'
	 * and 'b.jpeg', and a string without '#' yields one URL. The list is cleared first so a
	 * repeated response replaces the images instead of adding to them, and auto-scroll is
	 * restarted after the refresh.
	 */
	private void updateImagePager(String images) {
		String[] imgs = images.split("#");
		imageUrls.clear();
		for (String img : imgs) {
			imageUrls.add(img + ".jpeg");
		}
		adapter.refresh(imageUrls);
		imagePager.startAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.call_help:
			CallHelpDialogFragment helpDialog = new CallHelpDialogFragment();
			helpDialog.show(getSupportFragmentManager(), "call help");
			break;

		// Each toggle acts only from the opposite state, so tapping see_details while details
		// show, or product_name2 while they are hidden, does nothing.
		case R.id.see_details:
			if (layoutDetails.getVisibility() == View.GONE) {
				layoutSummary.startAnimation(showProductionDetails);
			}
			break;

		case R.id.product_name2:
			if (layoutDetails.getVisibility() == View.VISIBLE) {
				layoutSummary.startAnimation(hideProductionDetails);
			}
			break;

		case R.id.btn_buy:
			// Sends the current fields, which hold the response's values if it has arrived and the
			// Intent's values otherwise.
			Intent toBuy = new Intent(activity, PackagePurchaseActivity.class);
			toBuy.putExtra("id", id);
			toBuy.putExtra("sku", sku);
			toBuy.putExtra("price", price);
			toBuy.putExtra("name", name);
			startActivity(toBuy);
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the loading dialog, then sends a GET with id and sku as query parameters. The result
	 * arrives in response under PRODUCT_DESCRIPTION, and repeatRequest calls this again with the
	 * stored fields.
	 */
	private void requestProductDescription(int id, String sku) {
		loadingdialog.show(getSupportFragmentManager(), "create charge order");
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET,
				"http://appapi.example:8080/qjduserservicev1/api/purchase/getPurchaseDetail?purchaseId=" + id
						+ "&sku=" + sku,
				null,
				responseListener(PRODUCT_DESCRIPTION),
				errorListener()) {
		};
		executeRequest(request);
	}

	@Override
	public void response(String payload, int requestCode) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}

		Gson gson = new Gson();

		switch (requestCode) {
		case PRODUCT_DESCRIPTION:
			NewNetResponseMulti<PurchaseDetailsItem> response = gson.fromJson(payload,
					new TypeToken<NewNetResponseMulti<PurchaseDetailsItem>>() {
					}.getType());

			// Only the first item is used; an empty item list leaves the screen as onCreate built
			// it.
			if (!response.getPayload().getItems().isEmpty()) {
				updateProductInfo(response.getPayload().getItems().get(0));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Writes price, sku and name back into the fields so the buy button forwards them, then fills
	 * the texts. The price is cast to int, so 12.9 is shown as 12, and the time line formats the
	 * from and thru millis through the purchase_time_range string.
	 */
	private void updateProductInfo(PurchaseDetailsItem item) {
		if (item != null) {
			price = (int) item.getPrice();
			sku = item.getSku();
			name = item.getName();
			updateImagePager(item.getImages());
			product_name1.setText(item.getName());
			product_summary.setText(item.getDescription());
			product_price.setText(String.valueOf((int) item.getPrice()));
			time.setText(String.format(
					getString(R.string.purchase_time_range), Utils.millisToDate(item.getDateFrom()),
					Utils.millisToDate(item.getDateThru())));
			product_name2.setText(item.getName());

			setupProductDescriptionDatas(item);
		}

	}

	/**
	 * With no summary URL on the package, one entry is added per contained product from its
	 * summary URL and description; otherwise a single entry is built from the package's own
	 * summary URL and description. Entries go into productDescriptionList, which the adapter was
	 * given in onCreate.
	 */
	private void setupProductDescriptionDatas(PurchaseDetailsItem item) {
		if (StringUtils.isEmpty(item.getSummaryUrl())) {
			for (ProductItem pitem : item.getProducts()) {
				ProductDescriptionItem pditem = new ProductDescriptionItem();
				pditem.setUrl(pitem.getProductSummaryUrl());
				pditem.setName(pitem.getProductDescription());
				productDescriptionList.add(pditem);
			}
		} else {
			ProductDescriptionItem pditem = new ProductDescriptionItem();
			pditem.setUrl(item.getSummaryUrl());
			pditem.setName(item.getDescription());
			productDescriptionList.add(pditem);
		}
		productDescriptionAdapter.refresh(productDescriptionList);
	}

	@Override
	public void repeatRequest(int requestCode) {
		switch (requestCode) {
		case PRODUCT_DESCRIPTION:
			requestProductDescription(id, sku);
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
	protected void onStart() {
		super.onStart();
		if (imagePager != null) {
			imagePager.startAutoScroll();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (imagePager != null) {
			imagePager.stopAutoScroll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus no longer holds this activity.
		EventBus.getDefault().unregister(this);
	}

}
