/*
 * Acts as a drop-down selector on a text view: a tap opens a popup list of options, each a map
 * with "name" and an integer "value". Picking an option stores its value, may show its name and
 * notifies a listener with the spinner's id. One of the init overloads must supply the options
 * first; with none, a tap only shows a toast with errorInfo. Each tap builds a new ListView, and
 * pop is created on open and set to null on close. An optional spacer view is shown at list height
 * while the list is open, and type chooses the popup background and whether the picked name is
 * written to the text.
 */
package cn.tallatra.frame.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.R;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉选择
 */
public class WHawkSpinner extends TextView implements View.OnClickListener {

	/**
	 * Names longer than this are cut to their first three characters plus ".." and shown at 12sp.
	 */
	public int maxSize = 100;
	/**
	 * Size in sp for list rows and the shown choice; also used in the height estimate.
	 */
	public int TEXT_SIZE = 14;
	/**
	 * Null unless set; every check compares it only with pop, so null behaves like normal.
	 */
	public WHawkSpinnerType type;
	public enum WHawkSpinnerType {normal,pop};

	private boolean enable = true;
	private boolean scrollBar = false;

	private Context mContext;
	/**
	 * List height is capped at half of this; 200 applies until an init call sets it.
	 */
	private int screenHeight = 200;
	/**
	 * Value of the last picked option, or the one given to setValue or init.
	 */
	private int value = 0;
	private PopupWindow pop;
	private ListView listView;
	private List<Map<String, Object>> datas;
	/**
	 * Taken from getId in the constructors and passed to the listener.
	 */
	public int viewId;
	private View mShowSpacerByPop;
	private String errorInfo;
	private OnSpinnerItemClickListener mListener = null;

	public WHawkSpinner(Context context) {
		super(context);
		mContext = context;
		setOnClickListener(this);
		errorInfo = "请先选择上级元素";
		viewId = getId();
	}

