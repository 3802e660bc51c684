/*
 * Shows one training loop: a header with the warm-up entry and the group rest time, a list of
 * actions with their counts and rest times, and a start button that opens
 * GroupTrainStartedActivity for the same static id. onResume builds the header and adapter once,
 * then reloads the loop from "trainApp/loop" on every resume, and the success callback fills the
 * header, the warm-up fields and the adapter. Tapping a video icon calls initVideo, which opens an
 * overlay with a gif, a still picture or a video player; while isPlaying is true the other clicks
 * are ignored. A bright-screen wake lock is held from onResume to onPause, and streamed videos
 * show a short reminder.
 */
package cn.tallatra.qsjs.activity.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.GifView;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.download.dbcontrol.bean.SQLDownLoadInfo;
import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;
import cn.tallatra.frame.util.jcvideoplayerlib.MyJCBuriedPointStandard;
import cn.tallatra.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Inject(value = R.layout.a_group_train, back = true)
public class GroupTrainActivity extends ClickActivity {

	/**
	 * Assigned nowhere in this class; it is the id sent in loadData, part of the saved-progress
	 * key in onResume, and is copied to GroupTrainStartedActivity.id on start.
	 */
	public static long id;
	/**
	 * Passed to the adapter at construction, then reassigned in loadData to the response's
	 * "actions" list; rows reach the adapter through getDatas().clear() and addAll, not through
	 * this field.
	 */
	private List<Map<String, Object>> datas;
	@Inject(R.id.title)
	private TextView tv_title;
	@Inject(R.id.list_view)
	private SwipeMenuListView listView;
	private LinearLayout ll_warm_container;
	private TextView tv_name;
	private TextView tv_seconds;
	private LinearLayout ll_group_restTime_container;
	private TextView tv_group_restTime;
	@Inject(click = true, value = R.id.start)
	private TextView start;
	private WhawkScrollAdapter mAdapter;
	private ImageView iv_video;
	@Inject(R.id.startView)
	private View v_startView;
	@Inject(click = true, value = R.id.guide1)
	private ImageView iv_guide1;
	@Inject(click = true, value = R.id.guide2)
	private ImageView iv_guide2;
	/**
	 * Together with isFirstBottom, decides when the start view is hidden again after the list was
	 * scrolled to its last row; see the trace in init.
	 */
	private boolean isBottom;
	private boolean isFirstBottom;
	private View inflate;
	/**
	 * Set once the header and adapter are built, so later resumes only reload data.
	 */
	private boolean isFirst;
	/**
	 * True from initVideo until closeVideo; onClick ignores every button but video_close while it
	 * is set.
	 */
	private boolean isPlaying;
	@Inject(R.id.playVideo_container)
	private LinearLayout ll_playVideo_container;
	@Inject(click = true, value = R.id.video_close)
	private ImageView iv_video_close;
	@Inject(R.id.video_name)
	private TextView tv_video_name;
	@Inject(R.id.video_ad)
	private TextView tv_video_ad;
	@Inject(R.id.jc_video)
	private JCVideoPlayerStandard jcVideoPlayerStandard;
	@Inject(R.id.video_pic)
	private ImageView iv_video_pic;

	/**
	 * The warm-up fields are filled by loadData and passed to initVideo when the header's video
	 * icon is tapped.
	 */
	private String warmName;

	private String warmPic;

	private String warmPath;

