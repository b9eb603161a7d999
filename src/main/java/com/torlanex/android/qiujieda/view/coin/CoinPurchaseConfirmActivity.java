/*
 * Confirms a coin top-up. It creates a recharge order on the server. Once the user picks a payment
 * method, it asks the server for payment parameters for that order and hands them to the WeChat
 * SDK or to AliPayActivity. Volley replies reach response() keyed by request code, either
 * CREATE_CHARGE_ORDER or a payment-type constant, and the chargeOrderId filled there is shared by
 * every later step. In the package flow (from_package_purchase) the order is only created once a
 * payment type is known: payOpt creates the order, then response() posts its id on EventBus and
 * calls payOpt again to pay. After paying, the user is forwarded to CoinPurchaseResultActivity or
 * PackagePurchaseActivity, from onActivityResult for Alipay and from onResume for WeChat.
 */
package com.torlanex.android.qiujieda.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CallHelpDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventChargeOrderId;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.CreateRechargeOrderItem;
import com.torlanex.android.qiujieda.model.newmodel.DoPaymentItem;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.WXDoPaymentItem;
import com.torlanex.android.qiujieda.model.pay.WXPayExtData;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.combo.PackagePurchaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 确认购买求解答币界面
 * 
 */
public class CoinPurchaseConfirmActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Payment-type codes, also reused as Volley request codes and as the Alipay
	 * startActivityForResult code, so they must stay distinct from CREATE_CHARGE_ORDER (1900).
	 */
	public final static int CRO_ZHIFU_WEIXIN = 1901; // 微信支付
	public final static int CRO_ZHIFU_ZHIFUBAO = 1902; // 支付宝支付
	public final static int CRO_ZHIFU_SJCZK = 1903; // 手机充值卡

	private ImageButton btn_back;
	private TextView call_help;
	private TextView num;
	private TextView money;
	private LinearLayout coin_purchase_confirm_zhifubao;
	private LinearLayout coin_purchase_confirm_weixin;
	private LinearLayout coin_purchase_confirm_sjczk;

	private IWXAPI wxapi;
	private LoadingDialogFragment loadingdialog;
	private Gson gson;

	private int count; // 购买求解答币数额
	/**
	 * Set only by the CREATE_CHARGE_ORDER reply and 0 until then; doPayment ignores ids of 0 or
	 * less, so choosing a payment before the order exists sends nothing.
	 */
	private int chargeOrderId; // 订单号
	/**
	 * 1 for a plain coin purchase, 2 when started from package purchase; it travels to WeChat
	 * inside extData and decides which screen follows payment.
	 */
	private int qjdType = 1; // 购买类型
	private int buypackage_zhifu_type;
	
	/**
	 * While true, payOpt creates the order instead of paying; the order reply clears it before
	 * calling payOpt again, so that second call goes to doPayment.
	 */
	private boolean buyPackage = false;//判断是否是购买套餐
	private boolean from_package_purchase = false;//点击套餐购买调起该Activity
	
	public final int CREATE_CHARGE_ORDER = 1900; // 生成充值订单

	/**
	 * For event type 8989: hides the loading dialog, and on result 8100 in a plain coin purchase
	 * creates a new recharge order so a retry has a fresh order id to pay.
	 */
	public void onEventMainThread(EventVolleyResponse response) {
		switch (response.getResponseType()) {
			case 8989:

				if (loadingdialog != null && loadingdialog.isAdded()) {
					loadingdialog.dismissAllowingStateLoss();
				}
				if (response.getResult() == 8100) { // the order can't be paid
					if(!from_package_purchase){
						createRechargeOrder();
					}
					Utils.showToast(activity, "支付失败，请重试~");
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_coin_purchase_confirm_layout);

		gson = new Gson();
		loadingdialog = LoadingDialogFragment.newInstance(0, true);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		num = (TextView) findViewById(R.id.num);
		money = (TextView) findViewById(R.id.money);
		coin_purchase_confirm_zhifubao = (LinearLayout) findViewById(R.id.coin_purchase_confirm_zhifubao);
		coin_purchase_confirm_weixin = (LinearLayout) findViewById(R.id.coin_purchase_confirm_weixin);
		coin_purchase_confirm_sjczk = (LinearLayout) findViewById(R.id.coin_purchase_confirm_sjczk);
		call_help = (TextView) findViewById(R.id.call_help);

		btn_back.setOnClickListener(this);
		coin_purchase_confirm_zhifubao.setOnClickListener(this);
		coin_purchase_confirm_weixin.setOnClickListener(this);
		coin_purchase_confirm_sjczk.setOnClickListener(this);
		call_help.setOnClickListener(this);

		// Both shown on screen and sent as the order amount; it is 0 when the extra is absent.
		count = getIntent().getIntExtra("num", 0);
		num.setText(String.valueOf(count));
		money.setText(String.format(getString(R.string.qjdb_zhifujine_2), count));

		// The API object is created and registered before any isWXAppInstalled or sendReq call
		// uses it.
		wxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
		wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
		
		buyPackage = false;
		from_package_purchase = getIntent().getBooleanExtra("from_package_purchase", false);
		// Package flow: count is replaced by purchase_num while the views keep the num value, and
		// payment starts at once with the type chosen on the previous screen. The plain flow
		// creates the order up front so the buttons can pay immediately.
		if(from_package_purchase){
			count = getIntent().getIntExtra("purchase_num", 0);
			buypackage_zhifu_type = getIntent().getIntExtra("zhifu_type", CRO_ZHIFU_WEIXIN);
			qjdType = 2;
			buyPackage = true;
			payOpt(buypackage_zhifu_type);
			
		}else{
			createRechargeOrder();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.coin_purchase_confirm_weixin:
				payOpt(CRO_ZHIFU_WEIXIN);
				break;
			case R.id.coin_purchase_confirm_zhifubao:
				payOpt(CRO_ZHIFU_ZHIFUBAO);
				break;
			case R.id.coin_purchase_confirm_sjczk:
				payOpt(CRO_ZHIFU_SJCZK);
				break;
			case R.id.call_help:
				CallHelpDialogFragment helpDialog = new CallHelpDialogFragment();
				helpDialog.show(getSupportFragmentManager(), "call help");
				break;
			default:
				break;
		}
	}

	/**
	 * WeChat needs the app installed and a getWXAppSupportAPI value of at least 0x22000001 before
	 * anything is requested; Alipay has no such check.
	 */
	private void payOpt(int type) {
		switch (type) {
			case CRO_ZHIFU_WEIXIN:
				if (wxapi.isWXAppInstalled()) {
					if (wxapi.getWXAppSupportAPI() >= 0x22000001) {
						if(buyPackage){
							createRechargeOrder();
						}else{
							doPayment(chargeOrderId, type);
						}
					} else {
						Utils.showToast(activity, "您的微信版本过低不支持微信支付，请升级版本");
					}
				} else {
					Utils.showToast(activity, "您还未安装微信，请安装微信客户端");
				}
				break;
			case CRO_ZHIFU_ZHIFUBAO:
				if(buyPackage){
					createRechargeOrder();
				}else{
					doPayment(chargeOrderId, type);
				}
				
				break;
			case CRO_ZHIFU_SJCZK:
				Utils.showToast(activity, "尚未开通");
				break;
			default:
				break;
		}
		
		// In the package flow the activity is finished after every call, whichever branch ran
		// above.
		if(qjdType == 2){
			finish();
		}
	}

	/**
	 * 生成充值订单
	 */
	private void createRechargeOrder() {
		// Dismissed again in response(), beforeLogin or the 8989 event handler.
		loadingdialog.show(getSupportFragmentManager(), "create charge order");
		// Sends the user token and the current count as the amount; the reply comes back to
		// response() under CREATE_CHARGE_ORDER.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				"http://api.service.example:8080/qjduserservicev1/api/purchase/createRechargeOrder?token="
						+ application.getUserToken() + "&amount=" + count, null, responseListener(CREATE_CHARGE_ORDER),
				errorListener()) {};

		executeRequest(request);
	}	

	/**
	 * 发起支付
	 */
	private void doPayment(int orderId, int type) {
		if (orderId > 0) {
			String clientIp = Utils.getIpAddress(activity);
			// When the device IP can't be read, a fixed private address is used, so clientIP is
			// never empty.
			if (StringUtils.isEmpty(clientIp)) {
				clientIp = "192.168.1.1";
			}
			
			// WX for WeChat and AL for Alipay; any other type leaves the parameter empty.
			String paymentMethodType = "";
			if(type == CRO_ZHIFU_WEIXIN){
				paymentMethodType = "WX";
				
			}else if(type == CRO_ZHIFU_ZHIFUBAO){
				paymentMethodType = "AL";
			}
			
			String url = "http://api.service.example:8080/qjduserservicev1/api/purchase/doPayment?orderId=" + orderId
					+ "&paymentMethodType=" + paymentMethodType + "&clientIP=" + clientIp
					+ "&tradeType=APP&description=";
			// Only the description is URL-encoded. UTF-8 is always available, so the catch only
			// logs, and the description would stay empty.
			try {
				url += URLEncoder.encode("充值求解答币", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			// The payment type is passed as the request code so response() can tell which payment
			// reply arrived.
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener(type), errorListener()) {};

			executeRequest(request);
		}
	}

	/**
	 * Hides the loading dialog, then parses the payload according to which request answered.
	 */
	@Override
	public void response(String payload, int requestCode) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}

		switch (requestCode) {
			case CREATE_CHARGE_ORDER:
				NewNetResponseSingle<CreateRechargeOrderItem> croResponse = gson.fromJson(payload,
						new TypeToken<NewNetResponseSingle<CreateRechargeOrderItem>>() { }.getType());
				// This id is reused by doPayment, the WeChat extData, the Alipay intent and the
				// result screens.
				chargeOrderId = croResponse.getPayload().getOrderId();
				// The flag is cleared before payOpt runs, so this second call pays instead of
				// creating another order.
				if(buyPackage){
					buyPackage = false;
					EventBus.getDefault().post(new EventChargeOrderId(chargeOrderId));
					payOpt(buypackage_zhifu_type);
				}
				break;
			case CRO_ZHIFU_WEIXIN:
				NewNetResponseSingle<DoPaymentItem> dptWXResponse = gson.fromJson(payload,
						new TypeToken<NewNetResponseSingle<DoPaymentItem>>() { }.getType());
				// The payload's context field is itself a JSON string holding the WeChat prepay
				// fields, so it is parsed a second time.
				WXDoPaymentItem wxpayInfo = gson.fromJson(dptWXResponse.getPayload().getContext(),
						new TypeToken<WXDoPaymentItem>() { }.getType());
				if (wxpayInfo != null) {
					PayReq req = new PayReq();
					req.appId = wxpayInfo.getAppid();
					req.partnerId = wxpayInfo.getPartnerid();
					req.prepayId = wxpayInfo.getPrepayid();
					req.nonceStr = wxpayInfo.getNoncestr();
					req.timeStamp = String.valueOf(wxpayInfo.getTimestamp());
					req.packageValue = "Sign=WXPay";
					req.sign = wxpayInfo.getSign();
					// Order id and qjdType travel through WeChat as JSON in extData.
					req.extData = gson.toJson(new WXPayExtData(chargeOrderId, qjdType)); // 自定义数据
					if (loadingdialog != null && loadingdialog.isAdded()) {
						loadingdialog.dismiss();
					}
					wxapi.sendReq(req);
					// Together with gotoOtherPage, which onStop sets, this lets onResume recognise
					// the return from WeChat.
					gotoWxpay = true;
				}
				break;
			case CRO_ZHIFU_ZHIFUBAO:
				NewNetResponseSingle<DoPaymentItem> dptAlResponse = gson.fromJson(payload,
						new TypeToken<NewNetResponseSingle<DoPaymentItem>>() { }.getType());
				String payurl = dptAlResponse.getPayload().getUrl();
				// With an empty URL no Alipay screen opens and the user stays on this page.
				if (!StringUtils.isEmpty(payurl)) {
					Intent toAliPay = new Intent(activity, AliPayActivity.class);
					toAliPay.putExtra("orderId", chargeOrderId);
					toAliPay.putExtra("buyPackage", (qjdType == 2));
					toAliPay.putExtra("alipay_url", payurl);
					// This request code is what onActivityResult matches.
					startActivityForResult(toAliPay, CRO_ZHIFU_ZHIFUBAO); //支付宝支付
				}
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards whatever resultCode Alipay returned; the next screen asks the server for the
		// actual status.
		if(requestCode == CRO_ZHIFU_ZHIFUBAO){
			if(!buyPackage){
				Intent toDetails = new Intent(activity, CoinPurchaseResultActivity.class);
				toDetails.putExtra("orderId", chargeOrderId);
				toDetails.putExtra("pay_way", CoinPurchaseConfirmActivity.CRO_ZHIFU_ZHIFUBAO);
				startActivity(toDetails);
			}else{
				Intent intent = new Intent(activity, PackagePurchaseActivity.class);
				intent.putExtra("orderId", chargeOrderId);
				intent.putExtra("pay_way", CoinPurchaseConfirmActivity.CRO_ZHIFU_ZHIFUBAO);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
	}

	@Override
	public void beforeLogin() {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}
	}

	private boolean gotoWxpay = false;
	private boolean gotoOtherPage = false;

	/**
	 * Acts only when both flags are set, meaning the activity was stopped after the WeChat
	 * request, so an ordinary resume does nothing. Package purchases go to PackagePurchaseActivity
	 * and close this screen; coin purchases open the result screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (gotoOtherPage && gotoWxpay) {
			if(qjdType == 2){
				Intent intent = new Intent(activity, PackagePurchaseActivity.class);
				intent.putExtra("orderId", chargeOrderId);
				intent.putExtra("pay_way", CoinPurchaseConfirmActivity.CRO_ZHIFU_WEIXIN);
				startActivity(intent);
				finish();
			}else{
				Intent toDetails = new Intent(activity, CoinPurchaseResultActivity.class);
				toDetails.putExtra("orderId", chargeOrderId);
				toDetails.putExtra("pay_way", CoinPurchaseConfirmActivity.CRO_ZHIFU_WEIXIN);
				startActivity(toDetails);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Set on any stop, including the switch to the WeChat app.
		gotoOtherPage = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the bus no longer delivers events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
	}
}
