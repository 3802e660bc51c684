/*
 * Shows four questionnaire rows and makes the user fill them in order. lazyLoad runs on every
 * resume: it shows the store name and fetches the four done flags. The callback stores those flags
 * in fields and restyles each row as done or pending. onClick reads the same fields, so a row
 * opens its questionnaire only when every earlier row is done and this one is not; otherwise it
 * toasts the first earlier row still unfinished.
 */
package cn.tallatra.qsjs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.fragment.BaseFragment;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivity;
import cn.tallatra.qsjs.activity.questionnaire.QuestionnaireInjuriesActivity;
import cn.tallatra.qsjs.activity.questionnaire.QuestionnaireMotionActivity;
import cn.tallatra.qsjs.activity.questionnaire.QuestionnairePastActivity;

import java.util.Map;

@Inject(R.layout.a_train_stat2)
public class TrainStat2Fragment extends BaseFragment {
	private Context mContext;
	
	@Inject(R.id.storeName)
	private TextView tv_storeName;
	@Inject(click = true, value = R.id.daily)
	private Button daily;
	@Inject(R.id.daily_stat)
	private TextView tv_daily_stat;
	@Inject(R.id.daily_finish_pic)
	private ImageView iv_daily_finish_pic;
	@Inject(click = true, value = R.id.motion)
	private Button motion;
	@Inject(R.id.motion_stat)
	private TextView tv_motion_stat;
	@Inject(R.id.motion_finish_pic)
	private ImageView iv_motion_finish_pic;
	@Inject(click = true, value = R.id.injuries)
	private Button injuries;
	@Inject(R.id.injuries_stat)
	private TextView tv_injuries_stat;
	@Inject(R.id.injuries_finish_pic)
	private ImageView iv_injuries_finish_pic;
	@Inject(click = true, value = R.id.past)
	private Button past;
	@Inject(R.id.past_stat)
	private TextView tv_past_stat;
	@Inject(R.id.past_finish_pic)
	private ImageView iv_past_finish_pic;
	
	/**
	 * All flags start true, so until the first response arrives every row counts as done and
	 * clicks open nothing, e.g. clicking past with all four true finds !isDone4 false.
	 */
	private boolean isDone1 = true;
	private boolean isDone2 = true;
	private boolean isDone3 = true;
	private boolean isDone4 = true;
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void lazyLoad() {
		tv_storeName.setText(StringUtil.toString(userInfo.storeName));

		/********************获取调查问卷是否完成信息********************/
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String,Object> obj) {
				// Each key must hold a Boolean; a missing key gives null, and unboxing it into the
				// primitive field throws.
				isDone1 = (Boolean) obj.get("isDone1");
				isDone2 = (Boolean) obj.get("isDone2");
				isDone3 = (Boolean) obj.get("isDone3");
				isDone4 = (Boolean) obj.get("isDone4");
				
				//初始化第一行信息表：日常习惯
				if(isDone1){
					iv_daily_finish_pic.setVisibility(View.VISIBLE);
					daily.setBackgroundResource(R.drawable.pay_btn);
					daily.setTextColor(Color.parseColor("#f4b627"));
					tv_daily_stat.setVisibility(View.GONE);
				}else{
					iv_daily_finish_pic.setVisibility(View.GONE);
					daily.setBackgroundResource(R.drawable.unfinished_border);
					daily.setTextColor(Color.parseColor("#2b2b2b"));
					tv_daily_stat.setVisibility(View.VISIBLE);
				}
				
				//初始化第二行信息表：运动情况
				if(isDone2){
					iv_motion_finish_pic.setVisibility(View.VISIBLE);
					motion.setBackgroundResource(R.drawable.pay_btn);
					motion.setTextColor(Color.parseColor("#f4b627"));
					tv_motion_stat.setVisibility(View.GONE);
				}else{
					iv_motion_finish_pic.setVisibility(View.GONE);
					motion.setBackgroundResource(R.drawable.unfinished_border);
					motion.setTextColor(Color.parseColor("#2b2b2b"));
					tv_motion_stat.setVisibility(View.VISIBLE);
				}
				
				//初始化第三行信息表：伤病情况
				if(isDone3){
					iv_injuries_finish_pic.setVisibility(View.VISIBLE);
					injuries.setBackgroundResource(R.drawable.pay_btn);
					injuries.setTextColor(Color.parseColor("#f4b627"));
					tv_injuries_stat.setVisibility(View.GONE);
				}else{
					iv_injuries_finish_pic.setVisibility(View.GONE);
					injuries.setBackgroundResource(R.drawable.unfinished_border);
					injuries.setTextColor(Color.parseColor("#2b2b2b"));
					tv_injuries_stat.setVisibility(View.VISIBLE);
				}
				
				//初始化第四行信息表：过往病史
				if(isDone4){
					iv_past_finish_pic.setVisibility(View.VISIBLE);
					past.setBackgroundResource(R.drawable.pay_btn);
					past.setTextColor(Color.parseColor("#f4b627"));
					tv_past_stat.setVisibility(View.GONE);
				}else{
					iv_past_finish_pic.setVisibility(View.GONE);
					past.setBackgroundResource(R.drawable.unfinished_border);
					past.setTextColor(Color.parseColor("#2b2b2b"));
					tv_past_stat.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(int flag, Object obj) {
			}
		});
		mapRequest.requestNoLoad("infoApp/infoStat");
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
	}

	/******************** 当前Fragment的对外接口 ********************/

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetching on each resume makes a questionnaire finished in the launched activity show
		// as done when the user comes back.
		lazyLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily://点击日常习惯
			// A finished questionnaire cannot be reopened; clicking a done row does nothing.
			if(!isDone1){
				jump2Activity(QuestionnaireDailyActivity.class);
			}
			break;
		case R.id.motion://点击运动情况
			// For example, with isDone1 false, clicking motion only toasts that daily habits must
			// come first.
			if(isDone1){
				if(!isDone2){
					jump2Activity(QuestionnaireMotionActivity.class);
				}
			}else{
				toast("请先点击日常习惯");
			}
			break;
		case R.id.injuries://点击伤病情况
			if(isDone1){
				if(isDone2){
					if(!isDone3){
						jump2Activity(QuestionnaireInjuriesActivity.class);
					}
				}else{
					toast("请先点击运动情况");
				}
			}else{
				toast("请先点击日常习惯");
			}
			break;
		case R.id.past://点击过往病史
			// Requires the first three rows to be done; the toast names the earliest unfinished
			// one, e.g. isDone1 true and isDone2 false gives the motion message.
			if(isDone1){
				if(isDone2){
					if(isDone3){
						if(!isDone4){
							jump2Activity(QuestionnairePastActivity.class);
						}
					}else{
						toast("请先点击伤病情况");
					}
				}else{
					toast("请先点击运动情况");
				}
			}else{
				toast("请先点击日常习惯");
			}
			break;
		}
	}
}