	private String warmNote;
	@Inject(R.id.gif_view)
	private GifView gif_view;
	private String md5;
	@Inject(R.id.remind_container)
	private LinearLayout ll_remind_container;
	private boolean isShowRemind;
	private Timer remindTimer;
	/**
	 * Countdown for the reminder banner, started at 3 and lowered once per timer tick.
	 */
	private int remindTime;
	private TimerTask remindTimerTask;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Tracks whether mWakeLock is held, so each acquire in onResume is matched by one release in
	 * onPause.
	 */
	private boolean isWakeLock;
	@Inject(R.id.main_container)
	private RelativeLayout rl_main_container;
	@Inject(click = true, value = R.id.remind_close)
	private ImageView iv_remind_close;
	/**
	 * No-data placeholder added beside listView; kept so it can be removed when data arrives or
	 * before a new one is added.
	 */
	private ImageView imageView;
	private SensorManager sensorManager;
	private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
	/**
	 * Set on the first video that reaches the player branch; only then do onResume and onPause
	 * register and unregister the sensor listener.
	 */
	private boolean isSettingPlayer;

	@Override
	public void onClick(View v) {
		// 先处理必须关闭的View：
		if (v.getId() == R.id.video_close) {
			// Handled before the isPlaying check, so the overlay can be closed while the other
			// buttons are blocked.
			closeVideo();
		}
		if (!isPlaying) {
			// 再处理禁止在播放视频中点击的View:
			switch (v.getId()) {
			case R.id.start:
				GroupTrainStartedActivity.id = id;
				jump2Activity(GroupTrainStartedActivity.class);
				break;
			case R.id.guide1:
				iv_guide1.setVisibility(View.GONE);
				// The flag is saved so onResume no longer shows this guide image.
				userInfo.isNoShowTrainGuide1 = true;
				userInfo.save();
				break;
			case R.id.guide2:
				iv_guide2.setVisibility(View.GONE);
				userInfo.isNoShowTrainGuide2 = true;
				userInfo.save();
				break;
			case R.id.video:
				initVideo(warmName, warmPic, warmPath, warmNote, md5);
				break;
			case R.id.remind_close:
				closeRemindTime();
				break;
			default:
				break;
			}
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		if (!userInfo.isNoShowTrainGuide1) {
			iv_guide1.setVisibility(View.VISIBLE);
		}
		if (!userInfo.isNoShowTrainGuide2) {
			iv_guide2.setVisibility(View.VISIBLE);
		}
		// Created once and kept across pauses; the screen stays on and bright while it is held.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager
					.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		}
		rl_main_container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		if (mWakeLock != null && !isWakeLock) {
			mWakeLock.acquire();
			isWakeLock = true;
		}
		// The auto-fullscreen listener, once a video has registered it, listens again on return.
		if (isSettingPlayer) {
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		start.setVisibility(View.VISIBLE);

		// For id 12 the key is "loopsId12"; a stored value above zero means progress exists, so
		// the button reads "continue training" instead of "start training".
		String key = "loopsId" + StringUtil.toString(id);
		if (userInfo.getLong(key) > 0 ) {
			start.setText("继续训练");
		} else {
			start.setText("开始训练");
		}
		if (!isFirst) {
			isFirst = true;
			datas = new ArrayList<Map<String, Object>>();
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			//头部动作组
			inflate = LayoutInflater.from(this).inflate(R.layout.h_group_train,
					null);
			ll_warm_container = (LinearLayout) inflate
					.findViewById(R.id.warm_container);
			tv_name = (TextView) inflate.findViewById(R.id.name);
			tv_seconds = (TextView) inflate.findViewById(R.id.seconds);

			ll_group_restTime_container = (LinearLayout) inflate
					.findViewById(R.id.group_restTime_container);
			tv_group_restTime = (TextView) inflate
					.findViewById(R.id.group_restTime);
			iv_video = (ImageView) inflate
					.findViewById(R.id.video);
			iv_video.setOnClickListener(this);
			mAdapter = new WhawkScrollAdapter(this,
					R.layout.ad_group_train, datas) {

				@Override
				protected void convert(BaseAdapterHelper helper,
						final Map<String, Object> item) {
					// The numbers arrive as generic objects and are converted to double; num and
					// restTime are later cut to whole numbers for display.
					double num = StringUtil.toDouble(item.get("num"));
					double unit = StringUtil.toDouble(item.get("unit"));
					double restTime = StringUtil.toDouble(item.get("restTime"));
					// Visibility is set in both branches so each row shows the rest row only from
					// its own item's value.
					if (restTime != 0) {
						helper.setVisible(R.id.restTime_container, true);
					}else{
						helper.setVisible(R.id.restTime_container, false);
					}
					String unitStr = "个";
					final Map<String, Object> action = (Map<String, Object>) item
							.get("action");
					helper.setText(R.id.name,
							StringUtil.toString(action.get("name")));

					// Unit codes 1, 2 and 3 select count, seconds and minutes; any other value
					// keeps the count suffix, so num 12 with unit 2 shows "12秒".
					if (unit == 1) {
						unitStr = "个";
					} else if (unit == 2) {
						unitStr = "秒";
					} else if (unit == 3) {
						unitStr = "分钟";
					}
					helper.setText(R.id.num,
							StringUtil.toString((long) num) + unitStr);
					// The listener captures this row's final action map, so each row opens the
					// overlay with its own name, picture, path, note and md5.
					helper.setOnClickListener(R.id.video,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									initVideo(StringUtil.toString(action
											.get("name")), StringUtil
											.toString(action.get("pic")),
											StringUtil.toString(action
													.get("path")), StringUtil
													.toString(action
															.get("note")),StringUtil
															.toString(action
																	.get("md5")));

								}
							});
					helper.setText(R.id.restTime, StringUtil.toString((long)restTime)+"秒");
				}
			};
			// The header is added before the adapter is set; loadData relies on a header count of
			// 1 to detect an empty loop.
			listView.addHeaderView(inflate);
			listView.setAdapter(mAdapter);

		}
		// Runs on every resume so the list is refreshed after returning from the training screen.
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While an overlay is open it is closed and players released before leaving; the wake lock
		// and the sensor listener are then released to match onResume.
		if (isPlaying) {
			// Lets the player leave any fullscreen state before the overlay is closed and the
			// players released.
			JCVideoPlayer.backPress();
			closeVideo();
		}
		if (mWakeLock != null && isWakeLock) {
			mWakeLock.release();
			isWakeLock = false;
		}
		if (isSettingPlayer) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JCVideoPlayer.releaseAllVideos();
		// Removes the entry that init added to the shared activity list.
		ApplyActivityContainer.groupTrainClearAct.remove(this);

	}

	// 重写返回按钮事件
	@Override
	public void onBackPressed() {
		// Only when the player does not consume back does back close an open overlay, or otherwise
		// leave the screen.
		if (!JCVideoPlayer.backPress()) {
			if (isPlaying) {
				closeVideo();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void init() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the last row shows the start view and sets isBottom; on the first later
				// state change away from it isBottom is cleared and the view stays, and only on
				// the second such change is the view hidden.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					v_startView.setVisibility(View.VISIBLE);
					isBottom = true;
				} else {
					isFirstBottom = true;
					if (isBottom) {
						isBottom = false;
						isFirstBottom = false;
					}
					if (isFirstBottom) {
						isBottom = false;
						v_startView.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The shared list is created on first use; this instance stays in it until onDestroy.
		if (ApplyActivityContainer.groupTrainClearAct == null) {
			ApplyActivityContainer.groupTrainClearAct = new LinkedList<>();
		}
		ApplyActivityContainer.groupTrainClearAct.add(this);				
		//设置播放器比例大小
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) jcVideoPlayerStandard
				.getLayoutParams();
		// Dividing by 1.778 gives a height near 16:9; a width of 1080 yields 607.
		params.height = (int) (screenWidth / 1.778);
		jcVideoPlayerStandard.setLayoutParams(params);
		RelativeLayout.LayoutParams paramsG = (RelativeLayout.LayoutParams) gif_view
				.getLayoutParams();
		paramsG.height = (int) (screenWidth / 1.778);
		gif_view.setLayoutParams(paramsG);
	}

	private void loadData() {
		MapRequest mapRequest = new MapRequest(mContext,
				new BaseRequest.CallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> obj) {
						tv_title.setText(StringUtil.toString(obj.get("name")));
						tv_group_restTime.setText(StringUtil
								.toString(StringUtil.toLong(obj
										.get("restTime"))));
						// The rest time between groups is shown only for more than one group: num
						// 3 shows it, num 1 hides it.
						if (StringUtil.toInt(obj.get("num")) > 1) {
							ll_group_restTime_container
									.setVisibility(View.VISIBLE);
						} else {
							ll_group_restTime_container.setVisibility(View.GONE);
						}
						Map<String, Object> warm = (Map<String, Object>) obj
								.get("warm");
						tv_name.setText(StringUtil.toString(warm.get("name")));
						tv_seconds.setText(StringUtil.toString(StringUtil
								.toLong(warm.get("seconds")))
								+ "秒");
						warmName = StringUtil.toString(warm.get("name"));
						warmPic = StringUtil.toString(warm.get("pic"));
						warmPath = StringUtil.toString(warm.get("path"));
						warmNote = StringUtil.toString(warm.get("note"));
						md5= StringUtil.toString(warm.get("md5"));

						// The warm-up block stays visible if any of its texts is non-empty or its
						// seconds are non-zero.
						if (StringUtil.isNotEmpty(warmName)
								|| StringUtil.isNotEmpty(warmPic)
								|| StringUtil.isNotEmpty(warmPath)
								|| StringUtil.isNotEmpty(warmNote)
								|| StringUtil.toLong(warm.get("seconds")) != 0 
								|| StringUtil.isNotEmpty(md5)) {
							ll_warm_container.setVisibility(View.VISIBLE);
						} else {
							ll_warm_container.setVisibility(View.GONE);
						}
						// Cleared first so repeated resumes replace the rows instead of appending
						// duplicates.
						mAdapter.getDatas().clear();
						datas = (List<Map<String, Object>>) obj.get("actions");
						// An empty action list with only the header shows the placeholder;
						// otherwise the list is shown and any earlier placeholder removed.
						if (datas.size() == 0
								&& listView.getHeaderViewsCount() == 1) {
							showNoData();
						} else {
							listView.setVisibility(View.VISIBLE);
							if (imageView != null) {
								LinearLayout parent = (LinearLayout) listView
										.getParent();
								parent.removeView(imageView);
								imageView = null;
							}
						}
						if (datas.size() > 0) {
							mAdapter.addAll(datas);
						}
					}

					@Override
					public void onError(int code, Object obj) {

					}

				});
		mapRequest.requestNoLoad("trainApp/loop", "id", id);
	}

	private void initVideo(String name, String videoCover, String video,
			String ad, String md5) {
		// Set before any branch, so the other buttons stay blocked even when the overlay has no
		// picture or video.
		isPlaying = true;
		tv_video_name.setText(StringUtil.toString(name));
		tv_video_ad.setText(StringUtil.toString(ad));
		if (StringUtil.isEmpty(video)) {// video为空的情况下
			jcVideoPlayerStandard.setVisibility(View.GONE);
			if (StringUtil.isEmpty(videoCover)) {// videoCover为空的情况下
				iv_video_pic.setVisibility(View.GONE);
				gif_view.setVisibility(View.GONE);
			} else {// videoCover不为空
				// The text after the last dot picks the view: "a/b.GIF" gives "GIF", lowercased to
				// "gif", so the gif view loads it; without a dot the whole string is checked.
				String suffix = videoCover.substring(videoCover
						.lastIndexOf(".") + 1);
				if (suffix.toLowerCase().endsWith("gif")) {
					iv_video_pic.setVisibility(View.GONE);
					gif_view.readGifFromNet("https://media-server.example/" + videoCover);
					gif_view.setVisibility(View.VISIBLE);
				} else {
					gif_view.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_video_pic
							.getLayoutParams();
					params.height = (int) (screenWidth / 1.778);
					iv_video_pic.setLayoutParams(params);
					ImageUtil.simpleLoadImage(mContext, videoCover,
							iv_video_pic, ImageUtil.ImageType.ImageTypeNormal);
					iv_video_pic.setVisibility(View.VISIBLE);
				}
			}
			//显示出视频布局
			ll_playVideo_container.setVisibility(View.VISIBLE);
		} else {// video不为空
			iv_video_pic.setVisibility(View.GONE);
			gif_view.setVisibility(View.GONE);
			jcVideoPlayerStandard.setVisibility(View.VISIBLE);
			// The download record is looked up by the md5 of the video path; a non-empty file path
			// plays the local file, otherwise the path is streamed and a reminder timer is
			// created.
			SQLDownLoadInfo sqldownloadinfo = WhawkApplication.manager.getSQLDownLoadInfo(mContext, FileUtil.getEncoderByMd5(video));
			String videoUrl;
			if (StringUtil.isNotEmpty(sqldownloadinfo.getFilePath())) {
				videoUrl = sqldownloadinfo.getFilePath();
				jcVideoPlayerStandard.setUp(sqldownloadinfo.getFilePath(), 0, "");
			}else{
				videoUrl = video;
				// A daemon timer, created only for streamed videos; startRemindTime schedules on
				// it.
				remindTimer = new Timer(true);
				jcVideoPlayerStandard.setUp(video, 0, "");
			}
			//设置当前视频封面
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
			// Runs once per activity: the view-statistics hook and the accelerometer listener are
			// registered on the first played video only (onPause and onResume then release and
			// retake the listener).
			if (!isSettingPlayer) {
				isSettingPlayer = true;
				//统计用户观看视频的时长，和观看比例的文件
				JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());
				// 获得传感器管理器
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
				Sensor accelerometerSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				sensorManager.registerListener(sensorEventListener,
						accelerometerSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			jcVideoPlayerStandard.startPlayLogic();
			ll_playVideo_container.setVisibility(View.VISIBLE);
			// The reminder runs only when no downloaded file was found.
			if (StringUtil.isEmpty(sqldownloadinfo.getFilePath())) {
				startRemindTime();
			}
		}
	}

	private void closeVideo() {
		// With no overlay open it just hides the container; otherwise it also stops the reminder,
		// releases players and clears isPlaying.
		if (isPlaying) {
			closeRemindTime();
			ll_playVideo_container.setVisibility(View.GONE);
			JCVideoPlayer.releaseAllVideos();
			isPlaying = false;
		} else {
			ll_playVideo_container.setVisibility(View.GONE);
		}
	}
	/**
	 * Each tick runs on the UI thread, shows the banner and lowers remindTime: ticks at 0, 1 and 2
	 * seconds take it from 3 to 0, and the third tick closes the banner.
	 */
	private void startRemindTime() {
		isShowRemind = true;
		remindTime = 3;
		remindTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isShowRemind) {
							ll_remind_container.setVisibility(View.VISIBLE);
						}else{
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
	 * A cancelled Timer cannot be reused, so both timer and task are dropped; initVideo builds a
	 * new timer for the next streamed video.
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
	/**
	 * Any earlier placeholder is removed first, so at most one is attached.
	 */
	protected void showNoData() {
		if (imageView != null) {
			LinearLayout parent = (LinearLayout) listView.getParent();
			parent.removeView(imageView);
			imageView = null;
		}
		listView.setVisibility(View.GONE);
		imageView = new ImageView(mContext);
		imageView.setImageResource(Constants.no_data);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		ViewParent parent = listView.getParent();

		// The placeholder fills the parent and is added only when the list's parent is a
		// LinearLayout.
		if (parent instanceof LinearLayout) {
			LinearLayout lin = (LinearLayout) parent;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			lin.addView(imageView);
		} else if (parent instanceof RelativeLayout) {
		}
	}
}
