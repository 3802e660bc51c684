/*
 * Tests the assistant code popup opened from the profile tab. It shows the WeChat id, copies it to
 * the clipboard, saves the QR image as code.jpg under Constants.SDCARD_IMG_PATH, and closes when
 * its main view is tapped. The second test points the QR path at a file that does not exist and
 * expects the failure toast.
 */
package cn.tallatra.qsjs.util;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab3Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PopCodeWindowUtilTest extends AppTest {

    @Test
    public void showsAssistantCopiesIdAndSavesCode() throws Exception {
        signIn("13800000032", true);
        Tab3Activity tab = launch(Tab3Activity.class);
        await("profile", () -> "小明".equals(text(tab, R.id.nick)));
        tap(tab, R.id.code_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("fitness_assistant", ((android.widget.TextView) dialog.findViewById(R.id.wx)).getText().toString());

        tap(dialog.findViewById(R.id.copy));
        assertEquals("已复制到剪贴板", toast());
        assertEquals("fitness_assistant",
                ((ClipboardManager) tab.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        File saved = new File(Constants.SDCARD_IMG_PATH + "code.jpg");
        // Deleted first, so reading it below proves this tap wrote it.
        saved.delete();
        tap(dialog.findViewById(R.id.save));
        // Saving finishes later, so the test waits for the toast before reading the file.
        awaitToast("成功保存到相册");
        byte[] png = Files.readAllBytes(saved.toPath());
        // A PNG file starts with one byte and then the ASCII "PNG", so the saved data is PNG even
        // though the name ends in .jpg.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // Tapping the popup's outer view dismisses it.
        tap(dialog.findViewById(R.id.main));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveFailureIsReported() {
        UserInfo userInfo = signIn("13800000033", true);
        Tab3Activity tab = launch(Tab3Activity.class);
        await("profile", () -> "小明".equals(text(tab, R.id.nick)));
        // Set after the profile has loaded, because that load fills weixinQr from the server and
        // would overwrite it.
        userInfo.weixinQr = "files/missing.jpg";
        PopCodeWindowUtil.getInstance().showPopWin(tab);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        awaitToast("保存失败，请联系助理。");
    }
}
