package cn.tallatra.frame.util;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.tallatra.qsjs.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateUtilTest extends AppTest {
    private int next;

    private void check() {
        UpdateUtil updateUtil = new UpdateUtil(RuntimeEnvironment.getApplication());
        updateUtil.setUpdateListener(new UpdateUtil.UpdateListener() {
            @Override
            public void doNext() {
                next++;
            }
        });
        updateUtil.update();
    }

    @Test
    public void noUpdateGoesOn() {
        check();
        await("doNext without a version", () -> next == 1);
        // The installed versionCode is 1: the same version is no update either.
        backend.setVersion("1", "1.0", "", "");
        check();
        await("doNext for the same version", () -> next == 2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOffersTheUpdateDialog() {
        backend.setVersion("99", "9.9", "修复若干问题", "media/app.apk");
        check();
        await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("(9.9)"));
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("修复若干问题"));
        assertEquals(0, next);

        // "以后再说" closes it and goes on without updating.
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertEquals(1, next);
    }
}
