package cn.tallatra.qsjs.tab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.statebar.StatusBarCompat;
import cn.tallatra.frame.util.CommonUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

public class MainTabActivity extends TabActivity {

    public static String tabId;
    public Context mContext = null;
    private LayoutInflater mInflater = null;
    public TabHost mTabHost = null;
    private TabWidget mTabWidget = null;
    private View[] mTabView = null;
    private Object[][] mTabSpecs = null;
    private long exitTime = 0;
    private String willGoTabId = "";
    private UserInfo info;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                WhawkApplication.application.exit();
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initVar(this);
        WhawkApplication.application.addActivity(this);
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.main_tab);
        connect(WhawkApplication.userInfo.rongToken);
    }

    private void startCreate() {
        initVar();
        initView();
        loadData();
    }

    private void initVar() {
    }

    private void initVar(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initView() {
        if (mTabHost == null) {
            mTabHost = this.getTabHost();
            mTabWidget = mTabHost.getTabWidget();
            mTabSpecs = new Object[][]{
                    {"0", "训练", R.mipmap.train, R.mipmap.train_click, new Intent(this, Tab1Activity.class)},
                    {"1", "消息", R.mipmap.message, R.mipmap.message_click, new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationlist")
                            .build())},
                    {"2", "记录", R.mipmap.record, R.mipmap.record_click, new Intent(this, Tab2Activity.class)},
                    {"3", "我的", R.mipmap.me, R.mipmap.me_click, new Intent(this, Tab3Activity.class)},
            };
            mTabView = new View[mTabSpecs.length];

            int tabCount = mTabSpecs.length;
            for (int i = 0; i < tabCount; i++) {
                Object[] tabSpec = mTabSpecs[i];

                String tabname = tabSpec[0].toString();

                mTabView[i] = mInflater.inflate(R.layout.ad_tab, null);
                final ImageView img = (ImageView) mTabView[i].findViewById(R.id.tab_img);
                img.setImageResource(CommonUtil.objectToInteger(tabSpec[2].toString()));
                TextView text = (TextView) mTabView[i].findViewById(R.id.tab_label);
                text.setText(StringUtil.toString(tabSpec[1]));
                mTabHost.addTab(mTabHost.newTabSpec(tabname).setIndicator(
                        mTabView[i]).setContent((Intent) tabSpec[4]));

                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                    @Override
                    public void onTabChanged(String tabId) {
                        changeTab(tabId);
                    }
                });
            }
            mTabHost.setCurrentTab(StringUtil.toInt(tabId));
            changeTab(tabId);
        }
    }

    private void changeTab(String cur) {
        WhawkApplication.userInfo.noDefaultAnimation = false;
        WhawkApplication.userInfo.save();
        this.setTitle(cur);
        int tabCount = mTabWidget.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView text = (TextView) mTabView[i].findViewById(R.id.tab_label);
            final ImageView img = (ImageView) mTabView[i].findViewById(R.id.tab_img);
            if (mTabHost.getCurrentTab() == i) {
                text.setTextColor(Color.parseColor("#2b2b2b"));
                text.setTextSize(10);
                img.setImageResource(CommonUtil.objectToInteger(mTabSpecs[i][3].toString()));
            } else {
                text.setTextColor(Color.parseColor("#cbcbcb"));
                text.setTextSize(10);
                img.setImageResource(CommonUtil.objectToInteger(mTabSpecs[i][2].toString()));
            }
        }
        getMsgInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
    }

    private void getMsgInfo() {
        MapRequest request = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (mTabWidget.getChildCount() > 0) {
                    ImageView iv = (ImageView) mTabView[0].findViewById(R.id.tab_new);
                    iv.setVisibility(View.GONE);
                    iv = (ImageView) mTabView[1].findViewById(R.id.tab_new);
                    if (StringUtil.toLong(map.get("newMsgNum")) + StringUtil.toLong(map.get("systemNewMsgNum")) + WhawkApplication.userInfo.unReadMsgCount > 0) {
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                    iv = (ImageView) mTabView[2].findViewById(R.id.tab_new);
                    iv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode, Object message) {

            }
        });
        request.requestNoLoad("msgApp/info");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (data != null && data.getBooleanExtra("login_success", false)) {
                    mTabHost.setCurrentTab(Integer.parseInt(willGoTabId));
                    changeTab(willGoTabId);
                } else {
                    mTabHost.setCurrentTab(0);
                    changeTab("0");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 建立与融云服务器的连接
     *
     * @param token
     */
    private void connect(String token) {

        if (getApplicationInfo().packageName.equals(WhawkApplication.getCurProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    startCreate();
                }

                /**
                 * 连接融云成功
                 */
                @Override
                public void onSuccess(String userid) {
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userId) {
                            MapRequest request = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
                                @Override
                                public void onSuccess(Map<String, Object> map) {
                                    info = new UserInfo(StringUtil.toString(map.get("userId")), StringUtil.toString(map.get("name")), Uri.parse("https://app-server.example/" + StringUtil.toString(map.get("head"))));
                                    RongIM.getInstance().refreshUserInfoCache(info);
                                }

                                @Override
                                public void onError(int errorCode, Object message) {

                                }
                            });
                            request.requestNoLoad("systemApp/userChatInfo", "userId", userId);
                            return info != null && info.getUserId().equals(userId) ? info : null;
                        }
                    }, true);
                    MapRequest request = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(StringUtil.toString(map.get("userId")), StringUtil.toString(map.get("name")), Uri.parse("https://app-server.example/" + StringUtil.toString(map.get("head")))));
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(StringUtil.toString(map.get("userId")), StringUtil.toString(map.get("name")), Uri.parse("https://app-server.example/" + StringUtil.toString(map.get("head")))));
                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener());
                                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener(),
                                        Conversation.ConversationType.PRIVATE);
                            }
                            startCreate();
                        }

                        @Override
                        public void onError(int errorCode, Object message) {
                            startCreate();
                        }
                    });
                    request.requestNoLoad("systemApp/userChatInfo", "userId", userid);
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    startCreate();
                }
            });
        }
    }

    private class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {

        @Override
        public void onMessageIncreased(int count) {
            WhawkApplication.userInfo.unReadMsgCount = count;
            WhawkApplication.userInfo.save();
        }
    }
}
