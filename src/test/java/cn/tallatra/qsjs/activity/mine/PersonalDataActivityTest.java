/*
 * Drives the personal data screen under Robolectric against the test backend. The first test edits
 * the nickname, birthday, gender and height through their pop-up pickers, takes a camera photo,
 * runs it through the real crop activity, saves, and then checks what the server stored. The
 * second test backs out of each picker and checks that nothing changes, that the camera first asks
 * for its permission, that a crop error is shown, and that an empty nickname blocks saving. drag
 * and writePhoto supply the ruler gesture and the image files that both tests use.
 */
package cn.tallatra.qsjs.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.util.PhotoUtil;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalDataActivityTest extends AppTest {
    private static final String PHONE = "13800000041";

    @Test
    public void editsProfileWithCroppedCameraAvatar() throws Exception {
        // The returned UserInfo is kept so the avatar it holds after the upload can be compared
        // with the server's copy.
        UserInfo userInfo = signIn(PHONE, true);
        ActivityController<PersonalDataActivity> c = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        PersonalDataActivity screen = c.get();
        // The profile loads asynchronously, so every field check waits until the seeded nickname
        // appears.
        await("profile", () -> "小明".equals(text(screen, R.id.nick)));
        assertEquals(PHONE, text(screen, R.id.phone));
        assertEquals("男", text(screen, R.id.gender));
        assertEquals("1990-01-01", text(screen, R.id.birthday));
        assertEquals("170", text(screen, R.id.stature));
        assertEquals("65", text(screen, R.id.weight));
        // With no avatar yet, the placeholder head is shown; tapping it later opens the photo
        // source chooser dialog.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_head).getVisibility());

        type(screen, R.id.nick, "小红");
        tap(screen, R.id.birthday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.frame_picker_date)).updateDate(1992, 4, 3);
        // DatePicker months count from zero, so updateDate(1992, 4, 3) means May 3 and the field
        // reads 1992-05-03 after confirming.
        tap(dialog.findViewById(R.id.frame_picker_confirm));
        assertEquals("1992-05-03", text(screen, R.id.birthday));

        tap(screen, R.id.gender);
        dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioWoman)).setChecked(true);
        // Choosing the woman radio and confirming changes the label at once; after saving, the
        // server holds this choice as gender 2.
        tap(dialog.findViewById(R.id.confirm));
        assertEquals("女", text(screen, R.id.gender));

        tap(screen, R.id.stature);
        dialog = ShadowDialog.getLatestDialog();
        // Five ticks to the left move the ruler from the loaded 170 to 175.0; the dialog's own
        // value label updates before confirm copies it to the screen.
        drag(dialog.findViewById(R.id.ruler_height), 5);
        assertEquals("175.0", ((android.widget.TextView) dialog.findViewById(R.id.value)).getText().toString());
        tap(dialog.findViewById(R.id.confirm));
        assertEquals("175.0", text(screen, R.id.stature));

        tap(screen, R.id.default_head);
        // The permission is granted just before the camera is chosen, so the capture intent starts
        // directly instead of the permission request seen in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_photo_camera));
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No camera runs here, so the JPEG is written to the image folder under PhotoUtil's temp
        // name before the OK result is delivered, where the screen then picks it up.
        writePhoto(new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The camera result makes the screen start the crop library with Crop.REQUEST_CROP; the
        // test then runs that same intent in a real CropImageActivity.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Dialog preparing = ShadowDialog.getLatestDialog();
        // CropImageActivity shows a dialog while it prepares the image, and done is tapped only
        // after that dialog closes.
        await("crop area", () -> !preparing.isShowing());
        tap(cropper, com.soundcloud.android.crop.R.id.btn_done);
        await("cropped", cropper::isFinishing);
        // The cropper's actual result code and intent are handed back to the profile screen, as
        // the system would do when it finishes.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // back from the crop screen, the edits not yet saved stay as typed
        c.pause().resume();
        // The head view turns visible once the cropped avatar is uploaded; waiting for the backend
        // to go idle ensures that later server reads see every request.
        await("avatar upload", () -> screen.findViewById(R.id.head).getVisibility() == View.VISIBLE);
        await("requests answered", backend::idle);
        assertEquals("小红", text(screen, R.id.nick));
        assertEquals("175.0", text(screen, R.id.stature));
        // The avatar value the app keeps locally must match what the server stored for this user.
        assertEquals(userInfo.avatar, backend.user(PHONE).get("avatar"));
        await("avatar shown", () -> ((ImageView) screen.findViewById(R.id.head)).getDrawable() != null);

        // The title bar's right button saves the profile.
        tap(((BaseTitleView) screen.findViewById(R.id.base_title)).getLinearLayoutRight());
        awaitToast("保存成功");
        assertTrue(screen.isFinishing());
        Map<String, Object> user = backend.user(PHONE);
        assertEquals("小红", user.get("nick"));
        assertEquals("1992-05-03", user.get("birthday"));
        // The woman choice is stored as the number 2, height loses the displayed decimal (175.0 is
        // stored as "175"), and the untouched weight keeps 65.
        assertEquals(2, user.get("gender"));
        assertEquals("175", user.get("stature"));
        assertEquals("65", user.get("weight"));
    }

    @Test
    public void cancelsAndChecksKeepTheProfile() throws Exception {
        signIn(PHONE, true);
        PersonalDataActivity screen = launch(PersonalDataActivity.class);
        await("profile", () -> "小明".equals(text(screen, R.id.nick)));
        // Closing the gender popup or cancelling the ruler changes nothing.
        tap(screen, R.id.gender);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        assertEquals("男", text(screen, R.id.gender));
        tap(screen, R.id.weight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ruler moves three ticks, but cancel discards the move, so the weight stays at the
        // loaded 65.
        drag(dialog.findViewById(R.id.ruler_weight), 3);
        tap(dialog.findViewById(R.id.cancel));
        assertEquals("65", text(screen, R.id.weight));

        // Without the camera permission the camera asks for it first.
        tap(screen, R.id.default_head);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_photo_camera));
        // CAMERA is not granted in this test, so choosing the camera starts the platform's
        // permission request intent instead of a capture.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A gallery pick goes to the crop screen; a failed crop shows its error.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_photo_gallery));
        // A gallery pick is an ACTION_PICK; its result Uri points at a file the test writes
        // itself.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(Constants.SDCARD_IMG_PATH, "picked.jpg");
        writePhoto(picked);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop request takes the picked file's path unchanged as its input.
        assertEquals(picked.getPath(), crop.intent.getData().getPath());
        // The crop library's error result carries the Throwable under the extra "error", and the
        // screen toasts that Throwable's message.
        shadowOf(screen).receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent().putExtra("error", new IllegalStateException("裁剪失败")));
        assertEquals("裁剪失败", toast());

        // An emptied nickname fails validation: saving shows the prompt toast and leaves the
        // screen open.
        type(screen, R.id.nick, "");
        tap(((BaseTitleView) screen.findViewById(R.id.base_title)).getLinearLayoutRight());
        assertEquals("请输入昵称/姓名", toast());
        assertTrue(!screen.isFinishing());
        // The failed crop saved no avatar, so the server's avatar stays empty.
        assertEquals("", backend.user(PHONE).get("avatar"));
    }

    /** Drags the ruler to the left by the given number of ticks. */
    private static void drag(View ruler, int ticks) {
        // One tick is 10 dp. At Robolectric's default density of 1.0, five ticks move the pointer
        // from x 500 to 449, and the extra pixel puts the drag just past the last tick.
        float spacing = 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all share the down time t, so the ruler sees them as one gesture; y
        // stays at 10 and no meta state is set.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500 - spacing * ticks - 1, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500 - spacing * ticks - 1, 10, 0));
    }

    private static void writePhoto(File file) throws Exception {
        // Saves a 400 by 300 solid-colour bitmap as a JPEG at quality 90; try-with-resources
        // closes the file before the screen or the cropper reads it.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
