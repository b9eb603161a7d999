/*
 * Turns push text messages from the XGPush SDK into Android status-bar notifications.
 * onTextMessage loads the last used notification ids from the application, reads the message's
 * custom JSON, and decodes its "payload" string twice: first into PushInfo to read pushtype, then
 * into a type-specific holder. The matching branch builds an Intent and PendingIntent for the
 * target screen, picks a notification id, and posts the notification. It then writes the updated
 * ids back so the next message continues the rotation. The other SDK callbacks are empty, and the
 * inner classes only give Gson the shapes of each payload.
 */
package com.torlanex.android.qiujieda.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventMyQuestionSolved;
import com.torlanex.android.qiujieda.model.NotificationId;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.combo.StoreActivity;
import com.torlanex.android.qiujieda.view.daily.DailyArticlesActivity;
import com.torlanex.android.qiujieda.view.me.SystemMessageActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the text-message callback does any work; registration, tag and notification-result
 * callbacks are left as no-ops.
 */
public class QJDMessageReceiverXinGe extends XGPushBaseReceiver {

    /**
     * Reassigned from the context at the start of every handled message; it supplies the user
     * token, device id, the notification toggle and the persisted notification ids.
     */
    private QiuJieDaApp application;

    /**
     * Also reassigned per message, so it is only valid after onTextMessage has passed its null
     * guard.
     */
    private Resources res;

