/*
 * Sets up process-wide state when the application starts and tracks open activities so they can be
 * closed together. onCreate publishes the instance, then runs Constants.init, loads the UserInfo,
 * initialises ImageUtil and creates the DownLoadManager, all held in static fields. addActivity
 * appends a screen after dropping finishing ones; exit finishes every listed screen, killBefore
 * finishes all but the last one added, and onTerminate calls exit. getCurProcessName matches this
 * process's pid against the running processes.
 */
package cn.tallatra.frame.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.download.DownLoadManager;

import java.util.ArrayList;
import java.util.List;

public class WhawkApplication extends Application {
    public static WhawkApplication application;
    /**
     * Loaded from SharedPreferences when the application starts, so it is never null.
     */
    public static UserInfo userInfo;
    public static DownLoadManager manager;
    // 打开过的Activity，按打开顺序
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Constants.init(this);
        userInfo = new UserInfo(this);
        ImageUtil.init(this);
        manager = new DownLoadManager(this);
    }

    public void addActivity(Activity activity) {
        // 已关闭的不再保留
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
        activities.add(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        // Entries already finishing are skipped; clearing afterwards leaves the list empty for
        // later addActivity or killBefore calls.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * 关闭当前Activity之前打开的所有Activity，最后加入的（当前的）保留
     */
    public void killBefore() {
        if (activities.isEmpty()) {
            return;
        }
        // The last entry is the current one because addActivity appends in opening order; with [A,
        // B, C], A and B are finished and the list becomes [C].
        Activity current = activities.get(activities.size() - 1);
        for (Activity activity : activities) {
            if (activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        activities.add(current);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exit();
    }

    /**
     * @return 当前进程名，找不到时为 null
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; then, or when no entry has this pid, the method
        // returns null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
