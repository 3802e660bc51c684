/*
 * Completes the last questionnaire after the other three were sent straight to the server. It then
 * checks the stored answers and that the user's stat ends at 5, which switches the first tab to
 * TrainStat3Fragment. It also checks that a photo still uploading lands in the slot it was picked
 * for, even when another slot is tapped in the meantime.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat3Fragment;
import cn.tallatra.qsjs.tab.Tab1Activity;

import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.answered;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.confirm;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.map;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.photo;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.pick;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestionnairePastActivityTest extends AppTest {
    private static final String PHONE = "13800000054";

    @Test
    public void pastWithBodyPhotosCompletesTheQuestionnaires() throws IOException {
        signIn(PHONE, true);
        backend.setStat(PHONE, 4);
        // The daily, exercise and injury answers are posted directly, in the shape their screens
        // send them, before this screen opens.
        answered("getUpTime", "07:00", "sleepTime", "23:00", "breakfastPlace", "家里", "breakfast", "鸡蛋",
                "lunchPlace", "公司", "lunch", "米饭", "dinner", "粥", "dinnerPlace", "家里", "snack", "无", "drink", "无",
                "extraMeal", "无");
        answered("place", "家里", "gym", ",,,,,", "time", "07:00", "oneMinute1", "", "oneMinute2", "", "oneMinute3", "",
                "oneMinute4", "");
        answered("invaliding1", "无", "invaliding2", "无", "invaliding3", "无", "invaliding4", "无", "invaliding5", "无",
                "invaliding6", "无");
        ActivityController<Tab1Activity> c = Robolectric.buildActivity(Tab1Activity.class).setup();
        Tab1Activity tab = c.get();
        await("the questionnaires", () -> tab.findViewById(R.id.past) != null);
        // The click is repeated until the list has loaded and the click starts the screen.
        await("the past questionnaire", () -> tab.findViewById(R.id.past).performClick() && nextIntent(tab) != null);
        Activity past = follow(tab);
        assertTrue(past instanceof QuestionnairePastActivity);

        type(past, R.id.training, "每周跑步两次");
        tap(past, R.id.equipment3);
        // The third equipment option and the typed other text are stored together, in that order.
        tap(past, R.id.equipment_other);
        type(past, R.id.other_equipment, "弹力带");
        // another slot tapped while the photo is still uploading: the photo keeps to its own slot
        ImageView front = past.findViewById(R.id.photo1);
        Drawable none = front.getDrawable();
        // pick starts photo1's upload without waiting for it; the chooser opened for photo5 is
        // then cancelled, and the photo must still appear in photo1.
        pick(past, R.id.photo1);
        tap(past, R.id.photo5);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_photo_cancel));
        await("the front photo shown", () -> front.getDrawable() != none);
        // Slots 5 and 3 are filled out of order, yet the stored list is ordered by slot, not by
        // the time of the pick.
        photo(past, R.id.photo5);
        photo(past, R.id.photo3);
        type(past, R.id.longTerm, "减脂10公斤");
        submit(past);
        confirm();
        awaitToast("提交成功");
        assertTrue(past.isFinishing());

        Map<?, ?> info = (Map<?, ?>) backend.user(PHONE).get("info4");
        // There are six entries: slots 1, 3 and 5 at indices 0, 2 and 4, and the rest empty,
        // including the trailing one that the limit of -1 keeps.
        String[] photo = ((String) info.get("photo")).split(",", -1);
        assertEquals(map("training", "每周跑步两次", "experience", "无", "equipment", "\u745c\u4f3d\u57ab,弹力带",
                "longTerm", "减脂10公斤", "shortTerm", "无", "photo", photo[0] + ",," + photo[2] + ",," + photo[4] + ",",
                "other", "无", "toMyself", "无"), info);
        assertTrue(!photo[0].isEmpty() && !photo[2].isEmpty() && !photo[4].isEmpty());
        // The stat is 5 after the submit, up from the 4 set at the start.
        assertEquals(5, backend.user(PHONE).get("stat"));
        // Resuming the tab reloads it, and its container then holds TrainStat3Fragment.
        c.pause().resume();
        await("stat 5", () -> tab.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrainStat3Fragment);
    }
}
