/*
 * Drives MainTabActivity under Robolectric for a signed-in user. openTabs sets the static starting
 * tab before building the activity, then polls until the tab host exists. The first test checks
 * the four tabs, the unread dot, which activity each tapped tab hosts, and the double-back exit
 * that also destroys the hosted tab. The second test checks that the tabs still open when the chat
 * token is rejected or the chat-info request fails. Both tests rely on the inherited signIn,
 * backend and polling helpers.
 */
package cn.tallatra.qsjs.tab;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTabActivityTest extends AppTest {

    /** Opens the main tabs on the given tab and waits for them (after the IM connection and chat info). */
    public static ActivityController<MainTabActivity> openTabs(String tabId) {
        // tabId is static and read while the activity is created, so it has to be set before
        // setup() runs.
        MainTabActivity.tabId = tabId;
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // setup() can return before mTabHost has been assigned, so the helper polls until it is
        // non-null.
        await("tabs", () -> controller.get().mTabHost != null);
        return controller;
    }

    @Test
    public void tabsOpenOnTabIdWithUnreadDotAndBackTwiceLeaves() {
        signIn("13800000001", true);
        ActivityController<MainTabActivity> controller = openTabs("2");
        MainTabActivity tabs = controller.get();
        // Tab indices start at 0: tabId "2" selects the third tab, so the test checks that tab's
        // label and that the tab host shows Tab2Activity.
        assertEquals(4, tabs.mTabHost.getTabWidget().getTabCount());
        assertEquals("记录", ((TextView) tabs.mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_label)).getText());
        assertTrue(tabs.getCurrentActivity() instanceof Tab2Activity);
        // The new user's welcome message is unread: the messages tab shows the dot, the others never.
        View dot = tabs.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_new);
        // The dot only shows once the unread state arrives, so the test polls for it instead of
        // asserting straight away.
        await("unread dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabs.mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_new).getVisibility());

        // Each tap on a tab view swaps the hosted activity, and getCurrentActivity reports the new
        // one.
        tap(tabs.mTabHost.getTabWidget().getChildTabViewAt(1));
        assertTrue(tabs.getCurrentActivity() instanceof ConversationListActivity);
        tap(tabs.mTabHost.getTabWidget().getChildTabViewAt(3));
        assertTrue(tabs.getCurrentActivity() instanceof Tab3Activity);
        tap(tabs.mTabHost.getTabWidget().getChildTabViewAt(0));
        assertTrue(tabs.getCurrentActivity() instanceof Tab1Activity);

        // Back once warns and stays; a second back within 2 s leaves.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(tabs.isFinishing());
        // The second back is sent at once, well inside the window, so finish() is requested.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
        // The hosted tab is captured before teardown so the test can show that destroying the host
        // also destroys its child.
        Activity tab = tabs.getCurrentActivity();
        controller.pause().stop().destroy();
        assertTrue(tab.isDestroyed());
    }

    @Test
    public void tabsOpenWhenChatConnectionOrChatInfoFails() {
        signIn("13800000002", true);
        // The valid token is kept so the second case can restore it.
        String token = WhawkApplication.userInfo.rongToken;
        // A token the backend never issued is rejected by the chat connection.
        WhawkApplication.userInfo.rongToken = "rejected";
        // Even with the chat connection refused, all four tabs are built.
        assertEquals(4, openTabs("0").get().mTabHost.getTabWidget().getTabCount());

        WhawkApplication.userInfo.rongToken = token;
        // The stubbed failure's message is what the activity toasts, and tab "0" still ends up on
        // Tab1Activity.
        backend.failNext("systemApp/userChatInfo", "聊天信息获取失败");
        MainTabActivity tabs = openTabs("0").get();
        assertEquals("聊天信息获取失败", toast());
        assertTrue(tabs.getCurrentActivity() instanceof Tab1Activity);
    }
}
