// Stand-in for the WeChat SDK's factory. No WeChat client here: a pay request is answered at once by
// starting the app's .wxapi.WXPayEntryActivity with the result. The result is "user cancelled"
// (unpaid) unless a test has called setNextPayResult.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static int nextPayResult = BaseResp.ERR_USER_CANCEL;
    private static PayReq lastPayReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The app id is ignored here.
        return new StandInWXAPI(context);
    }

    /** Test hook: the errCode the next pay request answers with (0 = paid); it then falls back to -2. */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    /** The last pay request the app sent, or null. */
    public static synchronized PayReq getLastPayReq() {
        return lastPayReq;
    }

    static synchronized int takePayResult(PayReq req) {
        lastPayReq = req;
        int result = nextPayResult;
        nextPayResult = BaseResp.ERR_USER_CANCEL;
        return result;
    }
}
