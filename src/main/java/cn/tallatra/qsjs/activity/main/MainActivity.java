/*
 * Start screen: runs the update check first, and only in its doNext callback picks the next screen
 * by whether the stored user has a login key, then closes itself.
 */
package cn.tallatra.qsjs.activity.main;

import android.content.Intent;

import cn.tallatra.frame.activity.BaseActivity;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.UpdateUtil;
import cn.tallatra.qsjs.activity.login.LoginActivity;
import cn.tallatra.qsjs.tab.MainTabActivity;

/**
 * 启动页：检查更新后，未登录进入登录页，已登录进入主页（训练）。没有自己的布局。
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void init() {
        UpdateUtil updateUtil = new UpdateUtil(this);
        updateUtil.setUpdateListener(new UpdateUtil.UpdateListener() {
            @Override
            public void doNext() {
                if (StringUtil.isEmpty(WhawkApplication.userInfo.loginKey)) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    // Set before startActivity, so the static tab id is already "0" when
                    // MainTabActivity starts.
                    MainTabActivity.tabId = "0";
                    startActivity(new Intent(mContext, MainTabActivity.class));
                }
                // Finishing takes the start screen off the back stack, so Back does not return to
                // it.
                finish();
            }
        });
        updateUtil.update();
    }
}
