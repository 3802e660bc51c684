/*
 * Tests where the app sends the user when a push notification with no open action is tapped.
 * tapNotification builds the broadcast that MessageReceiver routes to
 * onNotificationClickedWithNoAction, with the type in the JSON extra map. It runs the main looper
 * and returns the activity the app started. The tests cover a tap before sign-in, the message type
 * opening MsgActivity, each type's screen and tab, and an unknown type.
 */
package cn.tallatra.qsjs.util;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.main.MainActivity;
import cn.tallatra.qsjs.activity.mine.MsgActivity;
import cn.tallatra.qsjs.activity.record.HistoryTrainRecordActivity;
import cn.tallatra.qsjs.activity.shop.BuyMembershipActivity;
import cn.tallatra.qsjs.activity.shop.OpenMembershipActivity;
import cn.tallatra.qsjs.tab.MainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageReceiverTest extends AppTest {
    private static final String PHONE = "13800000004";

    /** The push channel's broadcast for a tapped notification that has no open action of its own. */
    private static Intent tapNotification(String type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(MessageReceiver.ACTION_NOTIFICATION_CLICKED_WITH_NO_ACTION);
        // setPackage limits the broadcast to this app, where the manifest declares the receiver.
        push.setPackage(app.getPackageName());
        push.putExtra(MessageReceiver.EXTRA_TITLE, "新消息");
        push.putExtra(MessageReceiver.EXTRA_SUMMARY, "您有一条新消息");
        push.putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{\"type\":\"" + type + "\"}");
        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper; idling it runs onReceive before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageNotificationOpensMessagesOnceLoggedIn() {
        // Before sign-in, type "4" opens MainActivity instead of the messages.
        assertEquals(MainActivity.class.getName(), tapNotification("4").getComponent().getClassName());

        signIn(PHONE, true);
        backend.sendMessage(PHONE, 2, "门店通知", "本周六团课改到上午十点");
        MsgActivity.type = 1; // the system list was opened last from the messages tab
        Intent intent = tapNotification("4");
        assertEquals(MsgActivity.class.getName(), intent.getComponent().getClassName());
        // The receiver's own intent is used so MsgActivity gets the extras the receiver set.
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        ListView rows = (ListView) msgs.findViewById(R.id.list_view);
        // Waits for more than one row after the headers, so the list has loaded.
        await("messages", () -> rows.getChildCount() > rows.getHeaderViewsCount() + 1);
        // The first row after the headers holds the message just sent.
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals("门店通知", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void notificationTypesOpenTheirScreens() {
        signIn(PHONE, true);
        Class<?>[] screens = {MainTabActivity.class, MainTabActivity.class, OpenMembershipActivity.class,
                BuyMembershipActivity.class, MsgActivity.class, HistoryTrainRecordActivity.class};
        for (int type = 0; type < screens.length; type++) {
            // Reset to "3" before each tap, so the check below shows whether this type changed it.
            MainTabActivity.tabId = "3";
            Intent intent = tapNotification(String.valueOf(type));
            assertEquals("type " + type, screens[type].getName(), intent.getComponent().getClassName());
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Types 0 and 1 open the tabs on tab "0"; types 2 to 5 leave tabId at "3".
            assertEquals(type < 2 ? "0" : "3", MainTabActivity.tabId);
        }
        // Type 9 maps to no screen, so nothing is started.
        assertNull(tapNotification("9"));
    }
}
