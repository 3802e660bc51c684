/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry
 * serves: the receiver the app extends. There is no push channel here; onReceive dispatches the
 * push intents it is sent (the actions and extras below) to the matching callback. A receiver
 * subclass must be declared in the manifest with these actions in its intent-filter.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MessageReceiver";

    /** A notification arrived → onNotification(title, summary, extraMap). */
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.action.NOTIFICATION";
    /** A notification arrived while the app is in front → onNotificationReceivedInApp(...). */
    public static final String ACTION_NOTIFICATION_RECEIVED_IN_APP = "com.alibaba.sdk.android.push.action.NOTIFICATION_RECEIVED_IN_APP";
    /** A message (no notification) arrived → onMessage(CPushMessage). */
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE";
    /** A notification that opens the app was tapped → onNotificationOpened(title, summary, extraMap JSON). */
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.action.NOTIFICATION_OPENED";
    /** A notification with no open action was tapped → onNotificationClickedWithNoAction(title, summary, extraMap JSON). */
    public static final String ACTION_NOTIFICATION_CLICKED_WITH_NO_ACTION = "com.alibaba.sdk.android.push.action.NOTIFICATION_CLICKED_WITH_NO_ACTION";
    /** A notification was swiped away → onNotificationRemoved(messageId). */
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.action.NOTIFICATION_REMOVED";

    /** String: the notification or message title. */
    public static final String EXTRA_TITLE = "title";
    /** String: the notification text. */
    public static final String EXTRA_SUMMARY = "summary";
    /** String: the custom key/value pairs as a JSON object, e.g. {"type":"4"}. May be absent. */
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    /** String: the id of the notification or message. */
    public static final String EXTRA_MESSAGE_ID = "messageId";
    /** String: the body of a message (ACTION_MESSAGE). */
    public static final String EXTRA_CONTENT = "content";
    /** int: how the notification opens (ACTION_NOTIFICATION_RECEIVED_IN_APP). */
    public static final String EXTRA_OPEN_TYPE = "openType";
    /** String: the activity the notification opens (ACTION_NOTIFICATION_RECEIVED_IN_APP). */
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    /** String: the URL the notification opens (ACTION_NOTIFICATION_RECEIVED_IN_APP). */
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String extraMap = intent.getStringExtra(EXTRA_EXTRA_MAP);
        if (ACTION_NOTIFICATION.equals(action)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if (ACTION_NOTIFICATION_RECEIVED_IN_APP.equals(action)) {
            onNotificationReceivedInApp(context, title, summary, toMap(extraMap),
                    intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                    intent.getStringExtra(EXTRA_OPEN_URL));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title,
                    intent.getStringExtra(EXTRA_CONTENT)));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_CLICKED_WITH_NO_ACTION.equals(action)) {
            onNotificationClickedWithNoAction(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    /**
     * The extra map JSON as a map of strings; null when absent or not a JSON object.
     */
    private static Map<String, String> toMap(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            Log.w(TAG, "extraMap is not a JSON object: " + json);
            return null;
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
