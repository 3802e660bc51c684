/*
 * Runs one timed exercise loop for a training item: a start/pause button drives a centisecond
 * clock, and a panel shows the item's demo video, GIF or picture. init restores any time stored
 * under "loopsId"+id, draws it and fetches the item, whose details feed initVideo. Ticks of a 10
 * ms Timer advance cnt on the UI thread and colour the display once the target in num and numUnit
 * is reached. Leaving before the target sends the seconds counted so far via end(false). Finishing
 * sends completeOneLoop, then end(true), which clears the stored time. The activity finishes only
 * after the server accepts the report.
 */
package cn.tallatra.qsjs.activity.train;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.GifView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.download.dbcontrol.bean.SQLDownLoadInfo;
import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;
import cn.tallatra.frame.util.jcvideoplayerlib.MyJCBuriedPointStandard;
import cn.tallatra.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.SoundUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Inject(R.layout.a_single_train)
public class SingleTrainActivity extends ClickActivity {
    /**
     * Item id sent with every request and part of the storage key; this class reads id, num and
     * numUnit but never assigns them.
     */
    public static long id;
    /**
     * Target amount, counted in seconds when numUnit is 2 and in minutes when it is 3; any other
     * unit never reaches the target colour or the finished state.
     */
    public static int num;
    public static int numUnit;

    @Inject(R.id.name)
    private TextView tv_name;
    @Inject(R.id.num)
    private TextView tv_num;
    @Inject(R.id.unit)
    private TextView tv_unit;
    @Inject(R.id.minute)
    private TextView tv_minute;
    @Inject(R.id.second)
    private TextView tv_second;
    @Inject(R.id.minuteSign)
    private TextView tv_minuteSign;
    @Inject(R.id.gif_view)
    private GifView gif_view;
    @Inject(R.id.note)
    private TextView tv_note;
    @Inject(click = true, value = R.id.nav_left)
    private LinearLayout ll_nav_left;
    @Inject(click = true, value = R.id.btn)
    private ImageView iv_btn;
    @Inject(click = true, value = R.id.action_container)
    private LinearLayout ll_action_container;
    @Inject(R.id.video_pic)
    private ImageView iv_video_pic;
    @Inject(R.id.video_name)
    private TextView tv_video_name;
    @Inject(R.id.video_ad)
    private TextView tv_video_ad;
    @Inject(R.id.time_container)
    private LinearLayout ll_time_container;
    @Inject(R.id.jc_video)
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    @Inject(R.id.playVideo_container)
    private LinearLayout ll_playVideo_container;
    @Inject(R.id.videoPic)
    private ImageView iv_videoPic;
    @Inject(click = true, value = R.id.video_close)
    private ImageView iv_video_close;
    @Inject(R.id.main_container)
    private RelativeLayout rl_main_container;
    @Inject(R.id.remind_container)
    private LinearLayout ll_remind_container;
    @Inject(click = true, value = R.id.remind_close)
    private ImageView iv_remind_close;

    /**
     * True from opening the video panel until closeVideo; while set, onClick ignores every button
     * except video_close.
     */
    private boolean isPlaying;
    /**
     * Whether the clock is counting; the btn handler toggles it and onStop clears it.
     */
    private boolean isStartedClock;
    private Timer timer;
    /**
     * Elapsed time in hundredths of a second, since each 10 ms tick adds one.
     */
    private long cnt;
    private TimerTask timerTask;

    private String videoPath;


    private SensorManager sensorManager;
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
    /**
     * Set by the tick once the target is reached; it turns leaving or pausing into completing the
     * loop instead of just reporting time.
     */
    private boolean isShowFinish;
    private boolean isStartTime;
    private int remindTime;
    private Timer remindTimer;
    private TimerTask remindTimerTask;
    /**
     * Read by each reminder tick to choose between showing and hiding the reminder box;
     * closeRemindTime clears it.
     */
    private boolean isShowRemind;
    private PowerManager.WakeLock mWakeLock;
    private boolean isWakeLock;
    /**
     * Set by onStop when the app left the foreground, so onResume redraws the paused time.
     */
    private boolean isBackground;


