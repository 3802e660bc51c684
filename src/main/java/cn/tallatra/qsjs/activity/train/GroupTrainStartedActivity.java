/*
 * Runs one training loop screen: it fetches the loop's actions and cycle counts, steps through the
 * actions one at a time, and uploads the time spent when the loop finishes or the user backs out.
 * Counted actions advance on a complete button, and timed actions on a one-second action timer. A
 * rest popup with its own timer may run between actions. The static currentActionMap is shared by
 * doNextAction and the list adapter's convert: convert records whether the current row still owes
 * a rest, and doNextAction either switches that row into its rest phase or moves to the next row.
 * A video overlay can interrupt any stage, and training time is banked in userInfo under the loop
 * id whenever the session pauses.
 */
package cn.tallatra.qsjs.activity.train;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.ColorArcProgressBar;
import cn.tallatra.frame.component.GifView;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.download.dbcontrol.bean.SQLDownLoadInfo;
import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;
import cn.tallatra.frame.util.jcvideoplayerlib.MyJCBuriedPointStandard;
import cn.tallatra.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;
import cn.tallatra.qsjs.util.SoundUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Inject(R.layout.a_group_train)
public class GroupTrainStartedActivity extends ClickActivity {

	@Inject(click = true, value = R.id.nav_left)
	private LinearLayout ll_nav_left;
	@Inject(value = R.id.title)
	private TextView tv_title;
	@Inject(R.id.time_train_container)
	private LinearLayout ll_time_train_container;
	@Inject(R.id.cycleNum_container)
	private LinearLayout ll_cycleNum_container;

	@Inject(value = R.id.completeNum)
	private TextView tv_completeNum;
	@Inject(value = R.id.num)
	private TextView tv_num;
	@Inject(value = R.id.actionNum)
	private TextView tv_actionNum;
	@Inject(value = R.id.actionName)
	private TextView tv_actionName;
	@Inject(value = R.id.train_note)
	private TextView tv_train_note;

	@Inject(R.id.num_train_container)
	private LinearLayout ll_num_train_container;
	@Inject(R.id.num_train_pause_container)
	private LinearLayout ll_num_train_pause_container;
	@Inject(click = true, value = R.id.num_train_pause)
	private LinearLayout ll_num_train_pause;
	@Inject(click = true, value = R.id.num_train_continue)
	private LinearLayout ll_num_train_continue;
	@Inject(click = true, value = R.id.num_train_complete)
	private LinearLayout ll_num_train_complete;

	@Inject(R.id.time_train_bar)
	private ColorArcProgressBar time_train_bar;
	@Inject(click = true, value = R.id.time_train_pause)
	private LinearLayout ll_time_train_pause;
	@Inject(click = true, value = R.id.time_train_continue)
	private LinearLayout ll_time_train_continue;

	@Inject(R.id.list_view)
	private SwipeMenuListView listView;

	@Inject(R.id.main_container)
	private RelativeLayout rl_main_container;
	@Inject(R.id.started_container)
	private LinearLayout ll_started_container;
	@Inject(R.id.started_containerView)
	private View v_started_containerView;
	@Inject(R.id.playVideo_container)
	private LinearLayout ll_playVideo_container;
	@Inject(click = true, value = R.id.video_close)
	private ImageView iv_video_close;
	@Inject(R.id.video_pic)
	private ImageView iv_video_pic;
	@Inject(R.id.gif_view)
	private GifView gif_view;
	@Inject(R.id.jc_video)
	private JCVideoPlayerStandard jcVideoPlayerStandard;
	@Inject(R.id.video_name)
	private TextView tv_video_name;
	@Inject(R.id.video_ad)
	private TextView tv_video_ad;

	@Inject(R.id.remind_container)
	private LinearLayout ll_remind_container;
	@Inject(click = true, value = R.id.remind_close)
	private ImageView iv_remind_close;

	@Inject(R.id.pop_restTime_container)
	private LinearLayout ll_pop_restTime_container;
	@Inject(R.id.pop_time_bar)
	private ColorArcProgressBar pop_time_bar;
	@Inject(click = true, value = R.id.pop_playVideo)
	private TextView tv_pop_playVideo;
	@Inject(click = true, value = R.id.pop_restMore)
	private TextView tv_pop_restMore;
	@Inject(value = R.id.pop_nextActionName)
	private TextView tv_pop_nextActionName;
	@Inject(value = R.id.pop_nextActionNum)
	private TextView tv_pop_nextActionNum;

	private ImageView imageView;
	private List<Map<String, Object>> datas;
	private WhawkScrollAdapter mAdapter;

	/**
	 * Loop id sent with every request here and used in the userInfo key for banked training time;
	 * no code in this class assigns it.
	 */
	public static long id;

	/**
	 * Cycles already finished, as reported by the server. The screen shows completeNum + 1 as the
	 * cycle in progress, and doCycle compares completeNum with cycleNum - 1 to decide whether the
	 * loop is over.
	 */
	private int completeNum;
	/**
	 * Number of cycles the loop asks for, taken from the response field num.
	 */
	private int cycleNum;
	private int remindTime;
	/**
	 * Rest in seconds between cycles; it only applies to the last row and only while another cycle
	 * remains.
	 */
	private long groupRestTime;
	/**
	 * False until onResume has built the adapter and started the first load, then true for the
	 * rest of the activity's life, so returning from the background does not reload.
	 */
	private boolean isFirst;
	/**
	 * True from the first tick of the rest popup until closeRestTimePop. It keeps convert from
	 * opening a second popup when rows are rebound, and it makes back presses do nothing during a
	 * rest.
	 */
	private boolean isShowingRestTime;
	/**
	 * Set while a video opened from the rest popup is on screen, so closing the video or pausing
	 * the screen moves on to the next action instead of returning to the rest.
	 */
	private boolean isShowingRestTimePlaying;
	/**
	 * True while the video overlay is open; meanwhile onClick returns before its switch, so only
	 * the close button works.
	 */
	private boolean isPlaying;
	/**
	 * True once the accelerometer listener for auto fullscreen exists, so onPause and onResume
	 * know there is a listener to unregister or register.
	 */
	private boolean isSettingPlayer;
	private boolean isPopPlayVideo;
	/**
	 * True when the interval since userInfo.trainStartMs has already been added to the banked
	 * time. Every banking site checks it, so an interval is never added twice; the continue
	 * buttons clear it after starting a new interval.
	 */
	private boolean isPauseTrainMs;
	private boolean isShowRemind;