    /**
     * Registration results are ignored, as are the unregister and tag results below.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Without a context there is no application or NotificationManager to use, and without a
        // message there is nothing to parse.
        if (context == null || message == null) {
            return;
        }

        // The same Gson instance reads and writes the stored NotificationId and decodes each layer
        // of the push payload.
        Gson mGson = new Gson();
        application = (QiuJieDaApp) context.getApplicationContext();

        NotificationId currentNotificationId = null;

        // The application keeps the last used id of each category as JSON; an empty string means
        // no notification has been shown yet.
        String json = application.getCurrentNotificationId();
        if (!StringUtils.isEmpty(json)) {
            currentNotificationId = mGson.fromJson(json, NotificationId.class);
        }

        // Falls back to a new NotificationId so the range checks below always have an object to
        // read and update.
        if (currentNotificationId == null) {
            currentNotificationId = new NotificationId();
        }

        // Serves both as the notification id and as the PendingIntent request code; it stays 0
        // unless a branch assigns it.
        int PUSH_ID = 0;

        String nftitle = "";

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        res = context.getResources();

        String customContent = message.getCustomContent();
        // Messages without custom content produce no notification and no stored-id update.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both when "payload" is absent and when it is JSON null, so either
                // case skips all handling.
                if (!obj.isNull("payload")) {
                    String strdata = obj.getString("payload");
                    // getString throws JSONException when "pushMessageId" is missing; the catch
                    // below then drops the whole message.
                    String pushMessageId = obj.getString("pushMessageId");
                    // The first pass only needs pushtype, so payload is typed as Object and any
                    // payload shape parses here.
                    PushInfo mPushInfo = mGson.fromJson(strdata.toString(),
                            new TypeToken<PushInfo>() {
                            }.getType());
                    if (mPushInfo != null) {
                        // Starts the collection service with only the user token before any
                        // per-type handling runs.
                        Intent startservice = new Intent(context, UBCollectService.class);
                        startservice.putExtra("usertoken", application.getUserToken());
                        context.startService(startservice);

                        // Records the receipt of this push, stamped with the current time in
                        // milliseconds, the device id and the push message id, for every pushtype
                        // including unknown ones.
                        Utils.UBCEvent(context, String.valueOf(System.currentTimeMillis()), application.getDeviceId_2(), pushMessageId, 3, 0, 0, "", application.getUserToken());
                        // Each category rotates its notification ids within its own small range
                        switch (mPushInfo.pushtype) {
                            // Types 100 to 103 all concern one of the user's questions and share
                            // the same screen, id range and builder; only the text differs.
                            case 100:
                            case 101:
                            case 102:
                            case 103:
                                // Re-parses the same payload string so the inner payload becomes a
                                // ProblemItem instead of a generic Object.
                                PushProblemInfo mPushProblemInfo = mGson.fromJson(strdata.toString(),
                                        new TypeToken<PushProblemInfo>() {
                                        }.getType());

                                ProblemItem problemInfo = mPushProblemInfo.payload;

                                // MyQuestionDetailsActivity receives these fields as a Bundle
                                // under the "questioninfo" extra.
                                Bundle data = new Bundle();
                                data.putString("problemid", problemInfo.id);
                                data.putString("grade", problemInfo.grade);
                                data.putString("subject", problemInfo.subject);
                                data.putLong("time", problemInfo.lastupdatetime);

                                data.putString("imgUrl", problemInfo.contentimageurl);
                                data.putInt("hard", problemInfo.hard);
                                data.putString("comment", problemInfo.comment);

                                // "answered" is true only when status equals "solved", ignoring
                                // case; for example "Solved" gives true and "pending" gives false.
                                data.putBoolean("answered", problemInfo.status.equalsIgnoreCase("solved"));
                                data.putString("vote", problemInfo.vote);
                                data.putBoolean("isHurryUp", problemInfo.hurriedup);

                                // The event is posted before the notification and whether or not
                                // notifications are enabled, so any subscriber hears of the change
                                // even when nothing is shown.
                                EventBus.getDefault().post(
                                        new EventMyQuestionSolved(problemInfo.id, mPushInfo.pushtype));

                                NotificationCompat.Builder problemBuilder = new NotificationCompat.Builder(context);
                                Intent problemIntent = new Intent(context, MyQuestionDetailsActivity.class);
                                problemIntent.putExtra("questioninfo", data);
                                problemIntent.putExtra("pushtype", mPushInfo.pushtype);
                                problemIntent.putExtra("pushmessageid", pushMessageId);
                                problemIntent.putExtra("additionalStatus", problemInfo.additionalStatus);
                                problemIntent.putExtra("from_notification", true);
                                // SINGLE_TOP lets an open details screen receive the intent
                                // instead of stacking a second copy.
                                problemIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // Rotates through ids 11 to 15: a stored 11 becomes 12, 14 becomes
                                // 15, and 15 or any out-of-range value such as 0 restarts at 11.
                                // Up to five question notifications can coexist, and the sixth
                                // replaces the oldest. Each id also works as its own request code,
                                // so FLAG_UPDATE_CURRENT does not overwrite the extras of a
                                // still-visible notification.
                                if (currentNotificationId.questionId > 10 && currentNotificationId.questionId < 15) {
                                    PUSH_ID = currentNotificationId.questionId + 1;
                                } else {
                                    PUSH_ID = 11;
                                }
                                // Only updated in memory here; the value is persisted once, after
                                // the switch.
                                currentNotificationId.questionId = PUSH_ID;
                                PendingIntent problemPendingIntent = PendingIntent.getActivity(context, PUSH_ID, problemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                problemBuilder.setContentIntent(problemPendingIntent);
                                problemBuilder.setTicker(res.getString(R.string.push_ticker_text));
                                problemBuilder.setContentTitle(res.getString(R.string.app_name));

                                // Chooses the body text by pushtype; the title is always the app
                                // name.
                                switch (mPushInfo.pushtype) {
                                    case 100:
                                        nftitle = res.getString(R.string.push_problem_unsolved);
                                        break;

                                    // A solved question additionally starts the collection service
                                    // with a flow record that carries the question id.
                                    case 101:
                                        nftitle = res.getString(R.string.push_problem_solved);

                                    // 发送推送埋点信息
                                        String[] ubcdata1 = {"3", "2", "deviceCode="
                                                + application.getDeviceId_2() + "&usertoken="
                                                + application.getUserToken(),
                                                String.valueOf(System.currentTimeMillis()),
                                                "qid=" + problemInfo.id};
                                        // Type 3 and the flow_record array are what mark this
                                        // start as a flow record, unlike the token-only start
                                        // above.
                                        Intent startservice1 = new Intent(context, UBCollectService.class);
                                        startservice1.putExtra("type", 3);
                                        startservice1.putExtra("usertoken", application.getUserToken());
                                        startservice1.putExtra("flow_record", ubcdata1);
                                        context.startService(startservice1);
                                        break;

                                    case 102:
                                        nftitle = res.getString(R.string.push_ask_more_replay);
                                        break;

                                    case 103:
                                        nftitle = res.getString(R.string.push_ask_more_modify);
                                        break;
                                }

                                problemBuilder.setContentText(nftitle);
                                problemBuilder.setSmallIcon(R.drawable.push);
                                // setOnlyAlertOnce keeps sound and lights from replaying if the
                                // same notification id is updated later.
                                problemBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setOnlyAlertOnce(true);
                                problemBuilder.setWhen(System.currentTimeMillis());
                                problemBuilder.setAutoCancel(true);
                                Notification problemNotification = problemBuilder.build();

                                // 发通知
                                if (application.getNotificationStatus()) {
                                    // The user's notification setting only suppresses posting; the
                                    // id rotation has already advanced and is still saved.
                                    mNotificationManager.notify(PUSH_ID, problemNotification);
                                }
                                break;
                            // Type 110 opens the daily articles screen at fixed position 6 in
                            // recommend mode, using the push message's own title as the body text.
                            case 110:
                                NotificationCompat.Builder dailyWWTJBuilder = new NotificationCompat.Builder(context);
                                Intent dailyWWTJIntent = new Intent(context, DailyArticlesActivity.class);
                                dailyWWTJIntent.putExtra("getposition", 6);
                                dailyWWTJIntent.putExtra("recommend", true);
                                dailyWWTJIntent.putExtra("pushmsg", true);
                                dailyWWTJIntent.putExtra("pushmessageid", pushMessageId);
                                dailyWWTJIntent.putExtra("from_notification", true);
                                dailyWWTJIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // Daily pushes rotate through 21 to 25 on the same rules as
                                // questions: 21 becomes 22, 25 wraps to 21, and an unset 0 starts
                                // at 21.
                                if (currentNotificationId.dailyId > 20
                                        && currentNotificationId.dailyId < 25) {
                                    PUSH_ID = currentNotificationId.dailyId + 1;
                                } else {
                                    PUSH_ID = 21;
                                }
                                currentNotificationId.dailyId = PUSH_ID;
                                PendingIntent dailyWWTJPendingIntent = PendingIntent.getActivity(
                                        context, PUSH_ID, dailyWWTJIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                dailyWWTJBuilder.setContentIntent(dailyWWTJPendingIntent);
                                dailyWWTJBuilder.setTicker(res.getString(R.string.push_ticker_text));
                                dailyWWTJBuilder.setContentTitle(res.getString(R.string.app_name));
                                dailyWWTJBuilder.setContentText(message.getTitle());
                                dailyWWTJBuilder.setSmallIcon(R.drawable.push);
                                dailyWWTJBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setOnlyAlertOnce(true);
                                dailyWWTJBuilder.setWhen(System.currentTimeMillis());
                                dailyWWTJBuilder.setAutoCancel(true);
                                Notification dailyWWTJNotification = dailyWWTJBuilder.build();

                                // 发通知
                                if (application.getNotificationStatus()) {
                                    mNotificationManager.notify(PUSH_ID, dailyWWTJNotification);
                                }
                                break;
                            // Type 111 takes the article category and body text from its own
                            // payload rather than from the message title.
                            case 111:
                                DailyMessageInfo mDailyInfo = mGson.fromJson(strdata.toString(),
                                        DailyMessageInfo.class);

                                NotificationCompat.Builder dailyBuilder = new NotificationCompat.Builder(context);
                                Intent dailyIntent = new Intent(context, DailyArticlesActivity.class);
                                dailyIntent.putExtra("getposition", mDailyInfo.payload.categoryId);
                                dailyIntent.putExtra("pushmsg", true);
                                dailyIntent.putExtra("pushmessageid", pushMessageId);
                                dailyIntent.putExtra("from_notification", true);
                                dailyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // Shares dailyId with type 110, so both daily kinds take turns in
                                // the single 21 to 25 range.
                                if (currentNotificationId.dailyId > 20
                                        && currentNotificationId.dailyId < 25) {
                                    PUSH_ID = currentNotificationId.dailyId + 1;
                                } else {
                                    PUSH_ID = 21;
                                }
                                currentNotificationId.dailyId = PUSH_ID;
                                PendingIntent dailyPendingIntent = PendingIntent.getActivity(context, PUSH_ID, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                dailyBuilder.setContentIntent(dailyPendingIntent);
                                dailyBuilder.setTicker(res.getString(R.string.push_ticker_text));
                                dailyBuilder.setContentTitle(res.getString(R.string.app_name));
                                dailyBuilder.setContentText(mDailyInfo.payload.messagecontent);
                                dailyBuilder.setSmallIcon(R.drawable.push);
                                dailyBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setOnlyAlertOnce(true);
                                dailyBuilder.setWhen(System.currentTimeMillis());
                                dailyBuilder.setAutoCancel(true);
                                Notification dailyNotification = dailyBuilder.build();

                                // 发通知
                                if (application.getNotificationStatus()) {
                                    mNotificationManager.notify(PUSH_ID, dailyNotification);
                                }
                                break;

                            // Type 112 opens the store screen; the "type" extra is categoryId
                            // minus one, so category 1 gives 0 and category 2 gives 1.
                            case 112:
                                QJDTCClassInfo mQJDTCInfo = mGson.fromJson(strdata.toString(),
                                        QJDTCClassInfo.class);
                                NotificationCompat.Builder qjdTCBuilder = new NotificationCompat.Builder(context);
                                Intent qjdTCIntent = new Intent(context, StoreActivity.class);
                                qjdTCIntent.putExtra("type", mQJDTCInfo.payload.categoryId - 1);
                                qjdTCIntent.putExtra("pushmsg", true);
                                qjdTCIntent.putExtra("pushmessageid", pushMessageId);
                                qjdTCIntent.putExtra("from_notification", true);
                                qjdTCIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // The ids are fixed: category 1 uses 901 and category 2 uses 902,
                                // so a repeat of the same category replaces its earlier
                                // notification. Any other category leaves PUSH_ID at 0.
                                switch (mQJDTCInfo.payload.categoryId) {
                                    case 1:
                                        PUSH_ID = 901;
                                        break;
                                    case 2:
                                        PUSH_ID = 902;
                                        break;
                                }
                                PendingIntent qjdTCPendingIntent = PendingIntent.getActivity(context, PUSH_ID, qjdTCIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                qjdTCBuilder.setContentIntent(qjdTCPendingIntent);
                                qjdTCBuilder.setTicker(res.getString(R.string.push_ticker_text));
                                qjdTCBuilder.setContentTitle(res.getString(R.string.app_name));
                                // Body text is chosen by the same category; other categories get
                                // no body text.
                                switch (mQJDTCInfo.payload.categoryId) {
                                    case 1:
                                        qjdTCBuilder.setContentText(res.getString(R.string.tc_timeover_soon_vip));
                                        break;
                                    case 2:
                                        qjdTCBuilder.setContentText(res.getString(R.string.tc_timeover_soon_ctb));
                                        break;
                                }
                                qjdTCBuilder.setSmallIcon(R.drawable.push);
                                qjdTCBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setOnlyAlertOnce(true);
                                qjdTCBuilder.setWhen(System.currentTimeMillis());
                                qjdTCBuilder.setAutoCancel(true);
                                Notification qjdTCNotification = qjdTCBuilder.build();

                                // Unlike the other branches, this one posts without checking the
                                // application's notification setting and does not touch the stored
                                // ids.
                                mNotificationManager.notify(PUSH_ID, qjdTCNotification);
                                break;

                            // The unread flag is raised for every system message, including those
                            // whose show flag keeps the notification hidden.
                            case 120: // 收到新消息时
                                // 未读消息标志位
                                application.setUnreadSysMsg(true);

                                PushSystemMessageInfo mPushSystemMessageInfo = mGson.fromJson(strdata.toString(),
                                        new TypeToken<PushSystemMessageInfo>() {
                                        }.getType());

                                NotificationCompat.Builder messageBuilder = new NotificationCompat.Builder(context);
                                Intent messageIntent = new Intent(context, SystemMessageActivity.class);
                                messageIntent.putExtra("pushmessageid", pushMessageId);
                                messageIntent.putExtra("from_notification", true);
                                messageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // System messages rotate through 31 to 35: 31 becomes 32, 35 wraps
                                // to 31, and any other stored value restarts at 31.
                                if (currentNotificationId.systemMessageId > 30
                                        && currentNotificationId.systemMessageId < 35) {
                                    PUSH_ID = currentNotificationId.systemMessageId + 1;
                                } else {
                                    PUSH_ID = 31;
                                }
                                currentNotificationId.systemMessageId = PUSH_ID;
                                PendingIntent messagePendingIntent = PendingIntent.getActivity(context, PUSH_ID, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                messageBuilder.setContentIntent(messagePendingIntent);
                                messageBuilder.setTicker(res.getString(R.string.push_ticker_text));
                                messageBuilder.setContentTitle(res.getString(R.string.app_name));
                                messageBuilder.setSmallIcon(R.drawable.push);
                                messageBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setOnlyAlertOnce(true);
                                messageBuilder.setWhen(System.currentTimeMillis());
                                messageBuilder.setAutoCancel(true);
                                String title = res.getString(R.string.push_new_system_message);
                                // When show is false no notification is built or posted, yet the
                                // advanced id is still saved below.
                                if (mPushSystemMessageInfo.payload.show) {
                                    String content = mPushSystemMessageInfo.payload.messagecontent;
                                    messageBuilder.setContentText(content);
                                    Notification messageNotification = messageBuilder.build();

                                    // 发通知
                                    if (application.getNotificationStatus()) {
                                        mNotificationManager.notify(PUSH_ID, messageNotification);
                                    }
                                }
                                break;
                        }

                        // Runs after every branch, including unknown pushtypes, and re-saves the
                        // ids whether or not a branch changed them.
                        application.setCurrentNotificationId(mGson.toJson(currentNotificationId));
                    }
                }
            } catch (JSONException e) {
                // A malformed custom-content string or a missing "pushMessageId" ends here: the
                // stack trace is printed and no notification is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Clicks and shows are not handled here; the target screens read the "from_notification" and
     * "pushmessageid" extras instead.
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    }

    /**
     * Outer layer of every payload; payload is left as Object so this first parse succeeds for any
     * type before the real shape is known.
     */
    class PushInfo {
        int pushtype;
        Object payload;
    }

    /**
     * Shape for types 100 to 103, where the inner payload is a full ProblemItem.
     */
    class PushProblemInfo {
        int pushtype;
        ProblemItem payload;
    }

    /**
     * Shape for type 120 system messages.
     */
    class PushSystemMessageInfo {
        int pushtype;
        SystemMessageType payload;
    }

    /**
     * show decides whether a notification is posted, and messagecontent becomes its body text;
     * messagetype is not read in this receiver.
     */
    class SystemMessageType {
        int messagetype;
        boolean show;
        String messagecontent;
    }

    /**
     * Shape for type 111 daily article pushes.
     */
    class DailyMessageInfo {
        int pushtype;
        DailyMessageType payload;
    }

    /**
     * categoryId is passed on as the article list position, and messagecontent becomes the body
     * text; show is not read in this receiver.
     */
    class DailyMessageType {
        int categoryId;
        boolean show;
        String messagecontent;
    }

    /**
     * Shape for type 112 store reminders.
     */
    class QJDTCClassInfo {
        int pushtype;
        QJDTCItemInfo payload;
    }

    /**
     * categoryId picks the notification id, the body text and the store tab; show is not read in
     * this receiver.
     */
    class QJDTCItemInfo {
        int categoryId;
        boolean show;
    }

}
