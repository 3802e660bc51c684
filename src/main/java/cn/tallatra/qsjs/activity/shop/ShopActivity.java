/*
 * Builds a store detail screen from one "storeApp/detail" request: name, logo, sales figures, an
 * HTML introduction, a looping image banner and a promo video. init registers the activity, sizes
 * the video area and fires the request. The success callback fills the views, then calls
 * initBanner and initVideo. The banner keeps a list of page views with a wrap-around copy at each
 * end; MyPagerAdapter re-centres on the real pages, and the handler advances a page every 5
 * seconds while isRunning is set. The video plays automatically once per store in an overlay;
 * isPlaying blocks other clicks until closeVideo runs, and a daemon Timer shows a short reminder
 * when no local copy exists.
 */
package cn.tallatra.qsjs.activity.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.download.TaskInfo;
import cn.tallatra.frame.util.download.dbcontrol.bean.SQLDownLoadInfo;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;
import cn.tallatra.frame.util.jcvideoplayerlib.MyJCBuriedPointStandard;
import cn.tallatra.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Inject(back = true, value = R.layout.a_shop)
public class ShopActivity extends ClickActivity {

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    //充值
    @Inject(click = true, value = R.id.buy)
    private ImageView iv_buy;
    //客服
    @Inject(click = true, value = R.id.service)
    private ImageView iv_service;

    //轮播图控件
    @Inject(R.id.viewPager)
    private ViewPager viewPager;
    @Inject(R.id.pointGroup)
    private LinearLayout pointGroup;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Only gates rescheduling in the handler: when false, the current message still runs once but
     * posts no further one.
     */
    private boolean isRunning;
    //轮播图图片集合
    private List<Map<String, Object>> bannerDatas;
    /**
     * Holds one {"pic": url} map per banner image, rebuilt on every initBanner call; this list is
     * the one handed to ShowImageActivity.
     */
    private List<Map<String, Object>> picDatas;
    /**
     * Holds the pager pages, laid out as [copy of last, real 1..n, copy of first], so the count is
     * n + 2 when there are images.
     */
    private List<View> imageViewList;
    /**
     * Holds the pager position (1-based within the real pages) of the last page selected, or 0
     * before any selection; it is also passed as the "now" extra when an image is opened.
     */
    private int lastPosition;

    @Inject(R.id.head)
    private ImageView iv_head;
    @Inject(R.id.name)
    private TextView tv_name;
    @Inject(R.id.userNum)
    private TextView tv_userNum;
    @Inject(R.id.totalSell)
    private TextView tv_totalSell;
    @Inject(R.id.monthSell)
    private TextView tv_monthSell;
    @Inject(R.id.equipmentNum)
    private TextView tv_equipmentNum;
    @Inject(click = true, value = R.id.go_needEquipment)
    private LinearLayout ll_go_needEquipment;
    @Inject(R.id.ad)
    private TextView tv_ad;
    @Inject(R.id.introduce)
    private WebView wv_introduce;
    @Inject(R.id.default_head)
    private ImageView iv_default_head;

    //播放模块
    @Inject(R.id.playVideo_container)
    private LinearLayout ll_playVideo_container;//播放全体父布局
    @Inject(R.id.jc_video)
    private JCVideoPlayerStandard jcVideoPlayerStandard;//播放视频模块
    @Inject(R.id.jc_video_container)
    private RelativeLayout rl_jc_video_container;//播放视频父布局
    @Inject(R.id.video_container)
    private RelativeLayout rl_video_container;//不播放视频父布局
    @Inject(R.id.video)
    private JCVideoPlayerStandard jcVideoPlayer;
    @Inject(R.id.video_ad)
    private TextView tv_video_ad;
    @Inject(R.id.paper_container)
    private RelativeLayout rl_paper_container;//图片父布局
    private SensorManager sensorManager;
    /**
     * Registered in initVideo and unregistered in closeVideo and onDestroy, so every registration
     * has a matching release path.
     */
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
    @Inject(click = true, value = R.id.video_close)
    private ImageView iv_video_close;
    //提醒模块
    @Inject(R.id.remind_container)
    private LinearLayout ll_remind_container;
    @Inject(click = true, value = R.id.remind_close)
    private ImageView iv_remind_close;
    @Inject(R.id.remind_main_container)
    private LinearLayout ll_remind_main_container;
    @Inject(click = true, value = R.id.remind_main_close)
    private ImageView iv_remind_main_close;

