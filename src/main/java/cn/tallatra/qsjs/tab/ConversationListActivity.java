package cn.tallatra.qsjs.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.statebar.StatusBarCompat;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.MsgActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

public class ConversationListActivity extends FragmentActivity implements View.OnClickListener {
    private Conversation.ConversationType[] mConversationsTypes;
    private LinearLayout ll_main;
    private ImageView iv_news;
    private TextView tv_time;
    private TextView tv_content;
    private LinearLayout ll_main_shop;
    private ImageView iv_default_head_shop;
    private ImageView iv_news_shop;
    private TextView tv_title_shop;
    private TextView tv_time_shop;
    private TextView tv_content_shop;
    private View v_main_shop_line;
    private boolean hasNotMsg;
    private boolean hasNotShopMsg;
    private boolean hasNotSysMsg;
    private ImageView iv_noMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.conversationlist);
        ll_main = (LinearLayout) findViewById(R.id.main);
        iv_news = (ImageView) findViewById(R.id.news);
        tv_time = (TextView) findViewById(R.id.time);
        tv_content = (TextView) findViewById(R.id.content);
        v_main_shop_line = findViewById(R.id.main_shop_line);
        ll_main_shop = (LinearLayout) findViewById(R.id.main_shop);
        iv_default_head_shop = (ImageView) findViewById(R.id.default_head_shop);
        iv_news_shop = (ImageView) findViewById(R.id.news_shop);
        tv_title_shop = (TextView) findViewById(R.id.title_shop);
        tv_time_shop = (TextView) findViewById(R.id.time_shop);
        tv_content_shop = (TextView) findViewById(R.id.content_shop);
        iv_noMsg = (ImageView) findViewById(R.id.noMsg);

        ll_main.setOnClickListener(this);
        ll_main_shop.setOnClickListener(this);
        // A recreated screen gets its list fragment back from the saved state.
        if (savedInstanceState == null) {
            setConversationView();
        }

        mConversationsTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE
                ,Conversation.ConversationType.SYSTEM};
    }

    /**
     * 显示会话列表
     *
     */
    private void setConversationView() {
        ConversationListFragment listFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
                .build();
        listFragment.setUri(uri);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.conversationlist, listFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this,MsgActivity.class);
        switch (v.getId()){
            case R.id.main:
                MsgActivity.type = 1;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getApplicationContext().startActivity(intent);
                break;
            case R.id.main_shop:
                MsgActivity.type = 2;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getApplicationContext().startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMsgInfo();
    }

    private void getMsgInfo() {
        MapRequest request = new MapRequest(this, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (StringUtil.toLong(map.get("systemNewMsgNum")) > 0) {
                    iv_news.setVisibility(View.VISIBLE);
                } else {
                    iv_news.setVisibility(View.GONE);
                }
                tv_time.setText(StringUtil.toString(map.get("systemTime")));
                tv_content.setText(StringUtil.toString(map.get("systemContent")));
                if(StringUtil.isNotEmpty(StringUtil.toString(map.get("systemContent")))){
                    ll_main.setVisibility(View.VISIBLE);
                    hasNotSysMsg = false;
                }else{
                    ll_main.setVisibility(View.GONE);
                    hasNotSysMsg = true;
                }
                if(StringUtil.isNotEmpty(StringUtil.toString(map.get("content")))){
                    ll_main_shop.setVisibility(View.VISIBLE);
                    hasNotShopMsg = false;
                }else{
                    ll_main_shop.setVisibility(View.GONE);
                    hasNotShopMsg = true;
                }
                if (hasNotMsg && hasNotSysMsg && hasNotShopMsg) {
                    iv_noMsg.setVisibility(View.VISIBLE);
                } else {
                    iv_noMsg.setVisibility(View.GONE);
                }

                if(StringUtil.isNotEmpty(StringUtil.toString(map.get("systemContent"))) && StringUtil.isNotEmpty(StringUtil.toString(map.get("content")))){
                    v_main_shop_line.setVisibility(View.VISIBLE);
                }else{
                    v_main_shop_line.setVisibility(View.GONE);
                }

                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        hasNotMsg = conversations == null || conversations.size() == 0;
                        if (hasNotMsg && hasNotSysMsg && hasNotShopMsg) {
                            iv_noMsg.setVisibility(View.VISIBLE);
                        } else {
                            iv_noMsg.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }, mConversationsTypes);

                if (StringUtil.toLong(map.get("newMsgNum")) > 0) {
                    iv_news_shop.setVisibility(View.VISIBLE);
                } else {
                    iv_news_shop.setVisibility(View.GONE);
                }
                tv_title_shop.setText(StringUtil.toString(map.get("storeName")));
                tv_time_shop.setText(StringUtil.toString(map.get("time")));
                tv_content_shop.setText(StringUtil.toString(map.get("content")));
                if (StringUtil.isNotEmpty(StringUtil.toString(map.get("storeLogo")))) {
                    ImageUtil.loadRound2Image(ConversationListActivity.this,StringUtil.toString(map.get("storeLogo")),iv_default_head_shop, ImageUtil.ImageType.ImageTypeSmall);
                }
            }

            @Override
            public void onError(int errorCode, Object message) {

            }
        });
        request.requestNoLoad("msgApp/info");
    }
}
