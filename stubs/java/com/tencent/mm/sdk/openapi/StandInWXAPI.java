// Stand-in for the WeChat SDK's API implementation; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {

    static final int SUPPORT_API = 0x22000001;
    static final String EXTRA_TYPE = "wx_standin_type";
    static final String EXTRA_ERR_CODE = "wx_standin_err_code";
    static final String EXTRA_PREPAY_ID = "wx_standin_prepay_id";
    static final String EXTRA_EXT_DATA = "wx_standin_ext_data";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // Always true, whatever the app id.
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here; the SDK reports whether the WeChat client is on the device.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only a PayReq is answered, unchecked; the SDK's sendReq returns false when checkArgs
        // fails.
        if (!(req instanceof PayReq)) {
            return false;
        }
        PayReq pay = (PayReq) req;
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_TYPE, pay.getType());
        intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.takePayResult(pay));
        intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
        intent.putExtra(EXTRA_EXT_DATA, pay.extData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, PayResp.ERR_USER_CANCEL);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
        handler.onResp(resp);
        return true;
    }
}
