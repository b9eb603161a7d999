// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat): page and session tracking; nothing is sent here.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /**
     * All four methods have empty bodies here, while Baidu's SDK records pages and sessions and
     * reports them.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
