/*
 * Stand-in for the RongCloud IM SDK (io.rong), which no registry serves: the conversation list as
 * a plain view built in code. It lists the conversations started in this process (title and target
 * id, newest first); tapping a row opens that chat as RongIM.startPrivateChat does.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Every onResume rebuilds the rows from RongIM.getConversations, so chats started elsewhere appear
 * on return; getTypes keeps each type whose name is a query parameter of the setUri uri whatever
 * its value, so private=false still lists private chats, and no uri gives an empty filter, which
 * lists all.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private LinearLayout ll_list;

    /**
     * rong://<package>/conversationlist?private=false&system=true: the types named as query
     * parameters are the ones listed. Without a uri every type is listed.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ll_list = new LinearLayout(getActivity());
        ll_list.setOrientation(LinearLayout.VERTICAL);
        return ll_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        showConversations();
    }

    private void showConversations() {
        ll_list.removeAllViews();
        int padding = dp(15);
        for (final Conversation conversation : RongIM.getConversations(getTypes())) {
            final String title = conversation.getConversationTitle();
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView tv_title = new TextView(getActivity());
            tv_title.setText(title == null || title.length() == 0 ? conversation.getTargetId() : title);
            tv_title.setTextColor(Color.parseColor("#2b2b2b"));
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(tv_title);
            TextView tv_target = new TextView(getActivity());
            tv_target.setText(conversation.getTargetId());
            tv_target.setTextColor(Color.parseColor("#7e7e7e"));
            tv_target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(tv_target);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), title);
                }
            });
            ll_list.addView(row);
            View line = new View(getActivity());
            line.setBackgroundColor(Color.parseColor("#eeeeee"));
            ll_list.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private Conversation.ConversationType[] getTypes() {
        List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
        if (uri != null) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (uri.getQueryParameter(type.getName()) != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new Conversation.ConversationType[types.size()]);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
