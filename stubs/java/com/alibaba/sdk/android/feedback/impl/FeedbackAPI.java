// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback): feedback is kept in memory
// and no replies ever arrive, so the unread count is always 0.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAPI {

    private static Application application;
    private static JSONObject appExtInfo;
    /** Sent feedback, each as {"content": ..., "ext": ...}. */
    static final List<JSONObject> sentFeedback = new ArrayList<JSONObject>();

    public static void init(Application app, String appKey) {
        application = app;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            callback.onError(-1, "FeedbackAPI not initialised");
        } else {
            callback.onSuccess(0);
        }
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            return;
        }
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    static void send(String content) {
        JSONObject record = new JSONObject();
        try {
            record.put("content", content);
            record.put("ext", appExtInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sentFeedback.add(record);
    }
}
