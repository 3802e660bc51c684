package cn.tallatra.qsjs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement runs on this machine and starts empty for
 * each test; requests answer on a background thread, so tests wait with {@link #await}. The JDK's
 * own TLS serves both ends (Conscrypt off), so the local certificate is trusted as configured.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void resetBackend() {
        backend.reset();
        // FileProvider keeps the folders it first saw in a static; each test has its own app.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Robolectric's MediaPlayer plays only sources it has media info for: every source here
        // plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Lets requests still under way answer in this test rather than in the next one. */
    @After
    public void settle() {
        await("requests to finish", backend::idle);
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The intent the activity started last, or null. */
    protected static Intent nextIntent(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    protected static Activity follow(Activity from) {
        await("an activity started from " + from.getClass().getSimpleName(), () -> nextIntent(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        assertTrue("clickable " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Signs in through the app's own requests, as LoginActivity does, so screens behind the login
     * can be opened directly. A registered user has finished the two registration screens.
     */
    protected static UserInfo signIn(String phone, boolean registered) {
        final UserInfo userInfo = WhawkApplication.userInfo;
        final boolean[] done = new boolean[1];
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                done[0] = true;
            }
        }).requestNoLoad("userApp/loginCode", "phone", phone);
        await("loginCode", () -> done[0]);
        done[0] = false;
        new UserRequest(RuntimeEnvironment.getApplication(), new Callback<UserBean>() {
            @Override
            public void onSuccess(UserBean obj) {
                userInfo.uid = obj.getUid();
                userInfo.loginKey = obj.getLoginKey();
                userInfo.phone = obj.getPhone();
                userInfo.rongToken = obj.getRongToken();
                userInfo.isNewUser = obj.isNewUser();
                userInfo.save();
                done[0] = true;
            }
        }).login(phone, backend.lastCode(phone));
        await("login", () -> done[0]);
        if (registered) {
            done[0] = false;
            new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
                @Override
                public void onSuccess(String obj) {
                    done[0] = true;
                }
            }).requestNoLoad("userApp/changeInfo", "nick", "小明", "gender", 1, "birthday", "1990-01-01",
                    "stature", "170", "weight", "65");
            await("changeInfo", () -> done[0]);
            userInfo.nick = "小明";
            userInfo.isNewUser = false;
            userInfo.save();
        }
        return userInfo;
    }

    /** A callback that fails the test on an error answer. */
    protected abstract static class Callback<T> implements BaseRequest.CallBack<T> {
        @Override
        public void onError(int code, Object message) {
            throw new AssertionError("error " + code + ": " + message);
        }
    }
}
