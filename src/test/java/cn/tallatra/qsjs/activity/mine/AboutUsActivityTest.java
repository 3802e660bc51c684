/*
 * Checks that the about screen shows the text it fetches from the server, waiting for the opening
 * sentence and then checking the closing line.
 */
package cn.tallatra.qsjs.activity.mine;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertTrue;

public class AboutUsActivityTest extends AppTest {

    @Test
    public void showsTheServersText() {
        AboutUsActivity screen = launch(AboutUsActivity.class);
        await("about text", () -> text(screen, R.id.content).startsWith("我们致力于为每一位用户提供专业的健身训练指导。"));
        assertTrue(text(screen, R.id.content).endsWith("客服电话：400-000-0000"));
    }
}
