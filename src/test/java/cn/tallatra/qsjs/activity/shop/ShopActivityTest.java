/*
 * Covers the store page and its equipment list. The first test reaches store 1 from the training
 * hall list at xhdpi density. It checks the loaded figures, the banner adapter size, the intro
 * video that plays and is saved by the download manager, the service chat intent and the equipment
 * filter menu. pick() opens a menu column, takes the options list from the latest popup and taps
 * an option. The second test marks the store as visited so the video stays hidden, then checks
 * that destroying the activity stops the banner timer and removes the sensor listener.
 */
package cn.tallatra.qsjs.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import cn.tallatra.frame.component.WHawkSlideMenu;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.TrainHallActivity;

import static cn.tallatra.qsjs.fragment.TrainStat1FragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopActivityTest extends AppTest {
    /**
     * Store 1's expected intro video. Its MD5 also serves as the download manager's key.
     */
    private static final String VIDEO = "https://app-server.example/media/store1_intro.mp4";

    /** Opens the menu's column and taps its option. */
    private static void pick(WHawkSlideMenu menu, int column, int option) {
        tap(menu.getChildAt(column));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) pop.getContentView();
        // getView builds a new row view for the option, and the tap goes to its select_name child.
        tap(options.getAdapter().getView(option, null, options).findViewById(R.id.select_name));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void storeDetailServiceAndEquipment() {
        signIn("13800000021", true);
        TrainHallActivity hall = launch(TrainHallActivity.class);
        ListView stores = hall.findViewById(R.id.list_view);
        await("the stores", () -> rows(stores).size() == 3);
        // Row 1 of the three stores opens the store named below.
        tap(stores.getAdapter().getView(1, null, stores).findViewById(R.id.item));
        ShopActivity shop = (ShopActivity) follow(hall);

        await("the store", () -> "晨光健身中心".equals(text(shop, R.id.name)));
        assertEquals("128", text(shop, R.id.userNum));
        assertEquals("12", text(shop, R.id.monthSell));
        assertEquals("356", text(shop, R.id.totalSell));
        assertEquals("4", text(shop, R.id.equipmentNum));
        assertEquals("新会员首月免费体验", text(shop, R.id.ad));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.head).getVisibility());
        // two banner pictures, with a copy of each at the ends for the endless swipe
        assertEquals(4, ((ViewPager) shop.findViewById(R.id.viewPager)).getAdapter().getCount());
        // the video plays at once on the first visit and is downloaded for the next
        assertEquals(View.VISIBLE, shop.findViewById(R.id.playVideo_container).getVisibility());
        JCVideoPlayer player = shop.findViewById(R.id.jc_video);
        assertEquals(VIDEO, player.url);
        await("the video playing", () -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        // The download is found by the MD5 of the URL and counts as done once its file path is
        // non-empty.
        await("the video downloaded", () -> StringUtil.isNotEmpty(
                shop.app.manager.getSQLDownLoadInfo(shop, FileUtil.getEncoderByMd5(VIDEO)).getFilePath()));
        tap(shop, R.id.video_close);
        assertEquals(View.GONE, shop.findViewById(R.id.playVideo_container).getVisibility());

        tap(shop, R.id.service);
        // The chat intent starts asynchronously, so the test waits for it before taking it.
        await("the chat", () -> nextIntent(shop) != null);
        Intent chat = shadowOf(shop).getNextStartedActivity();
        assertEquals("s1", chat.getData().getQueryParameter("targetId"));
        assertEquals("晨光健身中心客服", chat.getData().getQueryParameter("title"));

        tap(shop, R.id.go_needEquipment);
        Activity equipment = follow(shop);
        assertTrue(equipment instanceof NeedEquipmentActivity);
        ListView list = equipment.findViewById(R.id.list_view);
        await("the equipment", () -> rows(list).equals(Arrays.asList("瑜伽垫", "跳绳", "哑铃", "弹力带")));
        WHawkSlideMenu menu = equipment.findViewById(R.id.slideMenu);
        // Column 0 option 1 filters by gender and drops one of the four items.
        pick(menu, 0, 1);
        await("for men", () -> rows(list).equals(Arrays.asList("瑜伽垫", "跳绳", "哑铃")));
        // Column 1 option 2 narrows the list further to two items.
        pick(menu, 1, 2);
        await("for men building muscle", () -> rows(list).equals(Arrays.asList("瑜伽垫", "哑铃")));
        // resumeTitle puts the title back on the shown tab; titles set again keep the text size.
        TextView gender = (TextView) menu.getChildAt(0);
        assertEquals("男", gender.getText().toString());
        menu.resumeTitle(0);
        assertEquals("不限", gender.getText().toString());
        menu.setTitles(new String[] {"不限", "不限"});
        // The delta of 0 requires exactly the same text size.
        assertEquals(gender.getTextSize(), ((TextView) menu.getChildAt(0)).getTextSize(), 0);
    }

    /** A store whose video played on an earlier visit: leaving it stops the banner and the sensor. */
    @Test
    public void leavingAStoreSeenBeforeStopsBannerAndSensor() {
        // The key shopId1 pairs with the store id 1 set below.
        signIn("13800000022", true).putBoolean("shopId1", true); // as the first visit leaves it
        ShopActivity.id = 1;
        // The controller keeps the lifecycle in the test's hands for the pause, stop and destroy
        // below.
        ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class).setup();
        ShopActivity shop = c.get();
        await("the store", () -> "晨光健身中心".equals(text(shop, R.id.name)));
        assertEquals(View.GONE, shop.findViewById(R.id.playVideo_container).getVisibility());
        ViewPager banner = shop.findViewById(R.id.viewPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500)); // the banner turns every 5 s
        // 5500 ms holds exactly one 5 s turn, so the banner starts at 1, the first real picture
        // after the leading copy.
        assertEquals(2, banner.getCurrentItem());
        SensorManager sensors = (SensorManager) shop.getSystemService(Context.SENSOR_SERVICE);
        // A sensor listener is registered while the page is shown.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        c.pause().stop().destroy();
        // Six more seconds would include another turn if the timer were still running; the item
        // staying at 2 proves it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, banner.getCurrentItem());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
