// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback): the conversation with the
// developers is kept in memory for the app's run. Sent feedback carries the app's ext info; replies
// come only from reply() (the developers' side, a test's own call) and stay unread until the
// feedback screen shows them.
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
    /** The conversation, oldest first, each {"content", "reply" (true from the developers), "ext"}. */
    static final List<JSONObject> conversation = new ArrayList<JSONObject>();
    static int unreadReplies;

    public static void init(Application app, String appKey) {
        // The appKey is ignored and each init empties the conversation in this stub, whereas the
        // real SDK registers the key with its feedback service.
        application = app;
        conversation.clear();
        unreadReplies = 0;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            // The callback runs at once on the calling thread here, while the real SDK asks its
            // server and answers later.
            callback.onError(-1, "FeedbackAPI not initialised");
        } else {
            callback.onSuccess(unreadReplies);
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

    /** The developers answer: an unread reply. */
    public static void reply(String content) {
        add(content, true);
        unreadReplies++;
    }

    static void send(String content) {
        add(content, false);
    }

    private static void add(String content, boolean reply) {
        JSONObject record = new JSONObject();
        try {
            record.put("content", content);
            record.put("reply", reply);
            record.put("ext", reply ? null : appExtInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        conversation.add(record);
    }
}
