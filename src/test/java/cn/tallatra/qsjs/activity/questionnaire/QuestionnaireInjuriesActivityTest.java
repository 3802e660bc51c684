/*
 * Submits the injuries questionnaire with only the first and fourth answers typed, then checks
 * with the daily test's shared helpers that the server stores those texts and fills the other four
 * with the default text.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.confirm;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.map;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestionnaireInjuriesActivityTest extends AppTest {
    private static final String PHONE = "13800000053";

    @Test
    public void injuriesSubmitted() {
        signIn(PHONE, true);
        backend.setStat(PHONE, 4);
        QuestionnaireInjuriesActivity injuries = launch(QuestionnaireInjuriesActivity.class);
        type(injuries, R.id.invaliding1, "左膝半月板旧伤");
        type(injuries, R.id.invaliding4, "腰肌劳损");
        submit(injuries);
        confirm();
        awaitToast("提交成功");
        assertTrue(injuries.isFinishing());
        // All six keys reach info3, including the four blank ones.
        assertEquals(map("invaliding1", "左膝半月板旧伤", "invaliding2", "无", "invaliding3", "无", "invaliding4", "腰肌劳损",
                "invaliding5", "无", "invaliding6", "无"), backend.user(PHONE).get("info3"));
    }
}