	public WHawkSpinner(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		setOnClickListener(this);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.whawkpoplist);
		errorInfo = attributes.getString(R.styleable.whawkpoplist_errorInfo);
		attributes.recycle();
		// A missing or empty attribute falls back to the built-in message.
		if (errorInfo == null || "".equals(errorInfo)) {
			errorInfo = "请先选择上级元素";
		}
		viewId = getId();
	}

	/**
	 * 根据下标设置文本、值
	 */
	public void setValue(String name, int value) {
		this.value = value;
		setText(name);
	}

	@Override
	public void onClick(View v) {
		if (enable) {
			int needHeight = initListView();
			if (needHeight != 0) {
				// Open and close toggle on pop showing: an outside touch dismisses it without
				// clearing pop, so the next tap opens a new list.
				if (pop != null && pop.isShowing()) {
					if (mShowSpacerByPop != null) {
						mShowSpacerByPop.setVisibility(View.GONE);
					}
					pop.dismiss();
					pop = null;
				} else {
					pop = new PopupWindow(mContext);
					pop.setWidth(getWidth());
					if (type == WHawkSpinnerType.pop) {
						pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.select_back_2));
					} else {
						pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.listview_background));
					}
					pop.setHeight(needHeight);
					pop.setContentView(listView);
					if (mShowSpacerByPop != null) {
						pop.setOutsideTouchable(false);
						mShowSpacerByPop.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams) mShowSpacerByPop.getLayoutParams();
						spacerParams.height = needHeight;
						mShowSpacerByPop.setLayoutParams(spacerParams);
						// 以View的左下角为原点
						pop.showAsDropDown(this, 0, -1 * (needHeight / 2));
					} else {
						pop.setOutsideTouchable(true);
						// Focusable, the list takes the outside touch that closes it, so a touch on
						// the spinner only closes it rather than closing and reopening it.
						pop.setFocusable(true);
						pop.showAsDropDown(this, 0, -1);
					}
				}
			}
		}
	}

	/**
	 * 初始化列表 设置相关信息
	 */
	private int initListView() {
		int dataHeight = 0;
		if (datas == null || datas.size() == 0) {
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		} else {
			listView = new ListView(mContext);
			listView.setVerticalScrollBarEnabled(scrollBar);
			listView.setDivider(getResources().getDrawable(R.drawable.gray_line));
			listView.setAdapter(new ListAdapter());
			int dataSize = datas.size();
			// Each row counts as 36dp plus the text size in px, minus 1px per row. At density 3, 3
			// rows give (108 + 42) × 3 − 3 = 447px before the half-screen cap.
			dataHeight = NumberUtil.dip2px(mContext, 36) * dataSize + NumberUtil.sp2px(mContext, TEXT_SIZE) * dataSize - dataSize;
			if (type == WHawkSpinnerType.pop) {
				// The pop type adds 30px for its background.
				dataHeight += 30;
			}
			if (dataHeight > screenHeight / 2) {
				dataHeight = screenHeight / 2;
			}
		}
		return dataHeight;
	}

	/**
	 * 获取选择的值
	 */
	public int getValue() {
		return value;
	}

	/**
	 * 获取某一项的值
	 */
	public Map<String, Object> getValueObject(int idx) {
		return datas.get(idx);
	}

	/**
	 * 不可用
	 */
	public void disable() {
		// Taps do nothing until enable is called, and enable also clears this text.
		setText("不需要选择");
		enable = false;
	}

	/**
	 * 可用
	 */
	public void enable() {
		setText("");
		enable = true;
	}

	/**
	 * 初始化(不用)
	 */
	@Deprecated
	public void init(int screenHeight, List<Map<String, Object>> datas, boolean scrollBar) {
		// Same as the overload below, except that the caller supplies the screen height.
		enable();
		this.scrollBar = scrollBar;
		if (type != WHawkSpinnerType.pop) {
			setHint("请选择");
		}
		this.screenHeight = screenHeight;
		this.datas = datas;
	}
	/**
	 * 初始化
	 */
	public void init(List<Map<String, Object>> datas, boolean scrollBar) {
		enable();
		this.scrollBar = scrollBar;
		if (type != WHawkSpinnerType.pop) {
			setHint("请选择");
		}
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Takes the screen height from the default display, which sets the half-screen list cap.
		screenHeight  = display.getHeight();
		this.datas = datas;
	}

	/**
	 * 添加一个选项
	 */
	public void addOption(String name, Object value) {
		// An init call must have set datas already, since the new option is appended to that list.
		Map<String, Object> map = new HashMap<>();
		map.put("name", name);
		map.put("value", value);
		datas.add(map);
	}

	/**
	 * 初始化
	 */
	public void init(int screenHeight, List<Map<String, Object>> datas, int value, String name, boolean scrollBar) {
		enable();
		this.scrollBar = scrollBar;
		this.value = value;
		this.screenHeight = screenHeight;
		this.datas = datas;
		setText(name);
	}

	/**
	 * 初始化
	 */
	public void init(int screenHeight,int[] array,int value,String name,boolean scrollBar){
		enable();
		this.scrollBar = scrollBar;
		this.value = value;
		this.screenHeight = screenHeight;
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		// Each number becomes an option whose name is its decimal text and whose value is the
		// number.
		for (int number : array) {
			Map<String,Object> option = new HashMap<String,Object>();
			option.put("name", String.valueOf(number));
			option.put("value", number);
			datas.add(option);
		}
		this.datas = datas;
		setText(name);
	}

	/**
	 * 内部适配器
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.ad_select_nomargin, null);
			} else {
				view = convertView;
			}
			TextView nameView = (TextView) view.findViewById(R.id.select_name);
			// use sp 字体大小
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
			nameView.setText(String.valueOf(datas.get(position).get("name")));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> currentMap = datas.get(position);
					String name = String.valueOf(currentMap.get("name"));
					// 是否是类型超过 最大值
					if (name.length() > maxSize) {
						name = StringUtil.append(name.substring(0, 3), "..");
						setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					} else {
						setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
					}
					if (type != WHawkSpinnerType.pop) {
						setText(name);
					}
					// Option values must be Integer here, or the cast throws.
					value = (Integer) currentMap.get("value");
					if (mShowSpacerByPop != null) {
						mShowSpacerByPop.setVisibility(View.GONE);
					}
					// Clearing pop makes the next tap build and open a new popup instead of
					// closing one.
					pop.dismiss();
					pop = null;
					if (mListener != null) {
						// spinner item position value name id
						mListener.onSpinnerClickListener(WHawkSpinner.this, position, value, name, viewId);
					}
				}
			});
			return view;
		}
	}

	/**
	 * 实现类监听 此spinner点击item事件
	 */
	public interface OnSpinnerItemClickListener {
		public void onSpinnerClickListener(WHawkSpinner spinner, int position, int value, String name, int id);
	}

	/**
	 * 设置此spinner的监听事件
	 */
	public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 设置一个view作为弹出列表的占位区域
	 */
	public void setOnShowPopSpacerByPop(View view) {
		mShowSpacerByPop = view;
	}
}
