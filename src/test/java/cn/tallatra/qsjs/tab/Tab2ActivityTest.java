/*
 * Exercises the records tab, Tab2Activity, using the RecordFlows helpers that seed a plan user, a
 * training day, meals and a stage summary. recordsTab clears the static share link and polls until
 * the loaded summary sets it again, which marks the load as done. The first test checks the
 * summary fields, the image viewer's photo list and starting position, the three record screens,
 * and a reload that clears the photos. The second test checks that a user with no records sees
 * hints and that photo taps open nothing.
 */
package cn.tallatra.qsjs.tab;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.record.HistoryDietRecordActivity;
import cn.tallatra.qsjs.activity.record.HistoryTrainRecordActivity;
import cn.tallatra.qsjs.activity.record.MyBitterHistoryActivity;
import cn.tallatra.qsjs.activity.record.RecordFlows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class Tab2ActivityTest extends RecordFlows {

    /** The records tab, once its summary has loaded. */
    private static ActivityController<Tab2Activity> recordsTab() {
        // Cleared first, so a link left by an earlier load cannot end the wait early.
        MyBitterHistoryActivity.shareLink = null;
        ActivityController<Tab2Activity> tab = Robolectric.buildActivity(Tab2Activity.class).setup();
        await("summary", () -> MyBitterHistoryActivity.shareLink != null && !MyBitterHistoryActivity.shareLink.isEmpty());
        return tab;
    }

    /**
     * Returns the intent the tap started, or null if it started none. getNextStartedActivity
     * consumes the intent, so each tap is checked on its own.
     */
    private static Intent tapped(Activity tab, int id) {
        tap(tab, id);
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void summaryShowsStoredRecordsAndOpensThem() {
        planUser();
        trainToday();
        meal(1, "燕麦粥", "");
        meal(2, "鸡胸肉沙拉", "没吃饱,想吃汉堡");
        String[] latest = stageSummary("63.5", "第一阶段坚持下来了");
        ActivityController<Tab2Activity> controller = recordsTab();
        Tab2Activity tab = controller.get();
        assertEquals("1", text(tab, R.id.totalDays));
        assertEquals("6", text(tab, R.id.totalTime));
        // The note joins the last meal's name and its note with full-width commas. The half-width
        // comma typed in the note also comes back full-width: "鸡胸肉沙拉" plus "没吃饱,想吃汉堡" becomes
        // "鸡胸肉沙拉，没吃饱，想吃汉堡".
        assertEquals("鸡胸肉沙拉，没吃饱，想吃汉堡", text(tab, R.id.foodNote));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.foodTime).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.foodType).getVisibility());
        // weight is not the stage summary's value: 63.5 only appears as the latest weight, and
        // having a latest weight hides its hint.
        assertEquals("65", text(tab, R.id.weight));
        assertEquals("63.5", text(tab, R.id.latestWeight));
        assertEquals(View.GONE, tab.findViewById(R.id.latestWeightHint).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.photo_container3).getVisibility());
        assertEquals("share/" + backend.user(PHONE).get("uid") + ".html", MyBitterHistoryActivity.shareLink);
        assertEquals("我的健身记录", MyBitterHistoryActivity.shareTitle);

        // The viewer takes first and latest photos in turn: the side photo (slot 2) is third.
        Intent photo = tapped(tab, R.id.photo2);
        assertEquals(ShowImageActivity.class.getName(), photo.getComponent().getClassName());
        // Interleaving first and latest photos puts slot 2's first photo at list index 2, so its
        // 1-based position is 3.
        assertEquals(3, photo.getIntExtra("now", 0));
        assertEquals(6, ShowImageActivity.datas.size());
        // body starts at 0, so body[1] is slot 2's photo.
        assertEquals(body[1], ShowImageActivity.datas.get(2).get("pic"));
        // latestPhoto3 is the last of six entries: index 5, position 6.
        assertEquals(6, tapped(tab, R.id.latestPhoto3).getIntExtra("now", 0));
        assertEquals(latest[2], ShowImageActivity.datas.get(5).get("pic"));
        // The food picture replaces the list with its one image, opened at position 1.
        assertEquals(1, tapped(tab, R.id.foodPic).getIntExtra("now", 0));
        assertEquals(1, ShowImageActivity.datas.size());

        assertEquals(HistoryTrainRecordActivity.class.getName(),
                tapped(tab, R.id.trainRecord).getComponent().getClassName());
        assertEquals(HistoryDietRecordActivity.class.getName(),
                tapped(tab, R.id.foodRecord).getComponent().getClassName());
        assertEquals(MyBitterHistoryActivity.class.getName(),
                tapped(tab, R.id.myBitterHistory).getComponent().getClassName());

        // The reload on resume answers with no photos (another user signed in): no slot is left showing.
        signIn("13800000009", true);
        controller.pause().resume();
        String link = "share/" + backend.user("13800000009").get("uid") + ".html";
        // The share link contains the uid, so waiting for the second user's link waits for the
        // reload to finish.
        await("reload", () -> link.equals(MyBitterHistoryActivity.shareLink));
        // All three containers must hide, which shows the reload clears slots the first user had
        // filled.
        for (int id : new int[] {R.id.photo_container1, R.id.photo_container2, R.id.photo_container3}) {
            assertEquals(View.GONE, tab.findViewById(id).getVisibility());
        }
    }

    @Test
    public void emptyRecordsShowHintsAndPhotosOpenNothing() {
        // Signing in without the seeding helpers leaves this user with no records.
        signIn(PHONE, true);
        Tab2Activity tab = recordsTab().get();
        assertEquals("0", text(tab, R.id.totalDays));
        assertEquals("", text(tab, R.id.foodNote));
        assertEquals(View.GONE, tab.findViewById(R.id.foodTime).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.latestWeightHint).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.latestWeight).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.photo_container1).getVisibility());
        for (int id : new int[] {R.id.photo1, R.id.latestPhoto1, R.id.foodPic}) {
            // null means the tap started no activity, because there is no image to show.
            assertNull(tapped(tab, id));
        }
    }
}
