/*
 * Receives WeChat SDK callbacks and turns a pay response into a jump to a purchase screen.
 * onCreate builds the Gson and IWXAPI, then passes the launching intent to the API, and
 * onNewIntent does the same for later intents, so onResp runs with this activity as handler. gson
 * must be set before handleIntent, since the handlers use it.
 */
package com.torlanex.android.qiujieda.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.model.pay.WXPayExtData;
import com.torlanex.android.qiujieda.model.pay.WXPayResponse;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseResultActivity;
import com.torlanex.android.qiujieda.view.combo.PackagePurchaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends VolleyBaseFragmentActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it and not the launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
		Log.d("pay", "wxpay onNewIntent");
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("pay", "wxpay onReq = " + gson.toJson(req));
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("pay", "wxpay onResp = " + gson.toJson(resp));
		// 5: WeChat pay command
		if (resp.getType() == 5) {
			// Writing resp to JSON and reading it back as WXPayResponse copies fields with
			// matching names, which exposes the extData string that is then parsed as
			// WXPayExtData.
			WXPayResponse payResult = gson.fromJson(gson.toJson(resp),
					new TypeToken<WXPayResponse>() {
					}.getType());
			WXPayExtData extData = gson.fromJson(payResult.getExtData(),
					new TypeToken<WXPayExtData>() {
					}.getType());

			int orderId = extData.getOrderId();
			if (resp.errCode == -2) {
			}
			// Type 1 opens CoinPurchaseResultActivity, and any other value, 0 included, opens
			// PackagePurchaseActivity. Both get the same order id and pay_way.
			if (extData.getType() == 1) {// 买币
				Intent toDetails = new Intent(activity,
						CoinPurchaseResultActivity.class);
				toDetails.putExtra("orderId", orderId);
				toDetails.putExtra("pay_way", 1901);
				startActivity(toDetails);
			} else {
				Intent intent = new Intent(activity,
						PackagePurchaseActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("pay_way", 1901);
				startActivity(intent);
			}
			// Finishes after either branch starts its activity, so this entry screen closes once a
			// pay response is handled.
			finish();
		}
	}

	/**
	 * These base-activity hooks are overridden empty, so this screen ignores them.
	 */
	@Override
	public void response(String string, int type) {

	}

	@Override
	public void repeatRequest(int type) {

	}

	@Override
	public void beforeLogin() {

	}
}
