/*
 * Tests TrainStat3Fragment, which Tab1 shows at stat 5 while no plan exists yet, as its two
 * no-plan notes show. The file also holds static helpers that the stat-4 tests import. toStat5
 * reaches stat 5 through the app's own requests via call, which waits for each request's success
 * callback. showStat launches Tab1Activity and polls until the fragment shows an expected text.
 * photo, pickFromGallery and takePhoto play the gallery and the camera: they write a real JPEG
 * file and deliver the activity result that the fragment's activity asked for. The tests cover a
 * meal tap made before todayTrain loaded, and a breakfast record's add, view and delete cycle.
 */
package cn.tallatra.qsjs.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab1Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainStat3FragmentTest extends AppTest {

    /** Signs in, orders store 1's free month plan and answers the four questionnaires: stat 5. */
    public static void toStat5(String phone) {
        signIn(phone, true);
        call("payApp/pay", "type", 1, "id", 1);
        // These are four submitInfo calls, one per questionnaire in the tab's order. Each sends
        // only a few of that questionnaire's fields.
        call("infoApp/submitInfo", "getUpTime", "07:00", "sleepTime", "23:00");
        call("infoApp/submitInfo", "place", "健身房", "time", "19:00");
        call("infoApp/submitInfo", "invaliding1", "无");
        call("infoApp/submitInfo", "training", "无", "photo", "a,b,c,,,");
    }

    public static void call(String url, Object... params) {
        // The one-element array lets the anonymous callback set a flag that the await lambda can
        // read. Only onSuccess is overridden, so a request that fails never sets the flag and the
        // wait on url does not see it finish.
        boolean[] done = new boolean[1];
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                done[0] = true;
            }
        }).requestNoLoad(url, params);
        await(url, () -> done[0]);
    }

    /** Tab1 showing the fragment of the given type once its first todayTrain answer has arrived. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T showStat(Class<T> type, int viewId, String text) {
        Tab1Activity tab = launch(Tab1Activity.class);
        // The fragment is looked up again on every poll, because it can be added after launch. The
        // wait holds only once the fragment exists, its view exists and the given view shows the
        // expected text.
        await(type.getSimpleName(), () -> fragment(tab, type) != null && fragment(tab, type).getView() != null
                && text.equals(((TextView) fragment(tab, type).getView().findViewById(viewId)).getText().toString()));
        return fragment(tab, type);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // This returns the first fragment in the support manager that isInstance accepts, so
        // subclasses match too. It returns null when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** A JPEG on the device's storage, as the gallery or the camera leaves it. */
    public static File photo(String name) throws IOException {
        File file = new File(Constants.SDCARD_IMG_PATH, name);
        file.getParentFile().mkdirs();
        // A 64 by 48 RGB image, all black since a new BufferedImage starts zeroed, is encoded as
        // JPEG so that the app's image code can decode a real file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the chooser's gallery entry and returns the picked photo to the fragment. */
    public static void pickFromGallery(Fragment f) throws IOException {
        Dialog chooser = ShadowDialog.getLatestDialog();
        tap(chooser.findViewById(R.id.frame_photo_gallery));
        // The gallery tap must have started a pick for result. That same request intent is then
        // answered with RESULT_OK and a file Uri to the freshly written picked.jpg.
        ShadowActivity.IntentForResult request = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(f.getActivity()).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("picked.jpg"))));
    }

    /** Takes a photo with the camera from the open chooser and returns it to the fragment. */
    public static void takePhoto(Fragment f) throws IOException {
        // The permission is granted before the camera entry is tapped, so the next started
        // activity is the capture intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_photo_camera));
        ShadowActivity.IntentForResult camera = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file is written under the image directory with the output Uri's last path segment as
        // its name. It then matches only when the app points EXTRA_OUTPUT into that directory. The
        // result carries no data, so the app must read the photo from its own output Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(output.getLastPathSegment());
        shadowOf(f.getActivity()).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    @Test
    public void mealBeforeTodayLoaded() {
        toStat5("13800000052");
        // The first todayTrain answer fails with this message, which awaitToast then waits for, so
        // the meals never load.
        backend.failNext("trainApp/todayTrain", "网络异常");
        Tab1Activity tab = launch(Tab1Activity.class);
        awaitToast("网络异常");
        // the meals are not loaded: the empty breakfast opens the record popup all the same
        tap(view(fragment(tab, TrainStat3Fragment.class), R.id.breakfastPic));
        View con = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("早餐", ((TextView) con.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void mealDiaryAddViewDelete() throws IOException {
        toStat5("13800000051");
        TrainStat3Fragment f = showStat(TrainStat3Fragment.class, R.id.noPlanNote1, "教练正在为您制定训练计划");
        assertEquals("请耐心等待", ((TextView) view(f, R.id.noPlanNote2)).getText().toString());
        // Nothing is recorded yet, so no meal offers delete.
        assertEquals(View.GONE, view(f, R.id.breakfastDel).getVisibility());

        // add: the empty breakfast opens the record popup; photo from the gallery, a tag and a note
        tap(view(f, R.id.breakfastPic));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View con = pop.getContentView();
        assertEquals("早餐", ((TextView) con.findViewById(R.id.title)).getText().toString());
        // Confirming without a photo only toasts that a breakfast photo is needed; the popup stays
        // open for the steps below.
        tap(con.findViewById(R.id.confirm));
        assertEquals("请上传早餐照片", toast());
        ImageView shown = con.findViewById(R.id.foodPic);
        // The empty drawable is kept so that the upload can be detected by a change of drawable
        // identity.
        Drawable empty = shown.getDrawable();
        tap(shown);
        takePhoto(f);
        tap(con.findViewById(R.id.foodTag2));
        ((TextView) con.findViewById(R.id.foodNote)).setText("燕麦粥");
        await("photo uploaded and shown", () -> shown.getDrawable() != empty);
        tap(con.findViewById(R.id.confirm));
        await("saved", () -> !pop.isShowing());
        await("reloaded", () -> view(f, R.id.breakfastDel).getVisibility() == View.VISIBLE);
        // The row shows the typed note followed by the chosen tag's text, joined by a full-width
        // comma. Here the note "燕麦粥" plus foodTag2 gives "燕麦粥，没吃饱".
        assertEquals("燕麦粥，没吃饱", ((TextView) view(f, R.id.breakfastNote)).getText().toString());

        // view: the breakfast photo opens the viewer at position 1
        tap(view(f, R.id.breakfastPic));
        Activity viewer = follow(f.getActivity());
        assertTrue(viewer instanceof ShowImageActivity);
        assertEquals(1, viewer.getIntent().getIntExtra("now", 0));

        // delete after the confirmation
        tap(view(f, R.id.breakfastDel));
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        await("deleted", () -> view(f, R.id.breakfastDel).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(f, R.id.breakfastNote).getVisibility());
    }
}
