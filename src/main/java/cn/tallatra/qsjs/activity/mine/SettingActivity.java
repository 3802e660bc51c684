/*
 * Settings screen that shows the image and video cache sizes with confirm-to-clear dialogs, a
 * push-alert switch, three reminder time slots and sign-out. onResume measures both caches and
 * calls getUserInfo, which copies the server's user record into userInfo and redraws the switch
 * and the slots. Every change to the switch or a slot goes through changeSetting. changeSetting
 * reads the slot TextViews as the current state, sends them with isPushAlert, and then calls
 * getUserInfo again whether the request succeeds or fails. The isTime flags, the slot texts and
 * the button colours are kept in step only by the onClick toggles and by getUserInfo.
 */
package cn.tallatra.qsjs.activity.mine;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.component.SwitchButton;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.CommonUtil;
import cn.tallatra.frame.util.DateTimePicker;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.login.LoginActivity;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;
import cn.pedant.SweetAlert.SweetAlertDialog;

import io.rong.imkit.RongIM;

import java.io.File;

@Inject(value = R.layout.a_setting, back = true)
public class SettingActivity extends ClickActivity {

	@Inject(R.id.base_title)
	private BaseTitleView base_title;
	@Inject(R.id.switch_btn)
	private SwitchButton switch_btn;
	/**
	 * Fields marked click = true are exactly the views whose ids onClick switches on. The other
	 * injected fields are only read or written.
	 */
	@Inject(value = R.id.clear_cache_container, click = true)
	private LinearLayout ll_clear_cache_container;
	@Inject(value = R.id.clear_video_cache_container, click = true)
	private LinearLayout ll_clear_video_cache_container;
	@Inject(value = R.id.sign_out, click = true)
	private Button sign_out;
	@Inject(R.id.cache)
	private TextView tv_cache;
	@Inject(R.id.video_cache)
	private TextView tv_video_cache;
	
