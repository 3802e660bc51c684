/*
 * Hosts a RongIM conversation screen. Its title comes from the "title" query parameter of the data
 * URI it was started with. While alive, it registers itself as RongIM's location provider and
 * conversation behaviour listener, and onDestroy clears both registrations. Every behaviour
 * callback returns false and starting a location does nothing, so these events get no handling of
 * their own from this class.
 */
package cn.tallatra.qsjs.activity.im;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.statebar.StatusBarCompat;
import cn.tallatra.qsjs.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends FragmentActivity implements View.OnClickListener, RongIM.LocationProvider, RongIM.ConversationBehaviorListener{
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.conversation);
        TextView tv_title = (TextView) findViewById(R.id.title);
        LinearLayout ll_nav_left = (LinearLayout) findViewById(R.id.nav_left);
        ll_nav_left.setOnClickListener(this);

        // Expects the launching intent to carry a data URI; the title text is whatever the "title"
        // parameter holds.
        title = getIntent().getData().getQueryParameter("title");
        tv_title.setText(title);

        // Both are set through static RongIM methods, so the most recently created instance is the
        // one registered, until it is destroyed.
        RongIM.setLocationProvider(this);
        RongIM.setConversationBehaviorListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing both here stops RongIM from keeping and calling this instance after it is
        // destroyed.
        RongIM.setLocationProvider(null);
        RongIM.setConversationBehaviorListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area in the navigation bar closes the conversation.
            case R.id.nav_left: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {

    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,  UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
}
