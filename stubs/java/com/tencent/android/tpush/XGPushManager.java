// Stand-in for Tencent XG push registration. There is no push server here: messages arrive as the
// local broadcast XGPushBaseReceiver.ACTION_PUSH_MESSAGE.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    public static void registerPush(Context context) {
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registerPush " + context.getPackageName());
        }
    }
}
