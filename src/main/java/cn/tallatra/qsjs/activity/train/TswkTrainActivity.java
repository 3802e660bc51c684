/*
 * Builds a training phase screen by hand from the trainApp/train response, nesting three levels of
 * inflated layouts: a block per day, a block per loop inside each day, and a row per action inside
 * each loop. init only sends the request; all view work happens in onSuccess. Every container is
 * emptied before it is filled, so a repeated response replaces the content instead of adding to
 * it. The phase note appears in the header and, through the go_note entry handled in onClick, in a
 * popup.
 */
package cn.tallatra.qsjs.activity.train;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.PopMsgUtil;

import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_tswk_train, back = true)
public class TswkTrainActivity extends ClickActivity {
	
	@Inject(R.id.note)
	private TextView tv_note;
	/**
	 * Marked for clicks and handled in onClick; it is visible only when the phase note is
	 * non-empty.
	 */
	@Inject(click = true, value = R.id.go_note)
	private LinearLayout ll_go_note;
	@Inject(R.id.days_container)
	private LinearLayout ll_days_container;
	
	/**
	 * Phase note from the last response, used as the go_note popup text.
	 */
	private String note;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_note:
			// hideDiag is called before each popup is shown, here and in the day-note listener.
			PopMsgUtil.getInstance().hideDiag();
			PopMsgUtil.getInstance().showPopWin(mContext, "本阶段训练摘要", note);
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> obj) {
				tv_note.setText(StringUtil.toString(obj.get("note")));
				note = StringUtil.toString(obj.get("note"));
				if (StringUtil.isNotEmpty(note)) {
					ll_go_note.setVisibility(View.VISIBLE);
				} else {
					ll_go_note.setVisibility(View.GONE);
				}	
				List<Map<String,Object>> days = (List<Map<String, Object>>) obj.get("days");
				ll_days_container.removeAllViews();
				if (days!=null&&days.size()>0) {
					for (int i = 0; i < days.size(); i++) {
						View inflate = LayoutInflater.from(mContext).inflate(R.layout.add_tswk_train, null);
						TextView tv_day = (TextView) inflate.findViewById(R.id.day);
						LinearLayout ll_timeLength_container = (LinearLayout) inflate.findViewById(R.id.timeLength_container);
						TextView tv_timeLength = (TextView) inflate.findViewById(R.id.timeLength);
						TextView tv_rest = (TextView) inflate.findViewById(R.id.rest);
						LinearLayout ll_note_container =  (LinearLayout) inflate.findViewById(R.id.note_container);
						// The day's own note view. The listener reads its text at click time.
						final TextView tv_day_note = (TextView) inflate.findViewById(R.id.note);
						LinearLayout ll_loops_container = (LinearLayout) inflate.findViewById(R.id.loops_container);
						// Day labels are 1-based: i = 0 shows 第1天, and the popup title uses the
						// same number.
						tv_day.setText("第"+(i+1)+"天");
						// final because the anonymous click listener below captures it.
						final String noteTitle = "第"+(i+1)+"天摘要";
						// timeLength passes through StringUtil.toLong before display, so the text
						// is the long value that call returns.
						tv_timeLength.setText(StringUtil.toString(StringUtil.toLong(days.get(i).get("timeLength"))));
						// The day's note area is shown only for a non-empty note; the text is set
						// either way.
						if (StringUtil.isNotEmpty(StringUtil.toString(days.get(i).get("note")))) {
							ll_note_container.setVisibility(View.VISIBLE);
						} else {
							ll_note_container.setVisibility(View.GONE);
						}
						tv_day_note.setText(StringUtil.toString(days.get(i).get("note")));
						tv_day_note.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PopMsgUtil.getInstance().hideDiag();
								PopMsgUtil.getInstance().showPopWin(mContext, noteTitle, tv_day_note.getText().toString());
							}
						});
						
						List<Map<String, Object>> loops = (List<Map<String, Object>>) days.get(i).get("loops");
						ll_loops_container.removeAllViews();
						// A day with loops is a training day, so its total time is shown and the
						// rest label hidden; a day whose loops are missing or empty shows only the
						// rest label.
						if (loops!=null&&loops.size()>0) {
							ll_timeLength_container.setVisibility(View.VISIBLE);
							tv_rest.setVisibility(View.GONE);
							for (int j = 0; j < loops.size(); j++) {
								View inflate_loops = LayoutInflater.from(mContext).inflate(R.layout.add_tswk_train_loops, null);
								TextView tv_loops_name = (TextView) inflate_loops.findViewById(R.id.loops_name);
								LinearLayout ll_loops_num_container = (LinearLayout) inflate_loops.findViewById(R.id.loops_num_container);
								TextView tv_loops_num = (TextView) inflate_loops.findViewById(R.id.loops_num);
								TextView tv_loops_timeLength = (TextView) inflate_loops.findViewById(R.id.loops_timeLength);
								TextView tv_timeLengthUnit = (TextView) inflate_loops.findViewById(R.id.timeLengthUnit);
								ImageView iv_tag_choose = (ImageView) inflate_loops.findViewById(R.id.tag_choose);
								LinearLayout ll_actions_container = (LinearLayout) inflate_loops.findViewById(R.id.actions_container);
								tv_loops_name.setText(StringUtil.toString(loops.get(j).get("name")));
								tv_loops_num.setText(StringUtil.toString(StringUtil.toLong(loops.get(j).get("num"))));
								tv_loops_timeLength.setText(StringUtil.toString(StringUtil.toLong(loops.get(j).get("timeLength"))));
								// Loop unit code 1 shows 秒 (seconds) and 2 shows 分钟 (minutes); any
								// other code leaves the text the layout already has.
								if (StringUtil.toLong(loops.get(j).get("timeLengthUnit")) == 1) {
									tv_timeLengthUnit.setText("秒");
								} else if (StringUtil.toLong(loops.get(j).get("timeLengthUnit")) == 2) {
									tv_timeLengthUnit.setText("分钟");
								}
								// The tag_choose icon is hidden only when isNecessary is present
								// and true; a missing or false value shows it.
								if (loops.get(j).get("isNecessary")!=null&&(Boolean) loops.get(j).get("isNecessary")) {
									iv_tag_choose.setVisibility(View.GONE);
								} else {
									iv_tag_choose.setVisibility(View.VISIBLE);
								}
								List<Map<String, Object>> actions = (List<Map<String, Object>>) loops.get(j).get("actions");
								ll_actions_container.removeAllViews();
								// The loop's num area is shown only when the loop has at least one
								// action.
								if (actions!=null&&actions.size()>0) {
									ll_loops_num_container.setVisibility(View.VISIBLE);
									for (int m = 0; m < actions.size(); m++) {
										View inflate_actions = LayoutInflater.from(mContext).inflate(R.layout.add_tswk_train_actions, null);
										TextView tv_actions_name = (TextView) inflate_actions.findViewById(R.id.actions_name);
										TextView tv_actions_num = (TextView) inflate_actions.findViewById(R.id.actions_num);
										TextView tv_unit = (TextView) inflate_actions.findViewById(R.id.unit);
										tv_actions_name.setText(StringUtil.toString(actions.get(m).get("name")));
										tv_actions_num.setText(StringUtil.toString(StringUtil.toLong(actions.get(m).get("num"))));
										// Action unit codes: 1 shows the counter word 个, 2 shows 秒
										// and 3 shows 分钟; other codes leave the layout's text.
										if (StringUtil.toLong(actions.get(m).get("unit")) == 1) {
											tv_unit.setText("个");
										} else if (StringUtil.toLong(actions.get(m).get("unit")) == 2) {
											tv_unit.setText("秒");
										} else if (StringUtil.toLong(actions.get(m).get("unit")) == 3) {
											tv_unit.setText("分钟");
										}
										ll_actions_container.addView(inflate_actions);
									}
							    } else {
							    	ll_loops_num_container.setVisibility(View.GONE);
							    }	
							// Each loop view is added only once its action rows are in it, and
							// each day view, below, only once all its loops are built.
							ll_loops_container.addView(inflate_loops);
							}
						} else {
							ll_timeLength_container.setVisibility(View.GONE);
							tv_rest.setVisibility(View.VISIBLE);
						}
						ll_days_container.addView(inflate);
					}
				}
			}
			
			@Override
			public void onError(int status, Object responseString) {
				
			}
		});
		mapRequest.request("trainApp/train");
	}
}
