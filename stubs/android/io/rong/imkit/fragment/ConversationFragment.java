/*
 * Stand-in for the RongCloud IM SDK (io.rong), which no registry serves: the chat screen as a plain
 * view built in code. It reads targetId and title from the activity's
 * rong://<package>/conversation/private?targetId=..&title=.. data, shows the title, the messages
 * RongIM holds in memory for that target, and a text input with a send button that appends to
 * them. There is no IM server, so nothing is delivered anywhere.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * onCreateView takes targetId and title from the activity's intent data and builds the screen in
 * code, then calls showMessages, which clears the column and adds one right-aligned row per
 * message from RongIM.getMessages before scrolling to the bottom once layout has run; a send of
 * only whitespace does nothing, otherwise the text is stored, the input cleared and the whole
 * column rebuilt.
 */
public class ConversationFragment extends Fragment {
    private String targetId;
    private String title;
    private ScrollView sv_messages;
    private LinearLayout ll_messages;
    private EditText et_input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        if (data != null) {
            targetId = data.getQueryParameter("targetId");
            title = data.getQueryParameter("title");
        }
        int padding = dp(10);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView tv_title = new TextView(getActivity());
        tv_title.setText(title);
        tv_title.setTextColor(Color.parseColor("#7e7e7e"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(padding, padding, padding, padding);
        root.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        sv_messages = new ScrollView(getActivity());
        ll_messages = new LinearLayout(getActivity());
        ll_messages.setOrientation(LinearLayout.VERTICAL);
        sv_messages.addView(ll_messages, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
                ScrollView.LayoutParams.WRAP_CONTENT));
        root.addView(sv_messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout ll_input = new LinearLayout(getActivity());
        ll_input.setOrientation(LinearLayout.HORIZONTAL);
        ll_input.setGravity(Gravity.CENTER_VERTICAL);
        ll_input.setPadding(padding, padding, padding, padding);
        ll_input.setBackgroundColor(Color.parseColor("#eeeeee"));
        et_input = new EditText(getActivity());
        et_input.setHint("请输入消息");
        ll_input.addView(et_input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button btn_send = new Button(getActivity());
        btn_send.setText("发送");
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_input.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                RongIM.sendTextMessage(targetId, title, text);
                et_input.setText("");
                showMessages();
            }
        });
        ll_input.addView(btn_send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(ll_input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        showMessages();
        return root;
    }

    private void showMessages() {
        ll_messages.removeAllViews();
        int padding = dp(10);
        for (Message message : RongIM.getMessages(targetId)) {
            TextView tv_message = new TextView(getActivity());
            tv_message.setText(message.getText());
            tv_message.setTextColor(Color.parseColor("#2b2b2b"));
            tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_message.setGravity(Gravity.END);
            tv_message.setPadding(padding, padding, padding, padding);
            ll_messages.addView(tv_message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        sv_messages.post(new Runnable() {
            @Override
            public void run() {
                sv_messages.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