	/**
	 * Each btnTime view is the on/off toggle for one slot, and the matching tv_time view holds
	 * that slot's time text. An empty text means the slot is off, and changeSetting skips it.
	 */
	@Inject(click = true, value = R.id.btnTime1)
	private TextView btnTime1;
	@Inject(click = true, value = R.id.btnTime2)
	private TextView btnTime2;
	@Inject(click = true, value = R.id.btnTime3)
	private TextView btnTime3;
	@Inject(click = true, value = R.id.time1)
	private TextView tv_time1;
	@Inject(click = true, value = R.id.time2)
	private TextView tv_time2;
	@Inject(click = true, value = R.id.time3)
	private TextView tv_time3;
	/**
	 * Whether each slot is switched on: the btnTime taps below toggle them, and getUserInfo sets
	 * them from whether the server's list fills the slot.
	 */
	private boolean isTime1;
	private boolean isTime2;
	private boolean isTime3;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_cache_container:
			//清理缓存
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("温馨提示")
            .setContentText("确定清除图片缓存？")
            .setCancelText("取消")
            .setConfirmText("确定")
            .showCancelButton(true)
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                	// The dialog is turned into a success dialog in place. Its confirm listener is
                	// cleared so that tapping OK does not clear the cache a second time.
                	CommonUtil.cleanAllCache();
                	// The size is measured again after clearing, so the label shows what is left
                	// rather than the old total.
                	refreshCache();
                    sDialog.setTitleText("完成")
                    .setContentText("清除完成")
                    .setConfirmText("OK")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            })
            .show();
			break;
		case R.id.clear_video_cache_container:
			//清理缓存
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("温馨提示")
            .setContentText("确定清除下载视频？")
            .setCancelText("取消")
            .setConfirmText("确定")
            .showCancelButton(true)
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                	// Same flow as the image cache, but it deletes the downloaded videos and only
                	// the video size label is refreshed.
                	CommonUtil.cleanAllVideo();
                	refreshVideoCache();
                    sDialog.setTitleText("完成")
                    .setContentText("清除完成")
                    .setConfirmText("OK")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            })
            .show();
			break;
		case R.id.sign_out:
			//注销登录
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("温馨提示")
            .setContentText("确定注销登录？")
            .setCancelText("取消")
            .setConfirmText("确定")
            .showCancelButton(true)
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                	// The dialog is dismissed before doSignOut finishes this activity.
                	sDialog.dismiss();
                	doSignOut();
                }
            })
            .show();
			break;
		case R.id.btnTime1:
			// Turning a slot off empties its text first, so the changeSetting call below leaves
			// that time out of the list it sends.
			if(isTime1){
				isTime1 = false;
				btnTime1.setTextColor(Color.parseColor("#7e7e7e"));
				btnTime1.setBackgroundColor(Color.parseColor("#eeeeee"));
				tv_time1.setText("");
				//切换状态，调用接口
				changeSetting();
			}else{
				// The button turns on before any time is picked. If the pick is empty or repeats
				// another slot, no request is sent, and the slot stays on with no time until the
				// next getUserInfo.
				isTime1 = true;
				btnTime1.setTextColor(Color.parseColor("#ffffff"));
				btnTime1.setBackgroundColor(Color.parseColor("#2b2b2b"));
				DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
					@Override
					public void result(String date) {
						// A time used by another slot is rejected. For example, with slot 2
						// showing 13:00, picking 13:00 here leaves slot 1 as it was and sends
						// nothing.
						if(StringUtil.isNotEmpty(date) && !date.equals(tv_time2.getText().toString()) && !date.equals(tv_time3.getText().toString())){
							tv_time1.setText(date);
							//调用接口刷新
							changeSetting();
						}
					}
				});
				DateTimePicker.selectTime(this, true, "计划时间1", "07:00", tv_time1);
			}
			break;
		// Tapping the time text only picks a new time and does not flip isTime1 or the colours.
		// These catch up when changeSetting's follow-up getUserInfo redraws the slots.
		case R.id.time1:
			DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
				@Override
				public void result(String date) {
					if(StringUtil.isNotEmpty(date) && !date.equals(tv_time2.getText().toString()) && !date.equals(tv_time3.getText().toString())){
						tv_time1.setText(date);
						//调用接口刷新
						changeSetting();
					}
				}
			});
			DateTimePicker.selectTime(this, true, "计划时间1", "07:00", tv_time1);
			break;
		// Same toggle as slot 1. The duplicate check compares against slots 1 and 3, and the
		// picker starts at 13:00.
		case R.id.btnTime2:
			if(isTime2){
				isTime2 = false;
				btnTime2.setTextColor(Color.parseColor("#7e7e7e"));
				btnTime2.setBackgroundColor(Color.parseColor("#eeeeee"));
				tv_time2.setText("");
				//切换状态，调用接口
				changeSetting();
			}else{
				isTime2 = true;
				btnTime2.setTextColor(Color.parseColor("#ffffff"));
				btnTime2.setBackgroundColor(Color.parseColor("#2b2b2b"));
				DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
					@Override
					public void result(String date) {
						if(StringUtil.isNotEmpty(date) && !date.equals(tv_time1.getText().toString()) && !date.equals(tv_time3.getText().toString())){
							tv_time2.setText(date);
							//调用接口刷新
							changeSetting();
						}
					}
				});
				DateTimePicker.selectTime(this, true, "计划时间2", "13:00", tv_time2);
			}
			break;
		case R.id.time2:
			DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
				@Override
				public void result(String date) {
					if(StringUtil.isNotEmpty(date) && !date.equals(tv_time1.getText().toString()) && !date.equals(tv_time3.getText().toString())){
						tv_time2.setText(date);
						//调用接口刷新
						changeSetting();
					}
				}
			});
			DateTimePicker.selectTime(this, true, "计划时间2", "13:00", tv_time2);
			break;
		// Same toggle as slot 1. The duplicate check compares against slots 1 and 2, and the
		// picker starts at 19:00.
		case R.id.btnTime3:
			if(isTime3){
				isTime3 = false;
				btnTime3.setTextColor(Color.parseColor("#7e7e7e"));
				btnTime3.setBackgroundColor(Color.parseColor("#eeeeee"));
				tv_time3.setText("");
				//切换状态，调用接口
				changeSetting();
			}else{
				isTime3 = true;
				btnTime3.setTextColor(Color.parseColor("#ffffff"));
				btnTime3.setBackgroundColor(Color.parseColor("#2b2b2b"));
				DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
					@Override
					public void result(String date) {
						if(StringUtil.isNotEmpty(date) && !date.equals(tv_time1.getText().toString()) && !date.equals(tv_time2.getText().toString())){
							tv_time3.setText(date);
							//调用接口刷新
							changeSetting();
						}
					}
				});
				DateTimePicker.selectTime(this, true, "计划时间3","19:00", tv_time3);
			}
			break;
		case R.id.time3:
			DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
				@Override
				public void result(String date) {
					if(StringUtil.isNotEmpty(date) && !date.equals(tv_time1.getText().toString()) && !date.equals(tv_time2.getText().toString())){
						tv_time3.setText(date);
						//调用接口刷新
						changeSetting();
					}
				}
			});
			DateTimePicker.selectTime(this, true, "计划时间3","19:00", tv_time3);
			break;
		}
	}

	/**
	 * The switch first shows the locally saved value, and getUserInfo overwrites it once the
	 * server answers. Each flip is saved locally before it is sent, so changeSetting sends the new
	 * state.
	 */
	@Override
	protected void init() {
		switch_btn.setCurrentState(userInfo.isPushAlert);
		switch_btn.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				userInfo.isPushAlert = state;
				userInfo.save();
				changeSetting();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Cache sizes are measured on every resume, so files added or removed while the screen was
		// away show up without a restart.
		refreshCache();
		refreshVideoCache();
		getUserInfo();
	}
	
	/**
	 * Copies the full server user record into userInfo and saves it, then redraws the switch and
	 * the three slots from the comma-separated time field. It is the one place that sets the
	 * isTime flags from server data.
	 */
	private void getUserInfo(){
		UserRequest userRequest = new UserRequest(mContext, new BaseRequest.CallBack<UserBean>() {
			@Override
			public void onSuccess(UserBean obj) {
				userInfo.uid = obj.getUid();
				userInfo.phone = obj.getPhone();
				userInfo.nick = obj.getNick();
				userInfo.avatar = obj.getAvatar();
				userInfo.birthday = obj.getBirthday();
				userInfo.gender = obj.getGender();
				userInfo.stature = obj.getStature();
				userInfo.weight = obj.getWeight();
				userInfo.endTime = obj.getEndTime();
				userInfo.storeId = obj.getStoreId();
				userInfo.storeName = obj.getStoreName();
				userInfo.vipStat = obj.getVipStat();
				userInfo.isPushAlert = obj.isPushAlert();
				userInfo.time = obj.getTime();
				userInfo.newMsgNum = obj.getNewMsgNum();
				userInfo.save();
				switch_btn.setCurrentState(userInfo.isPushAlert);
				// time is a comma-separated list filled into the slots from the left. For example,
				// "07:00,19:00" puts 07:00 in slot 1 and 19:00 in slot 2. Slots past the list
				// length are emptied and greyed, and lengths above 3 change nothing.
				if(StringUtil.isNotEmpty(userInfo.time)){
					String[] savedTimes = userInfo.time.split(",");
					if(savedTimes.length == 3){
						tv_time1.setText(StringUtil.toString(savedTimes[0]));
						tv_time2.setText(StringUtil.toString(savedTimes[1]));
						tv_time3.setText(StringUtil.toString(savedTimes[2]));
						btnTime1.setTextColor(Color.parseColor("#ffffff"));
						btnTime1.setBackgroundColor(Color.parseColor("#2b2b2b"));
						
						btnTime2.setTextColor(Color.parseColor("#ffffff"));
						btnTime2.setBackgroundColor(Color.parseColor("#2b2b2b"));
						
						btnTime3.setTextColor(Color.parseColor("#ffffff"));
						btnTime3.setBackgroundColor(Color.parseColor("#2b2b2b"));
					}else if(savedTimes.length == 2){
						tv_time1.setText(StringUtil.toString(savedTimes[0]));
						tv_time2.setText(StringUtil.toString(savedTimes[1]));
						btnTime1.setTextColor(Color.parseColor("#ffffff"));
						btnTime1.setBackgroundColor(Color.parseColor("#2b2b2b"));
						
						btnTime2.setTextColor(Color.parseColor("#ffffff"));
						btnTime2.setBackgroundColor(Color.parseColor("#2b2b2b"));
					}else if(savedTimes.length == 1){
						tv_time1.setText(StringUtil.toString(savedTimes[0]));
						btnTime1.setTextColor(Color.parseColor("#ffffff"));
						btnTime1.setBackgroundColor(Color.parseColor("#2b2b2b"));
					}
				}
				// String.split drops trailing empty parts, so "07:00," counts as 1 entry and slots
				// 2 and 3 are cleared. An empty time gives 0 entries, which clears all three
				// slots.
				int count = StringUtil.isNotEmpty(userInfo.time) ? userInfo.time.split(",").length : 0;
				TextView[] buttons = {btnTime1, btnTime2, btnTime3};
				TextView[] times = {tv_time1, tv_time2, tv_time3};
				for(int i = count; i < times.length; i++){
					times[i].setText("");
					buttons[i].setTextColor(Color.parseColor("#7e7e7e"));
					buttons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
				}
				// The flags are read from the slot texts after filling, so the next toggle tap
				// starts from what is actually shown.
				isTime1 = StringUtil.isNotEmpty(tv_time1.getText().toString());
				isTime2 = StringUtil.isNotEmpty(tv_time2.getText().toString());
				isTime3 = StringUtil.isNotEmpty(tv_time3.getText().toString());
			}
			
			@Override
			public void onError(int code, Object message) {
				
			}
		});
		userRequest.getUserInfo();
	}
	
	/**
	 * Joins the non-empty slot texts in slot order, with commas between them. For example, slot 1
	 * empty, slot 2 "13:00" and slot 3 "19:00" give "13:00,19:00". When getUserInfo redraws, those
	 * times land in slots 1 and 2. With all three empty, time stays "".
	 */
	private void changeSetting(){
		String time = "";
		String time1 = tv_time1.getText().toString();
		String time2 = tv_time2.getText().toString();
		String time3 = tv_time3.getText().toString();
		if(StringUtil.isNotEmpty(time1)){
			if(StringUtil.isNotEmpty(time)){
				time += "," + time1;
			}else{
				time = time1;
			}
		}
		if(StringUtil.isNotEmpty(time2)){
			if(StringUtil.isNotEmpty(time)){
				time += "," + time2;
			}else{
				time = time2;
			}
		}
		if(StringUtil.isNotEmpty(time3)){
			if(StringUtil.isNotEmpty(time)){
				time += "," + time3;
			}else{
				time = time3;
			}
		}
		SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
			@Override
			public void onSuccess(String obj) {
				// Fetching the user record again repacks the slots from the left and resets the
				// isTime flags to match what the server stored.
				getUserInfo();
			}
			@Override
			public void onError(int code, Object message) {
				// The server kept its settings: show them again.
				getUserInfo();
			}
		});
		// Each call sends both settings together, so a switch flip also resends the current times
		// and a time edit resends the switch state.
		simpleRequest.requestNoLoad("userApp/changeSetting", "isPushAlert", userInfo.isPushAlert, "time", time);
	}
	
	/**
	 * Adds the sizes of the image cache folder and the SD-card image folder, divides by 1024 twice
	 * and shows one decimal with an M suffix. For example, 5,242,880 gives 5.0M.
	 */
	private void refreshCache(){
		File folder = new File(Constants.IMG_CACHE_PATH);
		//获取SDCard目录文件大小
		File imgFolder = new File(Constants.SDCARD_IMG_PATH);
		if(folder != null){
			double size = CommonUtil.getFileSize(folder) + CommonUtil.getFileSize(imgFolder);
			size = size / 1024 / 1024;
			tv_cache.setText(String.format("%.1f", size)+"M");
		}
	}
	
	/**
	 * Same arithmetic as refreshCache, but over the SD-card video folder alone.
	 */
	private void refreshVideoCache(){
		//获取SDCard目录文件大小
		File videoFolder = new File(Constants.SDCARD_VIDEO_PATH);
		if(videoFolder != null){
			double size = CommonUtil.getFileSize(videoFolder);
			size = size / 1024 / 1024;
			tv_video_cache.setText(String.format("%.1f", size)+"M");
		}
	}
	
	/**
	 * Clears the saved loginKey and saves it before leaving, so the stored user record no longer
	 * holds it. Then it logs out of RongIM, opens LoginActivity, calls killBefore on the
	 * application and finishes this screen.
	 */
	private void doSignOut(){
		userInfo.loginKey = null;
		userInfo.save();
		RongIM.getInstance().logout();
		jump2Activity(LoginActivity.class);
		WhawkApplication.application.killBefore();
		finish();
	}

}
