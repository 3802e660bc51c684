/*
 * Fills in the exercise questionnaire as a man who trains at a gym, with two gym photos and two
 * time slots, and checks the answers the server stores.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Map;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.confirm;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.map;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.photo;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.pickHour;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestionnaireMotionActivityTest extends AppTest {
    private static final String PHONE = "13800000052";

    /** Native graphics, as the start command runs: the photos are decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exerciseWithGymPhotosSubmitted() throws IOException {
        // a man, as his login answer stores it
        signIn(PHONE, true).gender = 1;
        backend.setStat(PHONE, 4);
        QuestionnaireMotionActivity motion = launch(QuestionnaireMotionActivity.class);
        // Gender 1 on the signed-in UserInfo shows the men's ability fields and hides the women's.
        assertEquals(View.VISIBLE, motion.findViewById(R.id.man_motionAbility_container).getVisibility());
        assertEquals(View.GONE, motion.findViewById(R.id.woman_motionAbility_container).getVisibility());

        tap(motion, R.id.place3);
        // Choosing the third place reveals the gym photo slots.
        assertEquals(View.VISIBLE, motion.findViewById(R.id.gym_container).getVisibility());
        // Each photo waits until its upload shows before the next pick starts, so the two uploads
        // never overlap.
        photo(motion, R.id.gym1);
        photo(motion, R.id.gym4);
        tap(motion, R.id.btnTime1);
        pickHour(7);
        tap(motion, R.id.btnTime3);
        pickHour(18);
        type(motion, R.id.man_oneMinute1, "35");
        type(motion, R.id.man_oneMinute2, "20");
        type(motion, R.id.man_oneMinute4, "45");
        submit(motion);
        confirm();
        awaitToast("提交成功");
        assertTrue(motion.isFinishing());

        Map<?, ?> info = (Map<?, ?>) backend.user(PHONE).get("info2");
        // The limit of -1 keeps trailing empty entries, so all six gym slots are counted even
        // though the last two are blank.
        String[] gym = ((String) info.get("gym")).split(",", -1);
        assertEquals(6, gym.length);
        assertTrue(gym[0].startsWith("https://app-server.example/files/") && gym[3].startsWith("https://app-server.example/files/"));
        // Photos keep their slot positions (slots 1 and 4 at indices 0 and 3, empty slots as empty
        // entries), while the times drop the blank middle slot to give 07:00,18:00. The untyped
        // third count is stored empty.
        assertEquals(map("place", "健身房", "gym", gym[0] + ",,," + gym[3] + ",,", "time", "07:00,18:00",
                "oneMinute1", "35", "oneMinute2", "20", "oneMinute3", "", "oneMinute4", "45"), info);
    }
}
