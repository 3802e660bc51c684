/*
 * Tests the feedback screen. A valid message is posted, the screen closes, and the backend records
 * the text with the sender's phone. Blank, too-short and too-long messages are refused with a
 * toast, and nothing is stored.
 */
package cn.tallatra.qsjs.activity.mine;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackActivityTest extends AppTest {

    @Test
    public void sendsFeedback() {
        signIn("13800000061", true);
        FeedBackActivity screen = launch(FeedBackActivity.class);
        type(screen, R.id.feedback, "训练视频加载有点慢");
        tap(screen, R.id.submit);
        awaitToast("提交成功，感谢您的反馈");
        assertTrue(screen.isFinishing());
        // Each test starts with an empty backend, so this message is the first entry.
        assertEquals("训练视频加载有点慢", backend.feedback().get(0).get("content"));
        assertEquals("13800000061", backend.feedback().get(0).get("phone"));
    }

    @Test
    public void checksLength() {
        signIn("13800000062", true);
        FeedBackActivity screen = launch(FeedBackActivity.class);
        // The three inputs are blank, four characters and 201 characters; the last two sit just
        // outside the 5 to 200 range, and the third is 201 copies of one character.
        String[] texts = {"   ", "四个字啊", new String(new char[201]).replace('\0', '好')};
        String[] toasts = {"请输入反馈内容", "意见反馈内容需在5~200个字符", "意见反馈内容需在5~200个字符"};
        for (int i = 0; i < texts.length; i++) {
            type(screen, R.id.feedback, texts[i]);
            tap(screen, R.id.submit);
            assertEquals(toasts[i], toast());
        }
        assertFalse(screen.isFinishing());
        assertTrue(backend.feedback().isEmpty());
    }
}
