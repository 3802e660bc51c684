/*
 * Stand-in for the RongCloud IM SDK (io.rong), which no registry serves: connection with the token
 * the app's backend issued, private chats recorded in this process, and the listener and provider
 * hooks the app registers. There is no IM server: the state is static here and held in memory, and
 * callbacks are delivered on the main thread.
 *
 * Token format (decided with the backend replacement): "<rongUserId>:<anything>". The user id is
 * the part before the first ':'; an empty or malformed token is reported as incorrect.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    private static final RongIM instance = new RongIM();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Id of the connected user; null when not connected. */
    private static String currentUserId;
    private static UserInfo currentUserInfo;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static boolean messageAttachedUserInfo;
    private static LocationProvider locationProvider;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    /** Conversations started in this process, newest first. */
    private static final List<Conversation> conversations = new ArrayList<Conversation>();
    /** Messages of each private conversation, by target id, oldest first. */
    private static final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Accepts a token of the form "<rongUserId>:<anything>" and reports onSuccess with that user
     * id; anything else is reported with onTokenIncorrect.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        int colon = token == null ? -1 : token.indexOf(':');
        final String userId = colon > 0 ? token.substring(0, colon) : null;
        if (userId != null) {
            currentUserId = userId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (userId == null) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    /**
     * Disconnects and forgets this user's conversations and messages.
     */
    public void logout() {
        currentUserId = null;
        currentUserInfo = null;
        conversations.clear();
        messages.clear();
    }

    /**
     * Records the private conversation (moving it to the top of the list) and opens the chat
     * screen with rong://<package>/conversation/private?targetId=..&title=..
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        recordConversation(Conversation.ConversationType.PRIVATE, targetId, title);
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Delivers the recorded conversations of the given types (all when none are given), newest
     * first.
     */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        final List<Conversation> result = getConversations(types);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    /**
     * Nobody else writes to this device, so the unread count is 0; the listener hears it once.
     * Without types it counts every conversation type.
     */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessageIncreased(0);
            }
        });
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    /**
     * Stand-in only (used by its fragments): the recorded conversations of the given types (all
     * when none are given), newest first.
     */
    public static List<Conversation> getConversations(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> result = new ArrayList<Conversation>();
        for (Conversation conversation : conversations) {
            if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                result.add(conversation);
            }
        }
        return result;
    }

    /**
     * Stand-in only (used by its chat fragment): the messages of a private conversation, oldest
     * first.
     */
    public static List<Message> getMessages(String targetId) {
        List<Message> list = messages.get(targetId);
        return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
    }

    /**
     * Stand-in only (used by its chat fragment): appends a text message from the current user to
     * the private conversation with targetId and moves that conversation to the top.
     */
    public static Message sendTextMessage(String targetId, String title, String text) {
        Message message = new Message(text);
        List<Message> list = messages.get(targetId);
        if (list == null) {
            list = new ArrayList<Message>();
            messages.put(targetId, list);
        }
        list.add(message);
        recordConversation(Conversation.ConversationType.PRIVATE, targetId, title);
        return message;
    }

    private static void recordConversation(Conversation.ConversationType type, String targetId, String title) {
        Conversation found = null;
        for (Conversation conversation : conversations) {
            if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
                found = conversation;
                break;
            }
        }
        if (found == null) {
            found = new Conversation(type, targetId, title);
        } else {
            conversations.remove(found);
            if (title != null && title.length() > 0) {
                found.setConversationTitle(title);
            }
        }
        conversations.add(0, found);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /**
     * Asked for a location when the user wants to send one; the stand-in's chat sends text only.
     */
    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
        }
    }

    /**
     * Told about taps in the chat screen; returning false leaves the default handling.
     */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
