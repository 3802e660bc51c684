package cn.tallatra.qsjs.tab;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.app.servertransaction.ActivityLifecycleItem;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shadows below are named in src/test/resources/robolectric.properties, so every test (and
 * the start command) runs the main tabs with their tab activities.
 */
public class MainTabActivityTest extends AppTest {

    /**
     * Robolectric cannot run ActivityThread.performLaunchActivity, which LocalActivityManager
     * reaches through startActivityNow. This launches the tab's activity the way Robolectric
     * launches any activity, makes it the parent's child and records it under the manager's token;
     * the rest of LocalActivityManager's work (start, resume, pause, stop) is the framework's own.
     */
    @Implements(value = ActivityThread.class, isInAndroidSdk = false)
    public static class ChildActivityThread extends ShadowActivityThread {
        @Implementation
        protected Activity startActivityNow(Activity parent, String id, Intent intent, ActivityInfo activityInfo,
                IBinder token, Bundle state,
                @ClassName("android.app.Activity$NonConfigurationInstances") Object lastNonConfigurationInstances,
                IBinder assistToken, IBinder shareableActivityToken) throws ClassNotFoundException {
            Class<? extends Activity> type = Class.forName(activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).create(state).get();
            ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
            Shadow.<ShadowActivity>extract(activity).setParent(parent);
            ReflectionHelpers.setField(Activity.class, activity, "mEmbeddedID", id);
            ActivityThread.ActivityClientRecord r = new ActivityThread.ActivityClientRecord();
            r.token = token;
            ReflectionHelpers.setField(r, "intent", intent);
            ReflectionHelpers.setField(r, "activityInfo", activityInfo);
            ReflectionHelpers.setField(r, "activity", activity);
            ReflectionHelpers.setField(r, "parent", parent);
            ReflectionHelpers.setField(r, "embeddedID", id);
            ReflectionHelpers.setField(r, "state", state);
            r.setState(ActivityLifecycleItem.ON_CREATE);
            Map<IBinder, ActivityThread.ActivityClientRecord> records =
                    ReflectionHelpers.getField(realActivityThread, "mActivities");
            records.put(token, r);
            return activity;
        }
    }

    /*
     * Robolectric's own shadows of these classes fake the tabs (a detached TabHost, no child
     * activities). These declare no methods, so the framework's code runs.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Opens the main tabs on the given tab and waits for them (after the IM connection and chat info). */
    public static ActivityController<MainTabActivity> openTabs(String tabId) {
        MainTabActivity.tabId = tabId;
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        await("tabs", () -> controller.get().mTabHost != null);
        return controller;
    }

    @Test
    public void tabsOpenOnTabIdWithUnreadDotAndBackTwiceLeaves() {
        signIn("13800000001", true);
        ActivityController<MainTabActivity> controller = openTabs("2");
        MainTabActivity tabs = controller.get();
        assertEquals(4, tabs.mTabHost.getTabWidget().getTabCount());
        assertEquals("记录", ((TextView) tabs.mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_label)).getText());
        assertTrue(tabs.getCurrentActivity() instanceof Tab2Activity);
        // The new user's welcome message is unread: the messages tab shows the dot, the others never.
        View dot = tabs.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_new);
        await("unread dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabs.mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_new).getVisibility());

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
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
        Activity tab = tabs.getCurrentActivity();
        controller.pause().stop().destroy();
        assertTrue(tab.isDestroyed());
    }
}
