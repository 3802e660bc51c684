package cn.tallatra.qsjs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.app.servertransaction.ActivityLifecycleItem;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Host part: lets the main tabs (TabActivity) run their tab activities under Robolectric. These
 * shadows are named in src/test/resources/robolectric.properties, so every test and the start
 * command use them.
 */
public class TabShadows {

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
}
