/*
 * Holds one static Volley queue for the whole app; init must run before addToRequestQueue, which
 * would otherwise fail on a null queue, while cancelAllRequests then just does nothing.
 */
package com.torlanex.android.qiujieda.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue. Requests are tagged with their owner so the owner can
 * cancel them all when it goes away.
 */
public class RequestManager {
    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    public static void init(Context context) {
        // The application context keeps the long-lived queue from holding on to an Activity;
        // HurlStack sends requests through HttpURLConnection.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    public static void addToRequestQueue(Request<?> request, Object tag) {
        // A null tag leaves the request's own tag as it was.
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }

    public static void cancelAllRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
