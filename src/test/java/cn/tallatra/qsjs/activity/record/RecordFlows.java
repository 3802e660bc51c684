package cn.tallatra.qsjs.activity.record;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.request.UploadRequest;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the record screens' tests: the records come from the earlier flows, sent with the
 * app's own requests as its screens send them (purchase, questionnaires, training, rating, stage
 * summary, meals).
 */
public abstract class RecordFlows extends AppTest {
    protected static final String PHONE = "13800000008";

    /** Body photos of the past questionnaire: front, side, back. */
    protected String[] body;

    /**
     * Signs in, orders store 1's free month, fills in the four questionnaires (the past one with
     * front, side and back photos in slots 1, 5 and 3) and lets the coach assign the plan.
     */
    protected void planUser() {
        signIn(PHONE, true);
        simple("payApp/pay", "type", 1, "id", 1L);
        simple("infoApp/submitInfo", "getUpTime", "07:00", "sleepTime", "23:00", "breakfastPlace", "家里",
                "breakfast", "燕麦", "lunchPlace", "公司", "lunch", "米饭", "dinner", "面条", "dinnerPlace", "家里",
                "snack", "无", "drink", "无", "extraMeal", "无");
        simple("infoApp/submitInfo", "place", "健身房", "gym", "null,null,null,null,null,null", "time", "19:00",
                "oneMinute1", "", "oneMinute2", "", "oneMinute3", "", "oneMinute4", "");
        simple("infoApp/submitInfo", "invaliding1", "无", "invaliding2", "无", "invaliding3", "无",
                "invaliding4", "无", "invaliding5", "无", "invaliding6", "无");
        body = new String[] {upload("infoApp/uploadPic"), upload("infoApp/uploadPic"), upload("infoApp/uploadPic")};
        simple("infoApp/submitInfo", "training", "无", "experience", "无", "equipment", "无", "longTerm", "减脂",
                "shortTerm", "无", "photo", body[0] + ",," + body[2] + ",," + body[1] + ",", "other", "无",
                "toMyself", "加油");
        backend.assignPlan(PHONE);
    }

    /** Today's loops as the training screens report them: 60 s plank, then two cycles in 5 min. */
    protected void trainToday() {
        simple("trainApp/completeOneLoop", "id", 102L);
        simple("trainApp/updateTime", "length", 60L, "id", 102L);
        simple("trainApp/completeOneLoop", "id", 101L);
        simple("trainApp/completeOneLoop", "id", 101L);
        simple("trainApp/updateTime", "length", 300L, "id", 101L);
    }

    /** A meal photo uploaded and saved as the meal diary does; returns the photo's URL. */
    protected String meal(int type, String note, String tag) {
        String pic = upload("foodRecordApp/uploadFoodPic");
        simple("foodRecordApp/saveFoodRecord", "pic", pic, "note", note, "type", type, "tag", tag);
        return pic;
    }

    /** The stage summary with three new photos; returns their URLs. */
    protected String[] stageSummary(String weight, String comment) {
        String[] pics = {upload("trainApp/uploadTrainPic"), upload("trainApp/uploadTrainPic"),
                upload("trainApp/uploadTrainPic")};
        simple("trainApp/trainComment", "pic1", pics[0], "pic2", pics[1], "pic3", pics[2], "weight", weight,
                "comment", comment, "tag", "");
        return pics;
    }

    /** The laid-out view of the screen's list row at the position, once loaded. */
    protected static View row(Activity screen, int position) {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        final View[] found = new View[1];
        await("list row " + position, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int at = list.getHeaderViewsCount() + position;
            found[0] = list.getChildAt(at - list.getFirstVisiblePosition());
            return at < list.getCount() - list.getFooterViewsCount() && found[0] != null;
        });
        return found[0];
    }

    protected static String simple(String url, Object... params) {
        final String[] result = new String[1];
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                result[0] = obj;
            }
        }).requestNoLoad(url, params);
        await(url, () -> result[0] != null);
        return result[0];
    }

    /** Uploads a small JPEG photo in the part "pic"; returns the stored URL. */
    protected static String upload(String url) {
        final String[] result = new String[1];
        File file;
        try {
            file = File.createTempFile("photo", ".jpg");
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        new UploadRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                result[0] = obj;
            }
        }).requestNoLoad(url, "pic", file.getPath());
        await(url, () -> result[0] != null);
        return result[0];
    }
}
