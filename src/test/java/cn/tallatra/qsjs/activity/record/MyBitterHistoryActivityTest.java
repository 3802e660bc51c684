/*
 * Checks the personal fitness record screen. Opening the second tab triggers a request that sets
 * the static MyBitterHistoryActivity.shareLink, which the test clears first and then waits for.
 * The screen's WebView must load a share URL built from the user's uid and loginKey. Fetching that
 * URL must return the training totals. The share sheet is then exercised: both WeChat targets end
 * in a failure toast, and cancel closes the sheet.
 */
package cn.tallatra.qsjs.activity.record;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBitterHistoryActivityTest extends RecordFlows {

    /**
     * Reads the whole response in 4 KB chunks and decodes it as UTF-8. The loop stops when read
     * returns 0 or -1.
     */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pageShowsTheTotalsAndSharingReportsNoWeChat() throws IOException {
        planUser();
        trainToday();
        // The field is static and may still hold a value from an earlier test, so it is cleared to
        // make the wait below meaningful.
        MyBitterHistoryActivity.shareLink = null;
        Tab2Activity tab = launch(Tab2Activity.class);
        await("summary", () -> MyBitterHistoryActivity.shareLink != null);
        tap(tab, R.id.myBitterHistory);
        MyBitterHistoryActivity page = (MyBitterHistoryActivity) follow(tab);

        // The backend's user map supplies the uid and loginKey expected in the URL.
        Map<String, Object> user = backend.user(PHONE);
        assertEquals("我的健身记录",
                ((BaseTitleView) page.findViewById(R.id.base_title)).getTextViewTitle().getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.toWeb)).getLastLoadedUrl();
        assertEquals("https://app.example/share/" + user.get("uid") + ".html?isApp=1&uid=" + user.get("uid")
                + "&loginKey=" + user.get("loginKey"), url);
        // One training day with 60 s plus 300 s, which gives the 6 minutes in the page.
        assertTrue(fetch(url).contains("累计训练 1 天，共 6 分钟"));

        tap(page, R.id.share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        tap(sheet.findViewById(R.id.weixin));
        // Picking a target dismisses the sheet before the failure toast appears.
        assertFalse(sheet.isShowing());
        awaitToast("微信分享失败");

        tap(page, R.id.share);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.weixin_circle));
        awaitToast("微信朋友圈分享失败");
        tap(page, R.id.share);
        sheet = ShadowDialog.getLatestDialog();
        // Cancel only closes the sheet; no toast is awaited.
        tap(sheet.findViewById(R.id.dialog_cancel));
        assertFalse(sheet.isShowing());
    }
}