	private PowerManager.WakeLock mWakeLock;
	private boolean isWakeLock;

	/**
	 * Name, cover, video path, note and md5 of the next action, stored by convert when a rest
	 * starts so the popup's play button can open that action's video.
	 */
	private String popNextVideoName;
	private String popNextVideoPic;
	private String popNextVideoPath;
	private String popNextVideoNote;
	private String popNextVideoMd5;
	private Timer timer;
	private TimerTask timerTask;

	private Timer remindTimer;
	private TimerTask remindTimerTask;

	private Timer actionTimer;
	private TimerTask actionTimerTask;

	/**
	 * Remaining rest ticks; starts at the rest length plus one, see showRestTimePop.
	 */
	private long totalTime;
	/**
	 * Number of actions in the loaded loop; zero before the first response and when the loop has
	 * none.
	 */
	private int currentActionSize;
	/**
	 * Index of the action in progress within the adapter data; the string of this index is the key
	 * set to true in currentActionMap.
	 */
	private int currentActionIndex;
	/**
	 * Remaining ticks of the current timed action. Pausing keeps this value, so continuing resumes
	 * where the count stopped.
	 */
	private long totalActionTime;

	/**
	 * Shared row state for convert and doNextAction. The string of a row index maps to true for
	 * the current row, hasRestTime records that the current row still owes a rest, and
	 * showRestTime that the row is now in its rest phase.
	 */
	public static Map<String, Boolean> currentActionMap;

	private SensorManager sensorManager;
	private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;

	/**
	 * Set when the group rest after the last action starts, and cleared on the next advance in the
	 * following cycle. This way the last row's rest is offered once per cycle, and the next
	 * doNextAction on that row goes to doCycle.
	 */
	private boolean isGroupRestTime;