    /**
     * Static store id that callers set before launching; it is used for the detail request, the
     * buy-icon choice, the auto-play flag key, and is forwarded to the next screens.
     */
    public static long id;
    /**
     * True only while the auto-play overlay is showing; onClick, onPause and onBackPressed all
     * branch on it.
     */
    private boolean isPlaying;
    /**
     * Lets the inline player's playing callback act only on its first call; it is never reset, so
     * the reminder can appear at most once from that path.
     */
    private boolean isFirst;
    private String contact;
    /**
     * Counts down the ticks left for the reminder; it is set to 3 on each start.
     */
    private int remindTime;
    private Timer remindTimer;
    private TimerTask remindTimerTask;
    /**
     * Read on the UI thread by each timer tick, so a tick that was already posted after
     * closeRemindTime hides the reminder instead of showing it.
     */
    private boolean isShowRemind = false;
    /**
     * Download record for this store's video, looked up in the detail callback; an empty file path
     * means no local copy exists.
     */
    private SQLDownLoadInfo sDownloadInfo;
    private String videoPath;

    @Override
    public void onClick(View v) {
        // Handled before the isPlaying guard, so the overlay can be closed while it plays;
        // closeVideo clears isPlaying, but video_close has no case in the switch below.
        if (v.getId() == R.id.video_close) {
            //关闭掉视频
            closeVideo();
        }
        //如果正在播放视频，防止下面点击操作
        if (!isPlaying) {
            switch (v.getId()) {
                //充值按钮
                case R.id.buy:
                    // These statics configure BuyMembershipActivity and must be set before the
                    // jump.
                    BuyMembershipActivity.isFromIndex = false;
                    BuyMembershipActivity.id = id;
                    jump2Activity(BuyMembershipActivity.class);
                    break;
                //客服
                case R.id.service:
                    // The chat is opened only when the detail response supplied a contact id;
                    // otherwise the tap does nothing.
                    if (!StringUtil.isEmpty(contact)) {
                        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Map<String, Object> obj) {
                                if (RongIM.getInstance() != null) {
                                    // Opens a private chat with the contact id as the target,
                                    // titled with the name returned by the chat-info request.
                                    RongIM.getInstance().startPrivateChat(ShopActivity.this, StringUtil.toString(contact), StringUtil.toString(obj.get("name")));
                                }
                            }

                            @Override
                            public void onError(int resultCode, Object message) {
                            }
                        });
                        mapRequest.requestNoLoad("systemApp/userChatInfo", "userId", contact);
                    }
                    break;
                //需要设备
                case R.id.go_needEquipment:
                    // Passes the store id through a static field before the jump.
                    NeedEquipmentActivity.storeId = id;
                    jump2Activity(NeedEquipmentActivity.class);
                    break;
                //关闭视频提醒
                case R.id.remind_main_close:
                    closeRemindTime();
                    break;
                //关闭视频提醒
                case R.id.remind_close:
                    closeRemindTime();
                    break;
            }
        }

    }

    @Override
    protected void init() {

        // Creates the shared list on first use; the entry added here is removed again in
        // onDestroy.
        if (ApplyActivityContainer.payClearAct == null) {
            ApplyActivityContainer.payClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.payClearAct.add(this);

        // A user whose own storeId equals this store gets the renewal button image; every other
        // user gets the buy button image.
        if (userInfo.storeId == id) {
            iv_buy.setImageResource(R.mipmap.btn_renewal_vip);
        } else {
            iv_buy.setImageResource(R.mipmap.btn_buy);
        }

        jcVideoPlayer.setmOnPlayingListener(new JCVideoPlayer.OnPlayingListener() {
            @Override
            public void getValue(boolean playing) {
                // Reads sDownloadInfo, which is assigned in the detail callback, so this path
                // relies on that callback having run before the inline player starts.
                if (!isFirst) {
                    //防止重复进入该方法
                    isFirst = true;
                    //正在播放且本地不存在该视频时显示提醒
                    if (playing && StringUtil.isEmpty(sDownloadInfo.getFilePath())) {
                        // true selects the main reminder container, which is tied to the inline
                        // player.
                        startRemindTime(true);
                    }
                }
            }
        });
        //设置背景高度
        LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) rl_video_container.getLayoutParams();
        // Width is the screen width and height is width / 1.778, close to 16:9; on a 1080 px
        // screen that gives 1080 / 1.778 = 607.4, cast to 607. The same params object is applied
        // to both video containers.
        vParams.width = NumberUtil.getScreenWidth((Activity) mContext);
        vParams.height = (int) (NumberUtil.getScreenWidth(this) / 1.778);
        rl_video_container.setLayoutParams(vParams);
        rl_jc_video_container.setLayoutParams(vParams);
        //获取该店详情
        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> obj) {
                // Stored for the customer-service click, which only opens a chat when this value
                // is non-empty.
                contact = StringUtil.toString(obj.get("contact"));
                baseTitleView.getTextViewTitle().setText(StringUtil.toString(obj.get("name")));
                tv_name.setText(StringUtil.toString(obj.get("name")));
                //轮播图实体
                String banner = StringUtil.toString(obj.get("banner"));
                //判断是否有图片
                if (StringUtil.isEmpty(banner)) {
                    //没有图片
                    rl_paper_container.setVisibility(View.GONE);
                } else {
                    //有图片
                    rl_paper_container.setVisibility(View.VISIBLE);
                }
                //进行轮播图实例化
                initBanner(Arrays.asList(banner.split(",")));
                //设置图片
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("logo")))) {
                    // With a logo the loaded image replaces the default head; without one the
                    // default stays visible and the image view is hidden.
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("logo")), iv_head, ImageUtil.ImageType.ImageTypeSmall);
                    iv_default_head.setVisibility(View.GONE);
                    iv_head.setVisibility(View.VISIBLE);
                } else {
                    iv_default_head.setVisibility(View.VISIBLE);
                    iv_head.setVisibility(View.GONE);
                }
                // Each count goes through toLong and then back to text before display.
                tv_userNum.setText(StringUtil.toString(StringUtil.toLong(obj.get("userNum"))));
                tv_monthSell.setText(StringUtil.toString(StringUtil.toLong(obj.get("monthSell"))));
                tv_totalSell.setText(StringUtil.toString(StringUtil.toLong(obj.get("totalSell"))));
                tv_equipmentNum.setText(StringUtil.toString(StringUtil.toLong(obj.get("equipmentNum"))));
                tv_ad.setText(StringUtil.toString(obj.get("ad")));
                // JavaScript is enabled before the introduction HTML is loaded, using a null base
                // URL and a utf-8 text/html mime type.
                WebSettings webSettings = wv_introduce.getSettings();
                webSettings.setJavaScriptEnabled(true);
                wv_introduce.loadDataWithBaseURL(null, StringUtil.toString(obj.get("introduce")), "text/html", "utf-8", null);
                //视频
                videoPath = StringUtil.toString(obj.get("video"));
                //获取下载任务实体
                sDownloadInfo = app.manager.getSQLDownLoadInfo(mContext, FileUtil.getEncoderByMd5(videoPath));
                // The video area shows only when a video path came back; initVideo below still
                // runs in either case.
                if (StringUtil.isNotEmpty(videoPath)) {
                    rl_video_container.setVisibility(View.VISIBLE);
                } else {
                    rl_video_container.setVisibility(View.GONE);
                }
                // Passes the raw "video" value; initVideo looks the download record up again
                // itself rather than reusing sDownloadInfo.
                initVideo(StringUtil.toString(obj.get("videoCover")), StringUtil.toString(obj.get("video")), StringUtil.toString(obj.get("ad")));
            }

            @Override
            public void onError(int resultCode, Object message) {

            }
        });
        mapRequest.request("storeApp/detail", "id", id);
    }

    /**
     * 初始化视频，并进行播放
     *
     * @param videoCover 视频封面
     * @param video      视频地址
     * @param ad         视频标题
     */
    private void initVideo(String videoCover, String video, String ad) {
        //判断本地是否存在该视频
        SQLDownLoadInfo sqldownloadinfo = app.manager.getSQLDownLoadInfo(mContext, FileUtil.getEncoderByMd5(video));
        // Set to the local file path when the download record has one, otherwise to the remote
        // URL; both players are set up with the same source, and the thumbnail is taken from it.
        String videoUrl;
        //判断下载中是否有该视频
        if (StringUtil.isNotEmpty(sqldownloadinfo.getFilePath())) {
            videoUrl = sqldownloadinfo.getFilePath();
            jcVideoPlayerStandard.setUp(sqldownloadinfo.getFilePath(), 0, "");
            jcVideoPlayer.setUp(sqldownloadinfo.getFilePath(), 0, "");
        } else {
            videoUrl = video;
            jcVideoPlayerStandard.setUp(video, 0, "");
            jcVideoPlayer.setUp(video, 0, "");
        }
        // The frame is taken before the cover check, so it is computed even when a cover URL
        // exists and ends up unused.
        Bitmap thumbnail = ImageUtil.getVideoThumbnail(videoUrl, 1);
        // Chooses the poster image in this order: server cover, then the frame taken from the
        // video, then the bundled default image.
        if (StringUtil.isNotEmpty(videoCover)) {
            ImageUtil.simpleLoadImage(mContext, videoCover, jcVideoPlayerStandard.thumbImageView, ImageUtil.ImageType.ImageTypeNormal);
            ImageUtil.simpleLoadImage(mContext, videoCover, jcVideoPlayer.thumbImageView, ImageUtil.ImageType.ImageTypeNormal);
        } else if (thumbnail != null) {
            jcVideoPlayerStandard.thumbImageView.setImageBitmap(thumbnail);
            jcVideoPlayer.thumbImageView.setImageBitmap(thumbnail);
        } else {
            jcVideoPlayerStandard.thumbImageView.setImageResource(R.mipmap.ban_video_default);
            jcVideoPlayer.thumbImageView.setImageResource(R.mipmap.ban_video_default);
        }
        tv_video_ad.setText(StringUtil.toString(ad));

        JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());

        // Auto-fullscreen listens to the accelerometer at normal delay; each initVideo call
        // registers this listener afresh.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
        //加速度传感器
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(sensorEventListener,
                accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        //该门店视频尚未自动播放过时自动播放
        if (!userInfo.getBoolean("shopId" + StringUtil.toString(id)) && StringUtil.isNotEmpty(video)) {
            // The per-store flag is written before playback starts, so the overlay auto-plays only
            // on the first visit to each store id; the key is "shopId" followed by the id.
            userInfo.putBoolean("shopId" + StringUtil.toString(id), true);
            isPlaying = true;
            jcVideoPlayerStandard.startPlayLogic();
            ll_playVideo_container.setVisibility(View.VISIBLE);
            // false selects the overlay's reminder container; the reminder shows only when the
            // video must stream.
            if (StringUtil.isEmpty(sqldownloadinfo.getFilePath())) {
                //本地无缓存时显示提醒
                startRemindTime(false);
            }
        }
        //自动进行下载模块代码

        TaskInfo info = new TaskInfo();
        // The task id is the MD5 of the video string, the same key that is used to look the
        // download record up, so a later visit can find the file this task produces.
        info.setTaskID(FileUtil.getEncoderByMd5(StringUtil.toString(video)));
        info.setOnDownloading(true);
        // The extension is taken from the text after the last dot: "…/a.mp4" gives ".mp4". With no
        // dot, lastIndexOf returns -1 and substring(0) yields the whole string.
        app.manager.addTask(info.getTaskID(), StringUtil.toString(video), "." + video.substring(video.lastIndexOf(".") + 1));
        // Starts every queued task in the manager, not only the one just added.
        app.manager.startAllTask();
    }

    /**
     * 关闭视频模块
     */
    private void closeVideo() {
        // The reminder is closed first so its timer stops before the overlay is hidden.
        closeRemindTime();
        ll_playVideo_container.setVisibility(View.GONE);
        //关闭传感器监听
        if (sensorManager != null) {
            // The null check covers closing before initVideo has created the manager.
            sensorManager.unregisterListener(sensorEventListener);
        }
        //释放资源
        JCVideoPlayer.releaseAllVideos();
        // Clearing this re-enables the other buttons in onClick.
        isPlaying = false;
    }

    /**
     * 开始倒计时
     */
    private void startRemindTime(final boolean isMain) {
        // The flag is set before scheduling so the first tick, which runs at once, shows the
        // chosen container.
        isShowRemind = true;
        remindTime = 3;
        // Runs as a daemon Timer thread, so it cannot keep the process alive.
        remindTimer = new Timer(true);
        // With ticks at 0, 1000 and 2000 ms, remindTime goes 3 → 2 → 1 → 0; the third tick calls
        // closeRemindTime, so the reminder stays visible for about two seconds.
        remindTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run off the main thread, so every view change and the countdown
                // itself are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isMain picks the main container (from the inline player) over the
                        // overlay container.
                        if (isMain) {
                            if (isShowRemind) {
                                ll_remind_main_container.setVisibility(View.VISIBLE);
                            } else {
                                ll_remind_main_container.setVisibility(View.GONE);
                            }

                        } else {
                            if (isShowRemind) {
                                ll_remind_container.setVisibility(View.VISIBLE);
                            } else {
                                ll_remind_container.setVisibility(View.GONE);
                            }
                        }
                        remindTime--;
                        if (remindTime == 0) {
                            closeRemindTime();
                        }
                    }
                });
            }
        };
        // No initial delay and a one-second period; the task stops only through closeRemindTime.
        remindTimer.schedule(remindTimerTask, 0, 1000);
    }

    /**
     * 关闭提醒倒计时
     */
    private void closeRemindTime() {
        // Cancels both the timer and the task and nulls them, so repeated calls and the null
        // checks stay harmless; both reminder containers are hidden whichever one was shown.
        isShowRemind = false;
        if (remindTimer != null) {
            remindTimer.cancel();
            remindTimer = null;
        }
        if (remindTimerTask != null) {
            remindTimerTask.cancel();
            remindTimerTask = null;
        }
        ll_remind_main_container.setVisibility(View.GONE);
        ll_remind_container.setVisibility(View.GONE);
    }

    /**
     * 初始化轮播图数据
     */
    private void initBanner(List<String> images) {
        // bannerDatas is reused across calls and refilled from picDatas, which is recreated here.
        if (bannerDatas == null)
            bannerDatas = new ArrayList<>();
        picDatas = new ArrayList<>();
        RelativeLayout.LayoutParams vpParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pager height is screenWidth / 1.778, while each page image below uses / 1.875; on a 1080
        // px screen that is 607 px against 576 px.
        vpParam.height = (int) (screenWidth / 1.778);
        //设置容器尺寸
        viewPager.setLayoutParams(vpParam);
        for (String image : images) {
            Map<String, Object> img = new HashMap<>();
            img.put("pic", image);
            picDatas.add(img);
        }
        bannerDatas.clear();
        bannerDatas.addAll(picDatas);
        //停止轮询
        isRunning = false;
        // Removes any pending advance so that a rebuild does not leave two auto-scroll loops
        // running.
        handler.removeMessages(0);
        if (imageViewList == null)
            imageViewList = new ArrayList<View>();
        imageViewList.clear();
        pointGroup.removeAllViews();
        //图片容器
        LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivParam.height = (int) (screenWidth / 1.875);
        //根据轮播图数量进行实例化
        if (bannerDatas.size() == 0) {
            // With no images there is a single default page and one dot; the handler and
            // onPageSelected both skip their work when the count is this small.
            ImageView item = new ImageView(mContext);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setLayoutParams(ivParam);
            item.setImageResource(R.mipmap.ban_default);
            imageViewList.add(item);

            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = NumberUtil.dip2px(this, 10);
            point.setLayoutParams(params);
            point.setBackgroundResource(R.mipmap.point);
            pointGroup.addView(point);
        } else {
            //增加第一张图片
            ImageView itemFirst = new ImageView(mContext);
            itemFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemFirst.setLayoutParams(ivParam);
            // The leading page is a copy of the last image, so swiping left from the first real
            // page looks continuous.
            Map<String, Object> firstTemp = bannerDatas.get(bannerDatas.size() - 1);
            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(firstTemp.get("pic")), itemFirst, ImageUtil.ImageType.ImageTypeNormal);
            itemFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every page, copies included, opens the viewer at lastPosition rather than at
                    // its own index.
                    showPic(picDatas, lastPosition);
                }
            });
            imageViewList.add(itemFirst);
            int i = 0;
            for (Map<String, Object> obj : bannerDatas) {
                ImageView item = new ImageView(mContext);
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.setLayoutParams(ivParam);
                ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("pic")), item, ImageUtil.ImageType.ImageTypeNormal);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPic(picDatas, lastPosition);
                    }
                });
                imageViewList.add(item);
                ImageView point = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NumberUtil.dip2px(this, 5),
                        NumberUtil.dip2px(this, 5));
                params.rightMargin = NumberUtil.dip2px(this, 10);
                point.setLayoutParams(params);
                // Only the first dot starts highlighted, matching the initial pager position 1;
                // with three images there are three dots and five pages.
                if (i == 0) {
                    point.setBackgroundResource(R.mipmap.point);
                } else {
                    point.setBackgroundResource(R.mipmap.point_gray);
                }
                pointGroup.addView(point);
                i++;
            }
            //增加最后一张图片
            ImageView itemLast = new ImageView(mContext);
            itemLast.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemLast.setLayoutParams(ivParam);
            // The trailing page is a copy of the first image and mirrors the leading copy.
            Map<String, Object> lastTemp = bannerDatas.get(0);
            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(lastTemp.get("pic")), itemLast, ImageUtil.ImageType.ImageTypeNormal);
            itemLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPic(picDatas, lastPosition);
                }
            });
            imageViewList.add(itemLast);
        }
        // A new adapter is built on each call because the page list has been rebuilt; the pager
        // starts on position 1, the first real page.
        myPagerAdapter = new MyPagerAdapter();
        //viewPager设置适配器
        viewPager.setAdapter(myPagerAdapter);
        //viewPager设置监听
        viewPager.setOnPageChangeListener(myPagerAdapter);
        //viewPager默认显示第一页
        viewPager.setCurrentItem(1);
        //开启轮询标记
        isRunning = true;
        //开启轮播效果
        handler.sendEmptyMessageDelayed(0, 5000);
    }


    /**
     * @param data 数据集合
     * @param now  查看图片的position
     */
    private void showPic(List<Map<String, Object>> data, int now) {
        // Tells the viewer which map key holds each URL; these statics must be set before the
        // activity starts.
        ShowImageActivity.picUrl = "pic";
        ShowImageActivity.datas = data;
        Intent intent = new Intent(app, ShowImageActivity.class);
        intent.putExtra("now", now);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
        //停止轮询
        isRunning = false;
        handler.removeMessages(0);
        //关闭传感器监听
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        // Removes the entry added in init, so the shared list does not keep a reference to the
        // destroyed activity.
        ApplyActivityContainer.payClearAct.remove(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-playback first lets the player handle back, then closes the
        // overlay, so the sensor and the reminder are released as well.
        if (isPlaying) {
            JCVideoPlayer.backPress();
            closeVideo();
        }

    }

    /**
     * 重写返回按钮事件，当为全屏的时候，不退出
     */
    @Override
    public void onBackPressed() {
        // backPress returning true means the player handled the key; otherwise back closes the
        // overlay if it is playing, and only then leaves the screen.
        if (!JCVideoPlayer.backPress()) {
            if (isPlaying) {
                closeVideo();
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * 轮播图适配器
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages come straight from imageViewList, and the view itself is the key object, which
            // isViewFromObject compares by identity.
            container.addView(imageViewList.get(position));
            return imageViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Skips the lone default page; with images there are always at least three pages.
            if (imageViewList.size() > 1) {
                //观察小圆点的状态
                if (position < 1) {
                    // Position 0 is the copy of the last image: the last dot is lit and the pager
                    // jumps without animation to position n, the real last page.
                    pointGroup.getChildAt(bannerDatas.size() - 1).setBackgroundResource(R.mipmap.point);
                    pointGroup.getChildAt(0).setBackgroundResource(R.mipmap.point_gray);
                    viewPager.setCurrentItem(bannerDatas.size(), false);
                } else if (position > bannerDatas.size()) {
                    // Position n + 1 is the copy of the first image: the first dot is lit and the
                    // pager jumps to 1; each jump fires this callback again for the real page.
                    pointGroup.getChildAt(0).setBackgroundResource(R.mipmap.point);
                    pointGroup.getChildAt(bannerDatas.size() - 1).setBackgroundResource(R.mipmap.point_gray);
                    viewPager.setCurrentItem(1, false);
                } else {
                    // A real position p lights dot p - 1 and greys the previous dot; with n = 3,
                    // moving from 2 to 3 lights dot 2 and greys dot 1.
                    pointGroup.getChildAt(position - 1).setBackgroundResource(R.mipmap.point);
                    if (lastPosition > 0 && lastPosition != position) {
                        pointGroup.getChildAt(lastPosition - 1).setBackgroundResource(R.mipmap.point_gray);
                    }
                    lastPosition = position;
                }
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The adapter must already exist; it is created in initBanner before the first message
            // is sent.
            int count = myPagerAdapter.getCount();
            if (count > 2) {
                int index = viewPager.getCurrentItem();
                // Steps through the real pages cyclically. With n = 3 (count 5): 1 → 2, 2 → 3, 3 →
                // 3 % 3 + 1 = 1. With one image (count 3) the result is always 1.
                index = (index % (count - 2)) + 1;
                viewPager.setCurrentItem(index, true);
            }
            // Reschedules itself every 5000 ms for as long as isRunning stays true.
            if (isRunning) {
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };
}
