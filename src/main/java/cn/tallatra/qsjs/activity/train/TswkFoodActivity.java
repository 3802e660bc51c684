/*
 * Shows the week's meal plan as a list with one row per day, under a header that holds the week's
 * note and a food-count entry. init sets up the header, adapter and list once, and then always
 * calls loadData. The trainApp/weekFood response fills the header, stores note and foodCount for
 * the popups opened in onClick, refills the adapter's rows and scrolls to today's row. Rows run
 * Monday at 0 through Sunday at 6, and the weekday read in init picks both the marked row and the
 * scroll position.
 */
package cn.tallatra.qsjs.activity.train;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.NumberText;
import cn.tallatra.qsjs.util.PopMsgUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_tswk_food, back = true)
public class TswkFoodActivity extends ClickActivity {
	
	@Inject(R.id.list_view)
	private SwipeMenuListView listView;
	
	/**
	 * False until the first init sets it, so a later init skips the one-time setup and only
	 * reloads data.
	 */
	private boolean isFirst;
	private View inflate;
	
	private LinearLayout ll_all_note_container;
	private LinearLayout ll_note_container;
	private TextView  tv_note;
	private LinearLayout ll_foodCount;
	
	/**
	 * foodCount and note hold the last response's values for the two header popups; until a
	 * response arrives they are still null.
	 */
	private String foodCount;
	private String note;

	private WhawkScrollAdapter mAdapter;
	private List<Map<String, Object>> datas;
	
	/**
	 * Calendar.DAY_OF_WEEK value, Sunday 1 through Saturday 7, assigned only inside the one-time
	 * setup in init.
	 */
	private int weekday; //当前日期
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_container:
			PopMsgUtil.getInstance().showPopWin(mContext, "本周食物摘要", note);
			break;
		case R.id.foodCount:
			PopMsgUtil.getInstance().showPopWin(mContext, "本周食材", foodCount);
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		if (!isFirst) {
			isFirst = true;
			datas = new ArrayList<Map<String, Object>>();
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			inflate = LayoutInflater.from(this).inflate(R.layout.h_tswk_food, null);
			ll_all_note_container = (LinearLayout) inflate.findViewById(R.id.all_note_container);
			ll_note_container = (LinearLayout) inflate.findViewById(R.id.note_container);
			ll_note_container.setOnClickListener(this);
			tv_note = (TextView) inflate.findViewById(R.id.note);
			ll_foodCount = (LinearLayout) inflate.findViewById(R.id.foodCount);
			ll_foodCount.setOnClickListener(this);
			
			weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				
			mAdapter = new WhawkScrollAdapter(this, R.layout.ad_tswk_food, datas) {
				@Override
				protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
					// Converts DAY_OF_WEEK to a Monday-first row: Wednesday is 4, so row 4-2=2
					// gets the today marker; Sunday is 1 and would give -1, so it is sent to row 6
					// separately.
					if (weekday!=Calendar.SUNDAY&&helper.getPosition()==weekday-2) {
						helper.setVisible(R.id.today, true);
					} else if (weekday==Calendar.SUNDAY&&helper.getPosition()==6) {
						helper.setVisible(R.id.today, true);
					} else {
						helper.setVisible(R.id.today, false);
					}
					// Rows 0 to 5 get 星期 plus the Chinese numeral for position+1, e.g. row 2 gives
					// 3 and so 星期三; row 6 is Sunday, which uses 日 rather than a numeral.
					if(helper.getPosition()<6){
						helper.setText(R.id.week, "星期"+NumberText.getInstance(NumberText.Lang.ChineseSimplified).getText(StringUtil.toString(helper.getPosition()+1)));
					}	else if(helper.getPosition()==6){
						helper.setText(R.id.week, "星期日");
					}
					//早餐
					if (StringUtil.isNotEmpty(StringUtil.toString(item.get("breakfast")))) {
						// Each meal's container and its divider line are shown only when that
						// meal's text is non-empty; the text itself is set either way.
						helper.setVisible(R.id.breakfast_container, true);
						helper.setVisible(R.id.breakfast_line, true);
					} else {
						helper.setVisible(R.id.breakfast_container, false);
						helper.setVisible(R.id.breakfast_line, false);
					}
					helper.setText(R.id.breakfast, StringUtil.toString(item.get("breakfast")));
					
					//午餐
					if (StringUtil.isNotEmpty(StringUtil.toString(item.get("lunch")))) {
						helper.setVisible(R.id.lunch_container, true);
						helper.setVisible(R.id.lunch_line, true);
					} else {
						helper.setVisible(R.id.lunch_container, false);
						helper.setVisible(R.id.lunch_line, false);
					}
					helper.setText(R.id.lunch, StringUtil.toString(item.get("lunch")));
					
					//晚餐
					if (StringUtil.isNotEmpty(StringUtil.toString(item.get("dinner")))) {
						helper.setVisible(R.id.dinner_container, true);
						helper.setVisible(R.id.dinner_line, true);
					} else {
						helper.setVisible(R.id.dinner_container, false);
						helper.setVisible(R.id.dinner_line, false);
					}
					helper.setText(R.id.dinner, StringUtil.toString(item.get("dinner")));
					helper.setText(R.id.add, StringUtil.toString(item.get("add")));
					if (StringUtil.isNotEmpty(StringUtil.toString(item.get("add")))) {
						helper.setVisible(R.id.add_container, true);
					}else {
						helper.setVisible(R.id.add_container, false);
					}
				}
			};
			listView.addHeaderView(inflate);
			listView.setAdapter(mAdapter);
		}
		// Runs on every init, after the adapter exists, so onSuccess always has an adapter to
		// refill.
		loadData();
	}
	
	private void loadData() {
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> obj) {
				// The whole note area is hidden when note is empty and shown otherwise.
				if (StringUtil.isEmpty(StringUtil.toString(obj.get("note")))) {
					ll_all_note_container.setVisibility(View.GONE);
				}else {
					ll_all_note_container.setVisibility(View.VISIBLE);
				}
				tv_note.setText(StringUtil.toString(obj.get("note")));
				foodCount = StringUtil.toString(obj.get("foodCount"));
				note = StringUtil.toString(obj.get("note"));
				// The adapter's rows are cleared and refilled from "days", which a week without a
				// meal plan may lack. From here on, the datas field refers to the response's list,
				// not to the list the adapter was built with.
				mAdapter.getDatas().clear();
				datas = (List<Map<String, Object>>) obj.get("days");
                // Rows are added only for a non-empty days list; a missing or empty list leaves
                // the adapter cleared.
                if (datas != null && datas.size()>0) {
                	mAdapter.addAll(datas);
				}
                //显示当天
                listView.post(new Runnable(){  
					@Override  
					public void run() {  
					// Posted to run after the current work on the UI thread. The selection index
					// is the row index plus 2: Monday (2) selects 2 for row 0, and Sunday's row 6
					// selects 8.
					if(weekday!=Calendar.SUNDAY){
						listView.setSelection(weekday-2+2);  
					}	else if(weekday==Calendar.SUNDAY){
						listView.setSelection(8);
					}
				}  
				});  
                    
			}
			
			@Override
			public void onError(int status, Object responseString) {
				
			}
		});
		mapRequest.request("trainApp/weekFood");
	}
}