	@Override
	public void onClick(View v) {
		// Key under which userInfo keeps the milliseconds trained in this loop so far.
		String key = "loopsId" + StringUtil.toString(id);
		// Handled before the isPlaying guard because closing the video is the one action allowed
		// while it plays; closeVideo clears isPlaying, so the switch then falls through to
		// default.
		if (v.getId() == R.id.video_close) {
			closeVideo();
			// A video opened from the rest popup replaced the rest, so closing it moves on to the
			// next action in its paused state instead of returning to the rest.
			if (isPopPlayVideo) {
				if (isShowingRestTimePlaying) {
					isShowingRestTimePlaying = false;
				}
				isPopPlayVideo = false;
				doNextAction(true);
			}
		}
		if (isPlaying) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_left:
			doBack();
			break;
		case R.id.num_train_pause:
			// Banks the interval since trainStartMs unless it is already banked; for example, a
			// trainStartMs 10 000 ms in the past adds 10 000 to the stored total.
			if (!isPauseTrainMs) {
				isPauseTrainMs = true;
				userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
			}
			// Counted actions have no timer, so pausing only swaps the buttons to show continue.
			ll_num_train_pause_container.setVisibility(View.GONE);
			ll_num_train_complete.setVisibility(View.GONE);
			ll_num_train_continue.setVisibility(View.VISIBLE);
			break;
		case R.id.num_train_continue:
			ll_num_train_pause_container.setVisibility(View.VISIBLE);
			ll_num_train_complete.setVisibility(View.VISIBLE);
			ll_num_train_continue.setVisibility(View.GONE);

			// Starts a new interval; the banked total stays unchanged until the next pause.
			userInfo.trainStartMs = System.currentTimeMillis();
			userInfo.save();
			isPauseTrainMs = false;
			break;
		case R.id.num_train_complete:
			// Ignored while a rest popup counts down. Otherwise a sound plays and the counted
			// action is finished, with the next one starting unpaused.
			if (!isShowingRestTime) {
				SoundUtil.getInstance().initMotion(mContext);
				SoundUtil.getInstance().startPlay(false);
				doNextAction(false);

			}
			break;
		case R.id.time_train_pause:
			if (!isPauseTrainMs) {
				isPauseTrainMs = true;
				userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
			}
			pauseActionTime();
			break;
		case R.id.time_train_continue:
			// Resumes a timed action. Unit 2 uses num as seconds and unit 3 multiplies its minutes
			// by 60, so a 2-minute action gets a bar maximum of 120. With isContinue true,
			// totalActionTime is kept and the count carries on from the pause.
			long unit = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("unit"));
			if (unit == 2) {
				startActionTime(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")), true);
			} else if (unit == 3) {
				startActionTime(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60, true);
			}
			userInfo.trainStartMs = System.currentTimeMillis();
			userInfo.save();
			isPauseTrainMs = false;
			break;
		case R.id.pop_restMore:
			// Rest more ends the rest popup early but leaves the next action paused with its
			// continue button shown, so the user decides when to start.
			if (!isPauseTrainMs) {
				isPauseTrainMs = true;
				userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
			}
			closeRestTimePop(true);
			doNextAction(true);
			break;
		case R.id.remind_close:
			closeRemindTime();
			break;
		// Pauses the session, drops the rest and plays the next action's video saved by convert;
		// closing that video later advances through the isPopPlayVideo branch above.
		case R.id.pop_playVideo:
			pauseAction();
			closeRestTimePop(true);
			isPopPlayVideo = true;
			isShowingRestTimePlaying = true;
			initVideo(popNextVideoName, popNextVideoPic, popNextVideoPath, popNextVideoNote, popNextVideoMd5);
			break;
		default:
			break;
		}
	}

	/**
	 * Banks the running interval and pauses the current action. Counted actions (unit 1) only swap
	 * buttons, and any other unit stops the action timer.
	 */
	private void pauseAction() {
		String key = "loopsId" + StringUtil.toString(id);
		if (!isPauseTrainMs) {
			isPauseTrainMs = true;
			userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
		}
		// Before the loop has loaded, after it failed to load, or for a loop without actions there
		// is no action to pause.
		if (currentActionSize == 0) {
			return;
		}
		long unit = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("unit"));
		if (unit == 1) {
			ll_num_train_pause_container.setVisibility(View.GONE);
			ll_num_train_complete.setVisibility(View.GONE);
			ll_num_train_continue.setVisibility(View.VISIBLE);
		} else {
			pauseActionTime();
		}
	}

	/**
	 * Advances the loop by one step, where a step is either the rest owed by the current action or
	 * the move to the next action. isPause decides whether the new action starts at once or waits
	 * behind its continue button.
	 */
	private void doNextAction(final boolean isPause) {
		// Not the last action: the row's own rest comes first if convert marked one, then the move
		// to the next row.
		if (currentActionIndex < currentActionSize - 1) {
			// Any advance inside a cycle ends the group rest of the previous cycle.
			isGroupRestTime = false;
			// First call after an action with a rest: switches the row into its rest phase, and
			// the rebind below runs convert, which opens the popup. When the popup ends it calls
			// here again, and this time the else branch moves on.
			if (currentActionMap.get("hasRestTime") && !currentActionMap.get("showRestTime")) {
				currentActionMap.put("showRestTime", true);
				currentActionMap.put("hasRestTime", false);
			} else {
				// Moves the current-row marker from one index key to the next and clears both rest
				// flags, which convert then works out again for the new row.
				currentActionMap.put(StringUtil.toString(currentActionIndex), false);
				currentActionIndex++;
				currentActionMap.put(StringUtil.toString(currentActionIndex), true);
				currentActionMap.put("hasRestTime", false);
				currentActionMap.put("showRestTime", false);
				long unit = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("unit"));
				String unitStr = "个";
				if (unit == 1) {
					unitStr = "个";
					tv_train_note.setVisibility(View.VISIBLE);
					ll_time_train_container.setVisibility(View.GONE);
					ll_num_train_container.setVisibility(View.VISIBLE);
					// A paused start shows continue in place of pause and complete.
					if (isPause) {
						ll_num_train_pause_container.setVisibility(View.GONE);
						ll_num_train_complete.setVisibility(View.GONE);
						ll_num_train_continue.setVisibility(View.VISIBLE);

					} else {
						ll_num_train_pause_container.setVisibility(View.VISIBLE);
						ll_num_train_complete.setVisibility(View.VISIBLE);
						ll_num_train_continue.setVisibility(View.GONE);
					}
				} else {
					tv_train_note.setVisibility(View.GONE);
					ll_time_train_container.setVisibility(View.VISIBLE);
					ll_num_train_container.setVisibility(View.GONE);
					// A paused timed action only fills the bar and sets totalActionTime to its
					// length plus one, so continue counts from the full value; for example, 45
					// seconds gives 46, and the first tick shows 45.
					if (isPause) {
						ll_time_train_pause.setVisibility(View.GONE);
						ll_time_train_continue.setVisibility(View.VISIBLE);
						if (unit == 2) {
							unitStr = "秒";
							time_train_bar
									.setMaxValues(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")));
							time_train_bar.setCurrentValues(
									StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")), 0);
							totalActionTime = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) + 1;
						} else if (unit == 3) {
							unitStr = "分钟";
							time_train_bar.setMaxValues(
									StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60);
							time_train_bar.setCurrentValues(
									StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60, 0);
							totalActionTime = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60
									+ 1;
						}
					} else {
						// Running start: the action timer begins at once, counting a unit 2 value
						// as seconds and a unit 3 value as minutes.
						if (unit == 2) {
							unitStr = "秒";
							startActionTime(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")),
									false);
						} else if (unit == 3) {
							unitStr = "分钟";
							startActionTime(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60,
									false);
						}
					}
				}
				tv_actionName.setText(
						StringUtil.toString(((Map) mAdapter.getDatas().get(currentActionIndex).get("action")).get("name")));
				tv_actionNum
						.setText(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) + unitStr);
			}
			// Rebinding runs convert, which highlights the current row and, during a rest phase,
			// starts the rest popup.
			mAdapter.notifyDataSetChanged();
			listView.setSelection(currentActionIndex);
		} else {
			// Last action of the cycle. With a single action the branch above never runs, so the
			// group rest flag from the previous cycle is cleared here instead.
			if (currentActionSize == 1) {
				isGroupRestTime = false;
			}
			// Group rest is offered only when another cycle follows, convert marked a rest, the
			// row is not already resting and this cycle's group rest has not yet run. With
			// cycleNum 3 it can follow the cycles with completeNum 0 and 1, but not 2.
			if (completeNum < cycleNum - 1 && currentActionMap.get("hasRestTime") && !currentActionMap.get("showRestTime")
					&& !isGroupRestTime) {
				isGroupRestTime = true;
				currentActionMap.put("showRestTime", true);
				currentActionMap.put("hasRestTime", false);
				// During the group rest the counter already shows the coming cycle: completeNum +
				// 1 is the current cycle, so + 1 + 1 is the next.
				tv_completeNum.setText(StringUtil.toString(completeNum + 1 + 1));
				mAdapter.notifyDataSetChanged();
			} else {
				// Otherwise the cycle is finished and is reported to the server.
				doCycle(isPause);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is built once and held only while the screen is in the foreground;
		// isWakeLock keeps acquire and release paired.
		if (mWakeLock == null) {
			// 获取系统服务POWER_SERVICE，返回一个PowerManager对象
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			// 获取PowerManager.WakeLock对象，最后的是调试用的Tag
			mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		}
		rl_main_container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		if (mWakeLock != null && !isWakeLock) {
			// 点亮屏幕
			mWakeLock.acquire();
			isWakeLock = true;
		}
		// The auto-fullscreen listener, once a video has registered it, listens again on return.
		if (isSettingPlayer) {
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		tv_title.setText("正在训练");
		ll_cycleNum_container.setVisibility(View.VISIBLE);
		ll_started_container.setVisibility(View.VISIBLE);
		// Only the first resume builds the row state, the adapter and the first load; later
		// resumes keep the session where it was.
		if (!isFirst) {
			isFirst = true;
			currentActionMap = new HashMap<>();
			currentActionIndex = 0;
			currentActionMap.put(StringUtil.toString(currentActionIndex), true);
			currentActionMap.put("hasRestTime", false);
			currentActionMap.put("showRestTime", false);
			datas = new ArrayList<>();
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			// Each row shows an action with its amount and its rest. Binding the current row also
			// decides its rest state, so every notifyDataSetChanged can drive the flow.
			mAdapter = new WhawkScrollAdapter(this, R.layout.ad_group_train, datas) {
				@Override
				protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
					final double num = StringUtil.toDouble(item.get("num"));
					double unit = StringUtil.toDouble(item.get("unit"));
					double restTime = StringUtil.toDouble(item.get("restTime"));
					final Map<String, Object> action = (Map<String, Object>) item.get("action");
					helper.setText(R.id.name, StringUtil.toString(action.get("name")));

					LinearLayout.LayoutParams aParams = (LinearLayout.LayoutParams) helper.getView(R.id.action_container)
							.getLayoutParams();
					LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) helper
							.getView(R.id.restTime_container).getLayoutParams();
					// Every bind first applies the plain sizes and colours, so only the current
					// row ends up highlighted below.
					aParams.height = NumberUtil.dip2px(mContext, 60);
					rParams.height = NumberUtil.dip2px(mContext, 40);
					helper.setImageResource(R.id.video, R.mipmap.p34_explain);

					helper.setBackgroundColor(R.id.action_container, Color.parseColor("#ffffff"));
					helper.setTextColor(R.id.name, Color.parseColor("#2b2b2b"));
					helper.setTextColor(R.id.num, Color.parseColor("#aeaeae"));
					helper.setTextSize(R.id.name, 15);
					helper.setTextSize(R.id.num, 12);

					helper.setBackgroundColor(R.id.restTime_container, Color.parseColor("#ffffff"));
					helper.setTextColor(R.id.restTimeTitle, Color.parseColor("#7e7e7e"));
					helper.setTextColor(R.id.restTime, Color.parseColor("#aeaeae"));
					helper.setTextSize(R.id.restTimeTitle, 14);
					helper.setTextSize(R.id.restTime, 12);

					// Only the row whose index key maps to true in currentActionMap is treated as
					// current; a missing key counts as false.
					if (currentActionMap.get(StringUtil.toString(helper.getPosition())) != null
							&& currentActionMap.get(StringUtil.toString(helper.getPosition()))) {
						if (currentActionMap.get("showRestTime")) {
							// The last row's rest is the group rest, and the popup names the first
							// action, which opens the next cycle. Nothing starts when
							// groupRestTime is not positive or a popup is already up.
							if (helper.getPosition() == mAdapter.getCount() - 1) {
								if (groupRestTime > 0 && !isShowingRestTime) {
									popNextVideoName = StringUtil
											.toString(((Map) mAdapter.getDatas().get(0).get("action")).get("name"));
									popNextVideoPic = StringUtil
											.toString(((Map) mAdapter.getDatas().get(0).get("action")).get("pic"));
									popNextVideoPath = StringUtil
											.toString(((Map) mAdapter.getDatas().get(0).get("action")).get("path"));
									popNextVideoNote = StringUtil
											.toString(((Map) mAdapter.getDatas().get(0).get("action")).get("note"));
									popNextVideoMd5 = StringUtil
											.toString(((Map) mAdapter.getDatas().get(0).get("action")).get("md5"));
									showRestTimePop(groupRestTime,
											StringUtil.toString(((Map) mAdapter.getDatas().get(0).get("action")).get("name")),
											StringUtil.toLong(mAdapter.getDatas().get(0).get("num")),
											StringUtil.toLong(mAdapter.getDatas().get(0).get("unit")));
								}
							} else {
								// A rest between actions enlarges and highlights the rest section
								// instead of the action, and the popup announces the row below.
								aParams.height = NumberUtil.dip2px(mContext, 60);
								rParams.height = NumberUtil.dip2px(mContext, 90);
								helper.setBackgroundColor(R.id.action_container, Color.parseColor("#ffffff"));
								helper.setTextColor(R.id.name, Color.parseColor("#2b2b2b"));
								helper.setTextColor(R.id.num, Color.parseColor("#aeaeae"));
								helper.setTextSize(R.id.name, 15);
								helper.setTextSize(R.id.num, 12);

								helper.setBackgroundColor(R.id.restTime_container, Color.parseColor("#f4b627"));
								helper.setTextColor(R.id.restTimeTitle, Color.parseColor("#ffffff"));
								helper.setTextColor(R.id.restTime, Color.parseColor("#ffffff"));
								helper.setTextSize(R.id.restTimeTitle, 20);
								helper.setTextSize(R.id.restTime, 20);
								if (!isShowingRestTime) {
									popNextVideoName = StringUtil.toString(((Map) mAdapter.getDatas()
											.get(helper.getPosition() + 1).get("action")).get("name"));
									popNextVideoPic = StringUtil.toString(((Map) mAdapter.getDatas()
											.get(helper.getPosition() + 1).get("action")).get("pic"));
									popNextVideoPath = StringUtil.toString(((Map) mAdapter.getDatas()
											.get(helper.getPosition() + 1).get("action")).get("path"));
									popNextVideoNote = StringUtil.toString(((Map) mAdapter.getDatas()
											.get(helper.getPosition() + 1).get("action")).get("note"));
									popNextVideoMd5 = StringUtil.toString(((Map) mAdapter.getDatas()
											.get(helper.getPosition() + 1).get("action")).get("md5"));
									showRestTimePop((int) restTime,
											StringUtil.toString(((Map) mAdapter.getDatas()
													.get(helper.getPosition() + 1).get("action")).get("name")),
											StringUtil.toLong(mAdapter.getDatas().get(helper.getPosition() + 1).get("num")),
											StringUtil.toLong(mAdapter.getDatas().get(helper.getPosition() + 1).get("unit")));
								}
							}
						} else {

							// 有动作休息时间，或为最后一个动作且有组间休息时，标记需要休息
							if (restTime == 0 && (isGroupRestTime || cycleNum <= 1 || groupRestTime <= 0
									|| helper.getPosition() != mAdapter.getCount() - 1)) {
								// No rest is owed when the action has none and the group rest does
								// not apply: it already ran this cycle, there is one cycle,
								// groupRestTime is not positive, or this is not the last row. A
								// last row with restTime 0, cycleNum 2 and groupRestTime 30 still
								// owes the group rest.
								currentActionMap.put("hasRestTime", false);
							} else {
								currentActionMap.put("hasRestTime", true);
							}

							// Action phase: the action section grows to 90 dp and takes the
							// highlight colours and the white explain icon.
							aParams.height = NumberUtil.dip2px(mContext, 90);
							rParams.height = NumberUtil.dip2px(mContext, 40);
							helper.setImageResource(R.id.video, R.mipmap.p34_explain_white);

							helper.setBackgroundColor(R.id.action_container, Color.parseColor("#f4b627"));
							helper.setTextColor(R.id.name, Color.parseColor("#ffffff"));
							helper.setTextColor(R.id.num, Color.parseColor("#ffffff"));
							helper.setTextSize(R.id.name, 20);
							helper.setTextSize(R.id.num, 20);

							helper.setBackgroundColor(R.id.restTime_container, Color.parseColor("#ffffff"));
							helper.setTextColor(R.id.restTimeTitle, Color.parseColor("#7e7e7e"));
							helper.setTextColor(R.id.restTime, Color.parseColor("#aeaeae"));
							helper.setTextSize(R.id.restTimeTitle, 14);
							helper.setTextSize(R.id.restTime, 12);

						}
					}

					helper.getView(R.id.action_container).setLayoutParams(aParams);
					helper.getView(R.id.restTime_container).setLayoutParams(rParams);

					// Rows whose action has no rest hide the rest section entirely.
					if (restTime != 0) {
						helper.setVisible(R.id.restTime_total_container, true);
					} else {
						helper.setVisible(R.id.restTime_total_container, false);
					}

					String unitStr = "个";
					if (unit == 1) {
						unitStr = "个";
					} else if (unit == 2) {
						unitStr = "秒";
					} else if (unit == 3) {
						unitStr = "分钟";
					}
					// The amount is shown as a whole number followed by the suffix for its unit:
					// seconds for unit 2, minutes for unit 3, otherwise a count.
					helper.setText(R.id.num, StringUtil.toString((long) num) + unitStr);
					// The explain icon pauses the session and opens this row's action video,
					// whichever row it is on.
					helper.setOnClickListener(R.id.video, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pauseAction();
							initVideo(StringUtil.toString(action.get("name")), StringUtil.toString(action.get("pic")),
									StringUtil.toString(action.get("path")), StringUtil.toString(action.get("note")),
									StringUtil.toString(action.get("md5")));
						}
					});
					helper.setText(R.id.restTime, StringUtil.toString((long) restTime) + "秒");
				}
			};
			listView.setAdapter(mAdapter);
			// The first load passes isPause false, so a timed first action starts counting as soon
			// as the data arrives; the first training interval opens here too.
			loadData(false);
			userInfo.trainStartMs = System.currentTimeMillis();
			userInfo.save();
		}
	}

	/**
	 * Leaving the screen pauses training. A playing video is closed first. An ordinary action is
	 * paused in place, while a rest or a video opened from the rest is cut short and the next
	 * action is set up paused, to be started with continue.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isPlaying) {
			JCVideoPlayer.backPress();
			closeVideo();
		}
		if (!isShowingRestTime && !isShowingRestTimePlaying) {
			pauseAction();
		} else {
			if (isShowingRestTimePlaying) {
				isShowingRestTimePlaying = false;
				isPopPlayVideo = false;
			}
			String key = "loopsId" + StringUtil.toString(id);
			if (!isPauseTrainMs) {
				isPauseTrainMs = true;
				userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
			}
			closeRestTimePop(true);
			doNextAction(true);
		}

		// Releases the screen lock and the accelerometer listener taken in onResume or initVideo.
		if (mWakeLock != null && isWakeLock) {
			// 释放屏幕
			mWakeLock.release();
			isWakeLock = false;
		}
		if (isSettingPlayer) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * Uploads the banked time in whole seconds; for example, 95 400 ms sends 95. On success it
	 * clears the stored total and finishes every activity registered in groupTrainClearAct, this
	 * one included. On error nothing happens and the screen stays open.
	 */
	@Override
	public void end() {
		String key = "loopsId" + StringUtil.toString(id);
		// A paused session has already banked its time, so only a running interval is added here,
		// and marked banked so that the pause on leaving does not add it again.
		if (!isPauseTrainMs) {
			isPauseTrainMs = true;
			userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
		}
		SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {

			@Override
			public void onSuccess(String obj) {
				userInfo.putLong(key, 0);
				userInfo.save();
				for (Activity act : ApplyActivityContainer.groupTrainClearAct) {
					act.finish();
				}
			}

			@Override
			public void onError(int errorCode, Object msg) {
			}
		});
		simpleRequest.requestNoLoad("trainApp/updateTime", "length", userInfo.getLong(key) / 1000, "id", id);
	}

	/**
	 * Registers this activity in the shared list that end() finishes, creating the list on first
	 * use. It also sets the player and gif view height to screen width / 1.778, so a screen 1080
	 * px wide gives 607 px.
	 */
	@Override
	protected void init() {
		v_started_containerView.setVisibility(View.VISIBLE);
		if (ApplyActivityContainer.groupTrainClearAct == null) {
			ApplyActivityContainer.groupTrainClearAct = new LinkedList<>();
		}
		ApplyActivityContainer.groupTrainClearAct.add(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) jcVideoPlayerStandard.getLayoutParams();
		params.height = (int) (screenWidth / 1.778);
		jcVideoPlayerStandard.setLayoutParams(params);

		RelativeLayout.LayoutParams paramsG = (RelativeLayout.LayoutParams) gif_view.getLayoutParams();
		paramsG.height = (int) (screenWidth / 1.778);
		gif_view.setLayoutParams(paramsG);

	}

	/**
	 * Fetches the loop, rebuilds the list and sets up the action at currentActionIndex the same
	 * way doNextAction does. Called on the first resume and again after each finished cycle, with
	 * the index reset to 0.
	 */
	private void loadData(final boolean isPause) {
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> obj) {
				// The response supplies finished cycles, the cycle count, the group rest and the
				// actions list. Each action entry carries num, unit, restTime and an action map
				// with name, pic, path, note and md5.
				completeNum = StringUtil.toInt(obj.get("completeNum"));
				cycleNum = StringUtil.toInt(obj.get("num"));
				groupRestTime = StringUtil.toInt(obj.get("restTime"));
				tv_num.setText(StringUtil.toString(StringUtil.toLong(obj.get("num"))));
				tv_completeNum.setText(StringUtil.toString(completeNum + 1));
				mAdapter.getDatas().clear();
				datas = (List<Map<String, Object>>) obj.get("actions");
				currentActionSize = datas.size();
				// An empty list shows the no-data image; a non-empty one removes any image left by
				// an earlier empty load.
				if (datas.size() == 0) {
					showNoData();
				} else {
					listView.setVisibility(View.VISIBLE);
					if (imageView != null) {
						LinearLayout parent = (LinearLayout) listView.getParent();
						parent.removeView(imageView);
						imageView = null;
					}
				}
				if (datas.size() > 0) {
					mAdapter.addAll(datas);
					long unit = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("unit"));
					String unitStr = "个";
					if (unit == 1) {
						unitStr = "个";
						tv_train_note.setVisibility(View.VISIBLE);
						ll_time_train_container.setVisibility(View.GONE);
						ll_num_train_container.setVisibility(View.VISIBLE);
						if (isPause) {
							ll_num_train_pause_container.setVisibility(View.GONE);
							ll_num_train_complete.setVisibility(View.GONE);
							ll_num_train_continue.setVisibility(View.VISIBLE);

						} else {
							ll_num_train_pause_container.setVisibility(View.VISIBLE);
							ll_num_train_complete.setVisibility(View.VISIBLE);
							ll_num_train_continue.setVisibility(View.GONE);
						}
					} else {
						tv_train_note.setVisibility(View.GONE);
						ll_time_train_container.setVisibility(View.VISIBLE);
						ll_num_train_container.setVisibility(View.GONE);
						if (isPause) {
							ll_time_train_pause.setVisibility(View.GONE);
							ll_time_train_continue.setVisibility(View.VISIBLE);
							if (unit == 2) {
								unitStr = "秒";
								time_train_bar
										.setMaxValues(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")));
								time_train_bar.setCurrentValues(
										StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")), 0);
								totalActionTime = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num"))
										+ 1;
							} else if (unit == 3) {
								unitStr = "分钟";
								time_train_bar.setMaxValues(
										StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60);
								time_train_bar.setCurrentValues(
										StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60, 0);
								totalActionTime = StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num"))
										* 60 + 1;
							}
						} else {
							if (unit == 2) {
								unitStr = "秒";
								startActionTime(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")),
										false);
							} else if (unit == 3) {
								unitStr = "分钟";
								startActionTime(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) * 60,
										false);
							}
						}
					}
					tv_actionName.setText(StringUtil.toString(
							((Map) mAdapter.getDatas().get(currentActionIndex).get("action")).get("name")));
					tv_actionNum
							.setText(StringUtil.toLong(mAdapter.getDatas().get(currentActionIndex).get("num")) + unitStr);
				}
			}

			@Override
			public void onError(int errorCode, Object msg) {
			}
		});
		mapRequest.requestNoLoad("trainApp/loop", "id", id);
	}

	/**
	 * Reports one finished cycle, then either ends the loop or restarts at action 0. completeNum
	 * still holds the value from the last load, so with cycleNum 3 the report made while
	 * completeNum is 2 calls end(). Earlier reports reset the row state and reload, which reads
	 * completeNum from the server again.
	 */
	private void doCycle(final boolean isPause) {
		SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
			@Override
			public void onSuccess(String obj) {
				if (completeNum == cycleNum - 1) {
					end();
				} else {
					currentActionMap.put(StringUtil.toString(currentActionIndex), false);
					if (currentActionSize > 0) {
						currentActionIndex = 0;
						currentActionMap.put(StringUtil.toString(currentActionIndex), true);
						currentActionMap.put("hasRestTime", false);
						currentActionMap.put("showRestTime", false);
						mAdapter.notifyDataSetChanged();
						listView.setSelection(currentActionIndex);
					}
					loadData(isPause);
				}
			}

			@Override
			public void onError(int errorCode, Object msg) {
			}
		});
		simpleRequest.requestNoLoad("trainApp/completeOneLoop", "id", id);
	}

	/**
	 * Opens the video overlay and sets isPlaying, which blocks the other buttons until closeVideo.
	 * Without a video path the cover is shown instead: as an animated gif when its extension ends
	 * in gif, otherwise as an image sized like the player.
	 */
	private void initVideo(String name, String videoCover, String video, String ad, final String md5) {
		isPlaying = true;
		tv_video_name.setText(StringUtil.toString(name));
		tv_video_ad.setText(StringUtil.toString(ad));
		if (StringUtil.isEmpty(video)) {
			jcVideoPlayerStandard.setVisibility(View.GONE);
			if (StringUtil.isEmpty(videoCover)) {
				iv_video_pic.setVisibility(View.GONE);
				gif_view.setVisibility(View.GONE);
			} else {
				String suffix = videoCover.substring(videoCover.lastIndexOf(".") + 1);
				if (suffix.toLowerCase().endsWith("gif")) {
					iv_video_pic.setVisibility(View.GONE);
					gif_view.readGifFromNet("https://app.example/" + videoCover);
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

			ll_playVideo_container.setVisibility(View.VISIBLE);
		} else {
			iv_video_pic.setVisibility(View.GONE);
			gif_view.setVisibility(View.GONE);
			jcVideoPlayerStandard.setVisibility(View.VISIBLE);
			// The download record is found by a key derived from the video path; a non-empty file
			// path means a local copy is played instead of the stream.
			SQLDownLoadInfo sqldownloadinfo = WhawkApplication.manager.getSQLDownLoadInfo(mContext,
					FileUtil.getEncoderByMd5(video));
			String videoUrl = video;
			if (StringUtil.isNotEmpty(sqldownloadinfo.getFilePath())) {
				videoUrl = sqldownloadinfo.getFilePath();
				jcVideoPlayerStandard.setUp(sqldownloadinfo.getFilePath(), 0, "");
			} else {
				// Only the streaming case creates the remind timer, and only that case starts the
				// reminder once playback begins.
				remindTimer = new Timer(true);
				jcVideoPlayerStandard.setUp(video, 0, "");
			}

			// Thumbnail order: a frame taken from the video, then the cover image, then a bundled
			// default.
			Bitmap thumbnail = ImageUtil.getVideoThumbnail(videoUrl, 1);
			if (thumbnail != null) {
				jcVideoPlayerStandard.thumbImageView.setImageBitmap(thumbnail);
			} else if (StringUtil.isNotEmpty(videoCover)) {
				ImageUtil.simpleLoadImage(mContext, videoCover, jcVideoPlayerStandard.thumbImageView,
						ImageUtil.ImageType.ImageTypeNormal);
			} else {
				jcVideoPlayerStandard.thumbImageView.setImageResource(R.mipmap.ban_video_default);
			}

			// The accelerometer listener for auto fullscreen is made and registered here only once
			// per activity; onPause and onResume then release and retake it.
			if (!isSettingPlayer) {
				isSettingPlayer = true;
				JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
				Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			jcVideoPlayerStandard.startPlayLogic();
			ll_playVideo_container.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(sqldownloadinfo.getFilePath())) {
				startRemindTime();
			}

		}
	}

	/**
	 * Hides the overlay. When a video was open, it also stops the reminder and releases every
	 * player before clearing isPlaying, so the other buttons work again.
	 */
	private void closeVideo() {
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
	 * Shows the reminder for a few ticks of remindTimer, which initVideo has just created. Ticks
	 * run at once and then every second; starting from remindTime 3, the third tick reaches 0 and
	 * closeRemindTime hides the reminder about two seconds after it appeared.
	 */
	private void startRemindTime() {
		isShowRemind = true;
		remindTime = 3;
		remindTimerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so view changes are posted to the UI
				// thread.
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
	 * Cancels and drops the reminder timer and task and hides the reminder; when none is running
	 * it only hides the view.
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
	 * Shows the next action's name and amount and counts the rest down once a second. totalTime
	 * starts at restTime + 1, and the first tick, which also shows the popup, lowers it to
	 * restTime. With restTime 10 the ticks show 10 down to 1 with a short sound each, 0 plays the
	 * closing sound, and at -1 the popup closes and doNextAction starts the next action running.
	 */
	private void showRestTimePop(final long restTime, String nextActionName, long nextActionNum, long nextActionUnit) {
		tv_pop_nextActionName.setText(StringUtil.toString(nextActionName));
		String unitStr = "个";
		if (nextActionUnit == 1) {
			unitStr = "个";
		} else if (nextActionUnit == 2) {
			unitStr = "秒";
		} else if (nextActionUnit == 3) {
			unitStr = "分钟";
		}
		tv_pop_nextActionNum.setText(StringUtil.toString(nextActionNum) + unitStr);

		totalTime = restTime + 1;
		timer = new Timer(true);

		SoundUtil.getInstance().init(mContext, false);
		pop_time_bar.setMaxValues(restTime);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ll_pop_restTime_container.setVisibility(View.VISIBLE);
						isShowingRestTime = true;
						totalTime--;
						pop_time_bar.setCurrentValues(totalTime, restTime - totalTime);
						if (totalTime >= 0) {
							if (totalTime >= 1) {
								pop_time_bar.setVisibility(View.VISIBLE);
								SoundUtil.getInstance().startPlay(true);
							} else {
								SoundUtil.getInstance().stopPlay();
								SoundUtil.getInstance().init(mContext, true);
								SoundUtil.getInstance().startPlay(false);
							}
						} else {
							closeRestTimePop(false);
							doNextAction(false);
						}
					}
				});
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Cancels the rest timer and hides the popup. Only callers that cut the rest short pass true
	 * to stop the sound; the timer's own end passes false, so the closing sound started on the
	 * last tick keeps playing.
	 */
	private void closeRestTimePop(boolean isRestMore) {
		if (isRestMore) {
			SoundUtil.getInstance().stopPlay();
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		isShowingRestTime = false;
		ll_pop_restTime_container.setVisibility(View.GONE);
	}

	/**
	 * Counts a timed action down once a second. A fresh start sets totalActionTime to actionTime +
	 * 1, so for 30 seconds the ticks show 30 down to 1 with a sound each, 0 plays the motion
	 * sound, and the next tick calls stopActionTime. A continue keeps the remaining value.
	 */
	private void startActionTime(final long actionTime, boolean isContinue) {
		if (!isContinue) {
			totalActionTime = actionTime + 1;
		}
		actionTimer = new Timer(true);
		SoundUtil.getInstance().init(mContext, false);
		time_train_bar.setMaxValues(actionTime);
		actionTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						time_train_bar.setVisibility(View.VISIBLE);
						ll_time_train_pause.setVisibility(View.VISIBLE);
						ll_time_train_continue.setVisibility(View.GONE);
						totalActionTime--;
						if (totalActionTime >= 0) {
							time_train_bar.setCurrentValues(totalActionTime, actionTime - totalActionTime);
							if (totalActionTime >= 1) {
								time_train_bar.setVisibility(View.VISIBLE);
								SoundUtil.getInstance().startPlay(true);
							} else {
								SoundUtil.getInstance().stopPlay();
								SoundUtil.getInstance().initMotion(mContext);
								SoundUtil.getInstance().startPlay(false);
							}
						} else {
							stopActionTime();
						}
					}
				});
			}
		};
		actionTimer.schedule(actionTimerTask, 0, 1000);
	}

	/**
	 * Stops the sound and cancels the action timer but keeps totalActionTime, so continue resumes
	 * the count; the buttons switch to continue.
	 */
	private void pauseActionTime() {
		SoundUtil.getInstance().stopPlay();
		if (actionTimer != null) {
			actionTimer.cancel();
			actionTimer = null;
		}
		if (actionTimerTask != null) {
			actionTimerTask.cancel();
			actionTimerTask = null;
		}
		ll_time_train_pause.setVisibility(View.GONE);
		ll_time_train_continue.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends a finished timed action and advances unpaused, so the next action or its rest starts by
	 * itself.
	 */
	private void stopActionTime() {
		if (actionTimer != null) {
			actionTimer.cancel();
			actionTimer = null;
		}
		if (actionTimerTask != null) {
			actionTimerTask.cancel();
			actionTimerTask = null;
		}
		doNextAction(false);
	}

	/**
	 * Releases players, leaves the finish list, stops the sound and cancels the rest and action
	 * timers, so no tick posts to a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JCVideoPlayer.releaseAllVideos();
		ApplyActivityContainer.groupTrainClearAct.remove(this);
		SoundUtil.getInstance().stopPlay();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (actionTimer != null) {
			actionTimer.cancel();
			actionTimer = null;
		}
		if (actionTimerTask != null) {
			actionTimerTask.cancel();
			actionTimerTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Back does nothing while a rest popup is up. Otherwise the player may handle the press
	 * itself. An open video is closed, and if it came from the rest popup this also moves to the
	 * paused next action, as the close button does. With no video open, back ends the session
	 * through end().
	 */
	private void doBack() {
		if (!isShowingRestTime) {
			if (JCVideoPlayer.backPress()) {
				return;
			}
			if (isPlaying) {
				closeVideo();
				if (isShowingRestTimePlaying) {
					isShowingRestTimePlaying = false;
					isPopPlayVideo = false;
					String key = "loopsId" + StringUtil.toString(id);
					if (!isPauseTrainMs) {
						isPauseTrainMs = true;
						userInfo.putLong(key, userInfo.getLong(key) + (System.currentTimeMillis() - userInfo.trainStartMs));
					}
					closeRestTimePop(true);
					doNextAction(true);
				}
			} else {
				end();
			}
		}
	}

	/**
	 * Replaces the list with a centred no-data image that fills a LinearLayout parent; any earlier
	 * image is removed first, so only one is ever attached.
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
		if (parent instanceof LinearLayout) {
			LinearLayout lin = (LinearLayout) parent;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			lin.addView(imageView);
		} else if (parent instanceof RelativeLayout) {

		}
	}
}
