/*
 * Shows the outcome of one recharge order: it fetches the order's payment details by orderId and
 * fills the id, amount, time, method and status views. Paid or completed orders, and failed ones,
 * get a button leading to CoinActivity or CoinPurchaseActivity. Any other status counts as still
 * processing: refreshResult starts a TimeCount countdown whose end re-queries the server, waiting
 * 5, 10, 20, 40 and then 80 seconds. Each reply comes back through response(), which may start the
 * next countdown, so the loop stops on a final status or after the fifth wait. finish() returns to
 * CoinActivity unless the screen was opened from turnover or a package order.
 */
package com.torlanex.android.qiujieda.view.coin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CallHelpDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.PaymentDetailItem;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import de.greenrobot.event.EventBus;

/**
 * 购买求解答币结果界面
 * 
 */
public class CoinPurchaseResultActivity extends VolleyBaseFragmentActivity {
	private ImageButton btn_back;
	private TextView call_help;
	private Button btn_watch;
	
	private TextView payid;
	private TextView num;
	private TextView money;
	private TextView payway;
	private TextView time;
	private TextView result;

	private LoadingDialogFragment loadingdialog;
	private Gson gson;

	private boolean from_turnover = false;
	private boolean from_package_order = false;
	
	/**
	 * Request code that routes the detail reply in response() and repeatRequest.
	 */
	private final int GPD_ZHIFU = 1871; // 查询订单详情
	private int orderId;
	
	/**
	 * Cleared in onStop and set again in onResume, so timer-driven refreshes while the screen is
	 * hidden don't show the loading dialog.
	 */
	private boolean showShowLoadingDialog = true;
	
	private TimeCount timeCount;
	
	/**
	 * Picks the next wait in refreshResult; it starts at 1 and grows with every processing reply.
	 */
	private int refreshCount = 1;

