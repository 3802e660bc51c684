/*
 * Runs UpdateUtil the way the start screen does and checks both outcomes: with no newer
 * versionCode, or when the version request fails, doNext is counted in next; with a newer one, an
 * update dialog and then a download progress dialog are shown on the test Activity.
 */
package cn.tallatra.frame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.tallatra.qsjs.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateUtilTest extends AppTest {
    /**
     * Counts doNext calls across one test; each check that goes on adds one, so the awaits expect
     * 1, 2 and then 3.
     */
    private int next;
    private Activity activity;

    /** Checks as the start screen does, from an Activity that can host the update dialogs. */
    private void check() {
        // A fresh Activity for each check, built through setup so it is created and resumed and
        // can show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateUtil updateUtil = new UpdateUtil(activity);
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
        // A failed version request does not hold up the start either.
        backend.failNext("systemApp/andInfo", "服务器繁忙");
        check();
        await("doNext after a failed request", () -> next == 3);
        assertEquals("服务器繁忙", toast());
        // None of the three checks may open a dialog, not even the failed one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOffersTheUpdateDialog() {
        backend.setVersion("99", "9.9", "修复若干问题", "media/app.apk");
        check();
        await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's base context is the test Activity rather than the application.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("(9.9)"));
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("修复若干问题"));
        // doNext has not run yet, because the start waits while the dialog is open.
        assertEquals(0, next);

        // "以后再说" closes it and goes on without updating.
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertEquals(1, next);
    }

    @Test
    public void acceptedUpdateDownloadsFromTheFullAddress() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A full address this time; the last assertion shows the backend still received only its
        // media path.
        backend.setVersion("99", "9.9", "修复若干问题", "https://app-server.example/media/app.apk");
        check();
        await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Accepting replaces the update dialog with a ProgressDialog, again hosted on the test
        // Activity.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertSame(activity, ((ContextWrapper) progress.getContext()).getBaseContext());
        // The stand-in package is not signed like the app, so it is refused once downloaded.
        awaitToast("升级出现异常，请重新下载");
        // "media/app.apk" is the path part of the full address, so the backend did serve the
        // download.
        assertEquals("media/app.apk", backend.lastMedia());
    }
}