    @Override
    public void onClick(View v) {
        // Handled before the isPlaying guard so the close button still works while the video panel
        // is open.
        if (v.getId() == R.id.video_close) {
            closeVideo();
        }

        if (isPlaying) {
            return;
        }
        switch (v.getId()) {
            case R.id.nav_left:
                // After the target, leaving asks for confirmation and then completes the loop;
                // before it, leaving only reports the time so far.
                if (isShowFinish) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("您已完成，退出后将会完成该训练。是否继续？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    doCycle();
                                }
                            })
                            .show();
                } else {
                    end(false);
                }
                break;
            case R.id.action_container:
                // The reminder appears only when the video has no downloaded local copy, that is,
                // when it will be streamed.
                if (StringUtil.isNotEmpty(videoPath)) {
                    jcVideoPlayerStandard.startPlayLogic();
                    ll_playVideo_container.setVisibility(View.VISIBLE);
                    SQLDownLoadInfo sqldownloadinfo = app.manager.getSQLDownLoadInfo(mContext, FileUtil.getEncoderByMd5(videoPath));
                    if (StringUtil.isEmpty(sqldownloadinfo.getFilePath())) {
                        startRemindTime();
                    }
                } else {
                    ll_playVideo_container.setVisibility(View.VISIBLE);
                }
                // Set even when there is no video path, so the panel must be closed through
                // closeVideo before other buttons respond again.
                isPlaying = true;
                break;
            case R.id.remind_close:
                closeRemindTime();
                break;
            case R.id.btn:
                // The first press only reveals the time display; later presses toggle between
                // counting and pausing.
                if (!isStartTime) {
                    isStartTime = true;
                    ll_time_container.setVisibility(View.VISIBLE);
                }
                if (!isStartedClock) {
                    isStartedClock = true;
                    startClock();
                } else {
                    isStartedClock = false;
                    pauseClock();
                    // Pausing after the target completes the loop; otherwise the button shows
                    // "continue" and cnt keeps its value for the next start.
                    if (isShowFinish) {
                        doCycle();
                    } else {
                        iv_btn.setImageResource(R.mipmap.btn_continue);
                    }
                }
                break;
        }
    }


    @Override
    protected void init() {
        String key = "loopsId" + StringUtil.toString(id);
        // Restores time left from an earlier visit; 0 means a fresh start.
        cnt = userInfo.getLong(key);
        if (cnt > 0) {
            iv_btn.setImageResource(R.mipmap.btn_continue);
            ll_time_container.setVisibility(View.VISIBLE);

            // getStringTime returns "mm:ss:cc", shown as minutes plus "ss.cc"; e.g. cnt 6543 gives
            // minutes "01" and seconds "05.43".
            String[] times = getStringTime(cnt).split(":");
            tv_minute.setText(times[0]);
            tv_second.setText(times[1] + "." + times[2]);
            // Minutes are drawn in #2b2b2b once at least one has passed, and in #aeaeae while
            // still zero.
            if (StringUtil.toInt(times[0]) > 0) {
                tv_minute.setTextColor(Color.parseColor("#2b2b2b"));
                tv_minuteSign.setTextColor(Color.parseColor("#2b2b2b"));
            } else {
                tv_minute.setTextColor(Color.parseColor("#aeaeae"));
                tv_minuteSign.setTextColor(Color.parseColor("#aeaeae"));
            }
            tv_second.setTextColor(Color.parseColor("#2b2b2b"));

            // Target in hundredths: with numUnit 2 and num 30 the threshold is 3000; with numUnit
            // 3 and num 2 it is 12000.
            if (numUnit == 2) {
                if (cnt >= num * 100) {
                    tv_minute.setTextColor(Color.parseColor("#f4b627"));
                    tv_minuteSign.setTextColor(Color.parseColor("#f4b627"));
                    tv_second.setTextColor(Color.parseColor("#f4b627"));
                }
            } else if (numUnit == 3) {
                if (cnt >= num * 60 * 100) {
                    tv_minute.setTextColor(Color.parseColor("#f4b627"));
                    tv_minuteSign.setTextColor(Color.parseColor("#f4b627"));
                    tv_second.setTextColor(Color.parseColor("#f4b627"));
                }
            }
        }


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) jcVideoPlayerStandard.getLayoutParams();
        // Height is width divided by 1.778, about a 16:9 frame; a 1080-pixel-wide screen gives
        // 607.
        params.height = (int) (screenWidth / 1.778);
        jcVideoPlayerStandard.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsG = (RelativeLayout.LayoutParams) gif_view.getLayoutParams();
        paramsG.height = (int) (screenWidth / 1.778);
        gif_view.setLayoutParams(paramsG);

        tv_num.setText(StringUtil.toString(num));
        // A daemon timer, so it does not keep the process alive; startClock schedules on it and
        // end cancels it.
        timer = new Timer(true);

        if (numUnit == 2) {
            tv_unit.setText("秒");
        } else if (numUnit == 3) {
            tv_unit.setText("分钟");
        }

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repaints the same way init does, since the clock was paused while the app was hidden.
        if (isBackground) {
            isBackground = false;
            if (cnt > 0) {
                iv_btn.setImageResource(R.mipmap.btn_continue);
                ll_time_container.setVisibility(View.VISIBLE);

                String[] times = getStringTime(cnt).split(":");
                tv_minute.setText(times[0]);
                tv_second.setText(times[1] + "." + times[2]);
                if (StringUtil.toInt(times[0]) > 0) {
                    tv_minute.setTextColor(Color.parseColor("#2b2b2b"));
                    tv_minuteSign.setTextColor(Color.parseColor("#2b2b2b"));
                } else {
                    tv_minute.setTextColor(Color.parseColor("#aeaeae"));
                    tv_minuteSign.setTextColor(Color.parseColor("#aeaeae"));
                }
                tv_second.setTextColor(Color.parseColor("#2b2b2b"));

                if (numUnit == 2) {
                    if (cnt >= num * 100) {
                        tv_minute.setTextColor(Color.parseColor("#f4b627"));
                        tv_minuteSign.setTextColor(Color.parseColor("#f4b627"));
                        tv_second.setTextColor(Color.parseColor("#f4b627"));
                    }
                } else if (numUnit == 3) {
                    if (cnt >= num * 60 * 100) {
                        tv_minute.setTextColor(Color.parseColor("#f4b627"));
                        tv_minuteSign.setTextColor(Color.parseColor("#f4b627"));
                        tv_second.setTextColor(Color.parseColor("#f4b627"));
                    }
                }
            }
        }

        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Bright-screen wake lock, keeping the display on while the screen is visible.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        }
        rl_main_container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // isWakeLock pairs each acquire here with exactly one release in onPause, so repeated
        // resumes do not stack acquisitions.
        if (mWakeLock != null && !isWakeLock) {
            mWakeLock.acquire();
            isWakeLock = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaves the player's fullscreen mode first, then tears the panel down.
        if (isPlaying) {
            JCVideoPlayer.backPress();
            closeVideo();
        }
        if (mWakeLock != null && isWakeLock) {
            mWakeLock.release();
            isWakeLock = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only when the whole app is no longer foreground, not when this screen is merely
        // covered by another of the app's screens.
        if (isBackground()) {
            isBackground = true;
            isStartedClock = false;
            pauseClock();
            iv_btn.setImageResource(R.mipmap.btn_continue);
        }
    }

    /**
     * Finds this app's own process among running processes and reports whether its importance is
     * anything other than foreground; if the process is not listed it reports false.
     */
    public boolean isBackground() {
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(mContext.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
        // The accelerometer listener from initVideo is still registered when the player was never
        // opened, and the clock and reminder timers still run when no report has ended the screen.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        closeRemindTime();
    }

    @Override
    public void onBackPressed() {
        // Only acts when the video player did not consume the back press itself.
        if (!JCVideoPlayer.backPress()) {
            if (isPlaying) {
                closeVideo();
            } else if (isShowFinish) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("温馨提示")
                        .setContentText("您已完成，退出后将会完成该训练。是否继续？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                doCycle();
                            }
                        })
                        .show();
            } else {
                end(false);
            }
        }
    }


    /**
     * finishFlag true clears the stored time after success, so the next visit starts at zero;
     * false keeps it so the next visit resumes. Either way the screen finishes only once the
     * report succeeds.
     */
    public void end(final boolean finishFlag) {
        final String key = "loopsId" + StringUtil.toString(id);
        final long reported = userInfo.getLong(key);
        SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                if (finishFlag) {
                    userInfo.putLong(key, 0);
                    userInfo.save();
                }
                // The clock timer is cancelled here, after a successful report, just before the
                // activity finishes (and in onDestroy when the screen goes without one).
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                finish();
            }

            @Override
            public void onError(int code, Object message) {
                // The time was not counted: the next report sends it again.
                userInfo.putLong(key, reported);
            }
        });
        // Reports only the whole seconds added since the last stored value, then stores cnt right
        // away, before any reply (a failed report puts the old value back). For example, stored
        // 3000 and cnt 9500 send length 65. Any fraction of a second in each report is dropped.
        simpleRequest.requestNoLoad("trainApp/updateTime", "length", (cnt - userInfo.getLong(key)) / 100, "id", id);
        userInfo.putLong(key, cnt);
    }

    private void loadData() {
        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> obj) {
                // Uses only the first entry of the reply's "actions" list and its nested "action"
                // map; a failed request leaves the screen without name, note or video.
                Map<String, Object> action = (Map<String, Object>) ((List<Map<String, Object>>) obj.get("actions")).get(0).get("action");
                tv_name.setText(StringUtil.toString(action.get("name")));
                tv_note.setText(StringUtil.toString(action.get("note")));
                videoPath = StringUtil.toString(action.get("path"));
                initVideo(StringUtil.toString(action.get("name")), StringUtil.toString(action.get("pic")), StringUtil.toString(action.get("path")), StringUtil.toString(action.get("note")), StringUtil.toString(action.get("md5")));
            }

            @Override
            public void onError(int code, Object message) {

            }
        });
        mapRequest.requestNoLoad("trainApp/loop", "id", id);
    }

    /**
     * Tells the server the loop is complete, then reports the remaining time with end(true); on
     * failure nothing happens and the screen stays open.
     */
    private void doCycle() {
        SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                end(true);
            }

            @Override
            public void onError(int code, Object message) {

            }
        });
        simpleRequest.request("trainApp/completeOneLoop", "id", id);
    }


    /**
     * With no video, the cover is shown as a GIF or a still picture, or hidden when empty; with a
     * video, the player is set up and the accelerometer listener is registered.
     */
    private void initVideo(String name, String videoCover, String video, String ad, String md5) {
        tv_video_name.setText(StringUtil.toString(name));
        tv_video_ad.setText(StringUtil.toString(ad));

        if (StringUtil.isEmpty(video)) {
            jcVideoPlayerStandard.setVisibility(View.GONE);
            if (StringUtil.isEmpty(videoCover)) {
                iv_video_pic.setVisibility(View.GONE);
                gif_view.setVisibility(View.GONE);
            } else {
                // The extension after the last dot decides the viewer; e.g. "a/b.GIF" yields
                // "GIF", which lowercases to "gif".
                String suffix = videoCover.substring(videoCover.lastIndexOf(".") + 1);
                if (suffix.toLowerCase().endsWith("gif")) {
                    iv_video_pic.setVisibility(View.GONE);
                    // GIF covers are fetched by prepending a fixed host to the cover path, while
                    // still pictures pass the path to ImageUtil unchanged.
                    gif_view.readGifFromNet("https://train-app.example/" + videoCover);
                    gif_view.setVisibility(View.VISIBLE);
                } else {
                    gif_view.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_video_pic.getLayoutParams();
                    params.height = (int) (screenWidth / 1.778);
                    iv_video_pic.setLayoutParams(params);
                    ImageUtil.simpleLoadImage(mContext, videoCover, iv_video_pic, ImageUtil.ImageType.ImageTypeNormal);
                    iv_video_pic.setVisibility(View.VISIBLE);
                }
            }
        } else {
            jcVideoPlayerStandard.setVisibility(View.VISIBLE);
            String videoUrl;
            //已下载到本地的视频优先播放本地文件
            SQLDownLoadInfo sqldownloadinfo = app.manager.getSQLDownLoadInfo(mContext, FileUtil.getEncoderByMd5(video));
            if (StringUtil.isNotEmpty(sqldownloadinfo.getFilePath())) {
                videoUrl = sqldownloadinfo.getFilePath();
                jcVideoPlayerStandard.setUp(sqldownloadinfo.getFilePath(), 0, "");
            } else {
                videoUrl = video;
                jcVideoPlayerStandard.setUp(video, 0, "");
            }


            // Thumbnail order: a frame taken from the video itself, then the cover image, then a
            // built-in default.
            Bitmap thumbnail = ImageUtil.getVideoThumbnail(videoUrl, 1);
            if (thumbnail != null) {
                jcVideoPlayerStandard.thumbImageView.setImageBitmap(thumbnail);
            } else {
                if (StringUtil.isNotEmpty(videoCover)) {
                    ImageUtil.simpleLoadImage(mContext, videoCover, jcVideoPlayerStandard.thumbImageView, ImageUtil.ImageType.ImageTypeNormal);
                } else {
                    jcVideoPlayerStandard.thumbImageView.setImageResource(R.mipmap.ban_video_default);
                }
            }
            JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());


            //重力感应自动全屏
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registered here only when a video exists; closeVideo and onDestroy unregister it.
            sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private void closeVideo() {
        // When the panel was opened but nothing is playing, only the container is hidden.
        if (isPlaying) {
            closeRemindTime();
            ll_playVideo_container.setVisibility(View.GONE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
            JCVideoPlayer.releaseAllVideos();
            isPlaying = false;
        } else {
            ll_playVideo_container.setVisibility(View.GONE);
        }
    }

    private void startRemindTime() {
        isShowRemind = true;
        // Three ticks one second apart, the first at once: remindTime goes 3, 2, 1, 0 at 0, 1 and
        // 2 seconds, so the box shows for about two seconds before closing.
        remindTime = 3;
        remindTimer = new Timer(true);
        remindTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks run on a timer thread, so the view change and the remindTime update are
                // posted to the UI thread, keeping remindTime on one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowRemind) {
                            ll_remind_container.setVisibility(View.VISIBLE);
                        } else {
                            ll_remind_container.setVisibility(View.GONE);
                        }
                        remindTime--;
                        if (remindTime == 0) {
                            closeRemindTime();
                        }
                    }
                });
            }
        };
        remindTimer.schedule(remindTimerTask, 0, 1000);
    }

    /**
     * Can be called when no reminder is running: the null checks skip cancelling and the box is
     * simply hidden.
     */
    private void closeRemindTime() {
        isShowRemind = false;
        if (remindTimer != null) {
            remindTimer.cancel();
            remindTimer = null;
        }
        if (remindTimerTask != null) {
            remindTimerTask.cancel();
            remindTimerTask = null;
        }
        ll_remind_container.setVisibility(View.GONE);
    }

    private void startClock() {
        // Prepares the sound that plays once when the target is first reached.
        SoundUtil.getInstance().initMotion(mContext);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Shows cnt before incrementing it, while the target test below uses the
                        // incremented value.
                        String[] times = getStringTime(cnt++).split(":");
                        tv_minute.setText(times[0]);
                        if (StringUtil.toInt(times[0]) > 0) {
                            tv_minute.setTextColor(Color.parseColor("#2b2b2b"));
                            tv_minuteSign.setTextColor(Color.parseColor("#2b2b2b"));
                        } else {
                            tv_minute.setTextColor(Color.parseColor("#aeaeae"));
                            tv_minuteSign.setTextColor(Color.parseColor("#aeaeae"));
                        }
                        tv_second.setTextColor(Color.parseColor("#2b2b2b"));
                        tv_second.setText(times[1] + "." + times[2]);

                        // A tick already queued when the clock was paused still updates the time
                        // but skips the button and finished-state changes.
                        if (isStartedClock) {
                            if (numUnit == 2) {
                                // cnt / 100 is whole seconds, so with num 30 the target is met
                                // once cnt reaches 3000.
                                if (cnt / 100 >= num) {
                                    tv_minute.setTextColor(Color.parseColor("#f4b627"));
                                    tv_minuteSign.setTextColor(Color.parseColor("#f4b627"));
                                    tv_second.setTextColor(Color.parseColor("#f4b627"));
                                    iv_btn.setImageResource(R.mipmap.btn_over);
                                    // isShowFinish makes the sound play only on the first tick
                                    // past the target, not on every later tick.
                                    if (!isShowFinish){
                                        isShowFinish = true;
                                        SoundUtil.getInstance().startPlay(false);
                                    }
                                } else {
                                    isShowFinish = false;
                                    iv_btn.setImageResource(R.mipmap.btn_pause);
                                }
                            } else if (numUnit == 3) {
                                if (cnt / 100 >= num * 60) {
                                    tv_minute.setTextColor(Color.parseColor("#f4b627"));
                                    tv_minuteSign.setTextColor(Color.parseColor("#f4b627"));
                                    tv_second.setTextColor(Color.parseColor("#f4b627"));
                                    iv_btn.setImageResource(R.mipmap.btn_over);
                                    if (!isShowFinish){
                                        isShowFinish = true;
                                        SoundUtil.getInstance().startPlay(false);
                                    }
                                } else {
                                    isShowFinish = false;
                                    iv_btn.setImageResource(R.mipmap.btn_pause);
                                }
                            }
                        }

                    }
                });
            }
        };
        // Runs every 10 ms from now on, and a delayed tick fires in a burst to catch up, so cnt
        // tracks wall time in hundredths.
        timer.scheduleAtFixedRate(timerTask, 0, 10);
    }


    private String getStringTime(long cnt) {
        // For cnt 6543: 65 whole seconds give 1 minute and 5 seconds, with 43 hundredths left,
        // formatted as "01:05:43".
        long min = cnt / 100 / 60;
        long second = cnt / 100 % 60;
        long ms = cnt % 100;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", min, second, ms);
    }

    /**
     * Cancelling only the task stops counting and keeps the timer usable for the next startClock.
     * cnt keeps its value.
     */
    private void pauseClock() {
        // Pausing before startClock has ever run does nothing.
        if (timerTask == null) {
            return;
        }
        if (!timerTask.cancel()) {
            timerTask.cancel();
        }
    }
}