	public void onEventMainThread(EventVolleyResponse response) {
		switch (response.getResponseType()) {
			case 8989:

				if (loadingdialog != null && loadingdialog.isAdded()) {
					loadingdialog.dismissAllowingStateLoss();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_coin_purchase_result_layout);

		loadingdialog = LoadingDialogFragment.newInstance(0, true);
		gson = new Gson();

		btn_watch = (Button) findViewById(R.id.btn_watch);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		call_help = (TextView) findViewById(R.id.call_help);
		call_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CallHelpDialogFragment helpDialog = new CallHelpDialogFragment();
				helpDialog.show(getSupportFragmentManager(), "call help");
			}
		});

		payid = (TextView) findViewById(R.id.payid);
		num = (TextView) findViewById(R.id.num);
		money = (TextView) findViewById(R.id.money);
		payway = (TextView) findViewById(R.id.payway);
		time = (TextView) findViewById(R.id.time);
		result = (TextView) findViewById(R.id.result);

		orderId = getIntent().getIntExtra("orderId", 0);
		from_turnover = getIntent().getBooleanExtra("from_turnover", false);
		from_package_order = getIntent().getBooleanExtra("from_package_order", false);
		// Without a positive id nothing is requested and the views keep their layout text.
		if (orderId > 0) {
			requestPaymentDetails(orderId);
		} else {
			Utils.showToast(activity, R.string.volleybase_no_found);
		}
		
		if(from_turnover){
			btn_watch.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		if(!from_package_order && !from_turnover){//非套餐订单、非流水调起该界面时返回求解答币界面
			Intent intent = new Intent(activity, CoinActivity.class);
			// CLEAR_TOP brings an existing CoinActivity forward and removes the screens above it
			// instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	private void requestPaymentDetails(int orderId) {
		// Skipped if the dialog is already visible or the screen is stopped, so repeated refreshes
		// don't stack dialogs.
		if (loadingdialog != null && !loadingdialog.isVisible() && showShowLoadingDialog) {
			loadingdialog.show(getSupportFragmentManager(), "get payment detail");
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				"http://api.service.example:8080/qjduserservicev1/api/purchase/getPaymentDetail?orderId=" + orderId,
				null, responseListener(GPD_ZHIFU), errorListener()) {};

		executeRequest(request);
	}

	@Override
	public void response(String payload, int requestCode) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}
		switch (requestCode) {
			case GPD_ZHIFU:
				NewNetResponseSingle<PaymentDetailItem> response = gson.fromJson(payload,
						new TypeToken<NewNetResponseSingle<PaymentDetailItem>>() { }.getType());
				payid.setText(String.valueOf(response.getPayload().getOrderId()));
				// The price is truncated to int and shown both as the coin count and inside the
				// amount string; for example, 12.0 displays as 12.
				int qjdcount = (int) response.getPayload().getPrice();
				num.setText(String.valueOf(qjdcount));
				money.setText(String.format(getString(R.string.qjdb_zhifujine_2), qjdcount));
				time.setText(Utils.millisToDate6(response.getPayload().getTime()));
				String paymentMethodType = response.getPayload().getPaymentMethodType();
				// Known codes are compared case-insensitively; an empty or unknown code shows the
				// "none" text.
				if (!StringUtils.isEmpty(paymentMethodType)) {
					if (paymentMethodType.equalsIgnoreCase("WX")) { // 微信支付
						payway.setText(R.string.qjdb_wx);
					} else if (paymentMethodType.equalsIgnoreCase("CO")) {
						payway.setText(R.string.qjdb_co);
					} else if (paymentMethodType.equalsIgnoreCase("YQ")) {
						payway.setText(R.string.qjdb_yq);
					} else if (paymentMethodType.equalsIgnoreCase("AL")) { // 支付宝
						payway.setText(R.string.qjdb_zfb);
					} else {
						payway.setText(R.string.qjdb_payway_none);
					}
				} else {
					payway.setText(R.string.qjdb_payway_none);
				}
				String status = response.getPayload().getStatus();
				// ORDER_COMPLETED and ORDER_PAID both count as success.
				if (status.equalsIgnoreCase("ORDER_COMPLETED") || status.equalsIgnoreCase("ORDER_PAID")) {
					result.setText(R.string.success);
					result.setTextColor(Color.argb(255, 101, 199, 101));
					btn_watch.setText("查看求解答币");
					btn_watch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, CoinActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				} else if (status.equalsIgnoreCase("ORDER_PAY_FAILED")) {
					result.setText(R.string.failed);
					result.setTextColor(getResources().getColor(R.color.unlogin_login_btn));
					btn_watch.setText("返回购币充值");
					btn_watch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, CoinPurchaseActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				} else {
					// Schedules the next automatic refresh, and the button also allows an
					// immediate manual one.
					result.setText(R.string.coin_processing);
					refreshResult();
					btn_watch.setText("刷新充值结果");
					btn_watch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestPaymentDetails(orderId);
						}
					});
				}
				
				break;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		// Re-sends the detail query when the base class asks to repeat it.
		switch (requestCode) {
			case GPD_ZHIFU:
				requestPaymentDetails(orderId);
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
	protected void onResume() {
		super.onResume();
		showShowLoadingDialog = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		showShowLoadingDialog = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelling stops onFinish from firing a request after the activity is gone.
		if(timeCount != null){
			timeCount.cancel();
		}
	}
	
	/**
	 * Trace: the first processing reply waits 5 s, then 10, 20, 40 and 80 s. The sixth call finds
	 * refreshCount at 7, so no timer starts and only the button is re-enabled.
	 */
	private void refreshResult(){
		int time;
		switch (refreshCount) {
			case 1:
				time = 5000;
				break;
			case 2:
				time = 10000;
				break;
			case 3:
				time = 20000;
				break;
			case 4:
				time = 40000;
				break;
			case 5:
				time = 80000;
				break;
			default:
				time = 5000;
				break;
		}
		refreshCount ++;
		if(refreshCount > 6){
			btn_watch.setEnabled(true);
			btn_watch.setText("刷新充值结果");
		}else{
			timeCount = new TimeCount(time, 1000);
			timeCount.start();
		}
	}

	/**
	 * Counts the wait down on the button while keeping it disabled, then re-enables it and
	 * re-queries the order when time runs out.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 4999 ms left shows as 4S.
			btn_watch.setText("刷新充值结果(" + millisUntilFinished / 1000 + "S)");
			btn_watch.setEnabled(false);
		}

		@Override
		public void onFinish() {
			btn_watch.setText("充值结果刷新中...");
			btn_watch.setEnabled(true);
			requestPaymentDetails(orderId);
		}

	}
}
