/*
 * Shows a horizontal bar of tab labels, one per configured column, and each tab opens a drop-down
 * list of options for its column. The option lists come in through init as a list of lists of maps
 * with "name", "value" and "checked" keys. The tab index picks which inner list the shared
 * ListAdapter shows through nowData. Tapping a tab shows a gray mask popup and a list popup under
 * the parent view. Picking an option renames the tab, stores its value in values, marks it
 * checked, notifies the listener and closes the list. The list's dismiss listener then resets
 * nowItem and hides the mask. init must supply data before any tab is tapped.
 */
package cn.tallatra.frame.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.R;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下拉滑动菜单
 */
public class WHawkSlideMenu extends LinearLayout {

    private int itemPaddingDp = 15;
    /**
     * Paint color for the divider and underline lines drawn by each tab in onDraw.
     */
    private int normalColor = Color.parseColor("#ffffff");

    private int normalTextColor = Color.parseColor("#2b2b2b");
    private int defaultTextColor = Color.parseColor("#7e7e7e");
    private Context ctx;
    private ListView listView;
    /**
     * Tabs in the same order as the child views; initMeasure rebuilds this list.
     */
    private List<SlideText> views;

    /**
     * popWidth is the display width and popHeight is half the display height; width is each tab's
     * share of popWidth, and height is a fixed 44dp. For example, a 1080px display with 5 tabs
     * gives a width of 216.
     */
    private int popWidth;
    private int width;
    private int popHeight;
    private int height;
    /**
     * One option list per tab, indexed by tab position.
     */
    private List<ArrayList<Map<String, Object>>> datas;
    private PopupWindow pop;
    private PopupWindow maskPop;
    /**
     * Tab count, read from attributes with a default of 5; titles must hold at least this many
     * entries because initMeasure reads titles[i] for each tab.
     */
    private int number;
    private String[] titles;
    private static final float MENU_TEXT_SP = 14;
    /**
     * Holds the raw sp value 14 until setTitles converts it to pixels.
     */
    private float menuTextSize = MENU_TEXT_SP;
    private float optionTextSize = 14;
    /**
     * Option list of the tab whose list was opened last; ListAdapter reads it when it builds rows.
     */
    private ArrayList<Map<String, Object>> nowData;
    /**
     * Last chosen value per tab, sized to number when the view is built.
     */
    private Object[] values;
    /**
     * Shared by all tabs: the last option click sets it, and it decides the text color every
     * closed tab gets when redrawn.
     */
    private boolean isSelectedDefault = true;

    /**
     * nowIndex is the last tapped tab and stays set after the list closes; nowItem is the tab
     * whose list is open, or -1 when none is open.
     */
    private int nowIndex = -1;
    private int nowItem = -1;
    private SlideMenuClickListener mListener = null;
    /**
     * Per-tab messages shown when that tab's option list is empty.
     */
    private String[] errorInfos;

    public WHawkSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        // Count, titles and error messages come from styled attributes; titles and errors are
        // comma-separated strings split into arrays.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.whawkslideMenu);
        number = attributes.getInt(R.styleable.whawkslideMenu_number, 5);
        titles = attributes.getString(R.styleable.whawkslideMenu_titles).split(",");
        String errors = attributes.getString(R.styleable.whawkslideMenu_errors);
        attributes.recycle();
        views = new ArrayList<SlideText>();
        values = new Object[number];
        errorInfos = errors.split(",");

        initMeasure();
    }

    /**
     * Sizes the tabs from the display and rebuilds every tab view from titles. Existing children
     * and views are cleared first, so a second call from setTitles does not duplicate tabs.
     */
    private void initMeasure() {
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        popHeight = display.getHeight() / 2;
        popWidth = display.getWidth();
        width = popWidth / number;
        height = NumberUtil.dip2px(ctx, 44);
        removeAllViews();
        views.clear();
        for (int i = 0; i < number; i++) {
            SlideText view = new SlideText(ctx, i, number);
            view.setText(titles[i]);
            view.setWidth(width);
            view.setHeight(height);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, MENU_TEXT_SP);
            view.setTextColor(Color.parseColor("#7e7e7e"));
            views.add(view);
            addView(view);
        }
    }

    /**
     * Tabs are rebuilt with the text size in sp; menuTextSize then holds it in pixels, which
     * feeds the arrow offset in onDraw.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        initMeasure();
        menuTextSize = NumberUtil.sp2px(ctx, MENU_TEXT_SP);
    }

    /**
     * Puts the configured title back on a tab, replacing an option name set by a pick; the stored
     * value in values is left as it is.
     */
    public void resumeTitle(int index) {
        views.get(index).setText(titles[index]);
    }

    public void init(List<ArrayList<Map<String, Object>>> datas) {
        this.datas = datas;
    }

    /**
     * Replaces the list at index: inserting pushes the old list to index+1, which is then removed.
     * Index must already exist in datas.
     */
    public void setDatas(ArrayList<Map<String, Object>> data, int index) {
        datas.add(index, data);
        datas.remove(index + 1);
    }

    /**
     * Reports only the option list popup; the mask popup is not checked.
     */
    public boolean isShowPop() {
        boolean isShowing = false;
        if (pop != null && pop.isShowing()) {
            isShowing = true;
        }
        return isShowing;
    }

    public int getNowIndex() {
        return nowIndex;
    }

    private void closePop() {
        pop.dismiss();
    }

    /**
     * Builds a new ListView for nowItem's options and returns its height in pixels. It returns 0
     * after a toast when datas has no entry for the tab or the entry is empty, and doClick then
     * opens nothing. Each option gets 40dp, capped at popHeight. For example, 3 options at density
     * 3 give 360px, while 30 options on a 1920px display cap at 960.
     */
    private int initListView() {
        int listHeight = 0;
        if (datas.size() <= nowItem) {
            Toast.makeText(ctx, "数据不足", Toast.LENGTH_SHORT).show();
        } else {
            nowData = datas.get(nowItem);
            if (nowData.size() == 0) {
                Toast.makeText(ctx, errorInfos[nowItem], Toast.LENGTH_SHORT).show();
            } else {
                listView = new ListView(ctx);
                listView.setVerticalScrollBarEnabled(false);
                listView.setDivider(null);
                listView.setAdapter(new ListAdapter());
                int options = nowData.size();
                listHeight = options * NumberUtil.dip2px(ctx, 40);
                if (listHeight > popHeight) {
                    listHeight = popHeight;
                }
            }
        }
        return listHeight;
    }

    /**
     * Reads nowData at call time, so it always shows the options of the tab opened last.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return nowData.size();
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
                view = View.inflate(ctx, R.layout.ad_slide_menu_select, null);
            } else {
                view = convertView;
            }
            final Map<String, Object> option = nowData.get(position);

            TextView nameView = (TextView) view.findViewById(R.id.select_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);
            nameView.setText((String) option.get("name"));
            if (StringUtil.toDouble(option.get("checked")) == 1) {
                nameView.setTextColor(Color.parseColor("#2b2b2b"));
                nameView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                nameView.setTextColor(Color.parseColor("#2b2b2b"));
                nameView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is read again by position at click time, so the flag changes below
                    // affect the list that is currently shown.
                    Map<String, Object> currentMap = nowData.get(position);
                    SlideText tab = (SlideText) getChildAt(nowItem);
                    String name = (String) currentMap.get("name");
                    // Picking the option named 不限 marks the selection as the default, so redrawn
                    // tabs get the gray default text color.
                    isSelectedDefault = "不限".equals(name);
                    tab.setText(name);
                    values[nowItem] = currentMap.get("value");
                    // Every checked flag is cleared before the chosen one is set, which leaves
                    // exactly one checked option in this list.
                    for (Map<String, Object> map : nowData) {
                        map.put("checked", 0);
                    }
                    currentMap.put("checked", 1);
                    if (mListener != null) {
                        mListener.onSlideMenuClickListener(currentMap.get("value"), nowItem, currentMap);
                    }
                    // Dismissing fires the listener set in doClick, which repaints the tab, resets
                    // nowItem and hides the mask.
                    closePop();
                }
            });
            return view;
        }
    }


    /**
     * 滑动菜单子项
     */
    public class SlideText extends TextView implements OnClickListener {
        private int index;
        private int total;

        public SlideText(Context context, int index, int total) {
            super(context);
            this.index = index;
            this.total = total;
            setOnClickListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the size computed in initMeasure and ignores the parent's measure specs.
            setMeasuredDimension(width, height);
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (index < total) {
                Paint paint = new Paint();
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(NumberUtil.dip2px(ctx, 1));
                paint.setAntiAlias(true);
                paint.setColor(normalColor);
                // Vertical divider on the right edge, inset 6px at the top and bottom.
                canvas.drawLine(width, 6, width, height - 6, paint);

                // Text color, underline and arrow are applied only while this tab's list is not
                // open. doClick and the dismiss listener invalidate the tab so it repaints when
                // that changes.
                if (index != nowItem || pop == null || !pop.isShowing()) {
                    if (isSelectedDefault) {
                        setTextColor(defaultTextColor);
                    } else {
                        setTextColor(normalTextColor);
                    }
                    paint.setColor(normalColor);
                    paint.setStrokeWidth(NumberUtil.dip2px(ctx, 2));
                    canvas.drawLine(0, height, width, height, paint);
                    Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.mipmap.arr_choose);
                    int arrowWidth = arrow.getWidth();
                    int arrowHeight = arrow.getHeight();
                    // The arrow's x position is a centered start plus an estimated text width
                    // (chars × menuTextSize/2.5) plus the arrow height as a gap. For example, with
                    // width 216, a 24px arrow, 2 chars and menuTextSize 42, the result is 106 + 33
                    // + 24 = 163.
                    canvas.drawBitmap(arrow, (width - arrowWidth + 20) / 2 + (int) (getText().toString().length() * (menuTextSize / 2.5)) + arrowHeight,
                            (height - arrowHeight - 3) / 2 + (int) (menuTextSize / 2.5) - 3, paint);
                }
            }
        }

        @Override
        public void onClick(View v) {

            doClick();
        }

        /**
         * Tapping the open tab again closes its list; otherwise nowItem switches to this tab and
         * its list opens.
         */
        public void doClick() {
            nowIndex = index;
            if (nowItem == index && pop != null && pop.isShowing()) {
                closePop();
            } else {
                // nowItem must be set before initListView because it selects the data list and
                // error message.
                nowItem = index;
                int listHeight = initListView();
                if (listHeight != 0) {
                    // Repaints this tab so onDraw drops its underline and arrow while the list is
                    // open.
                    getChildAt(nowItem).invalidate();
                    // The mask is created once, and its size is fixed then. Its height is the
                    // display height (popHeight*2) minus the menu's top y: a 1920px display with
                    // the menu at y 300 gives 1620.
                    if (maskPop == null) {
                        maskPop = new PopupWindow(ctx);
                        maskPop.setWidth(popWidth);
                        int[] location = new int[2];
                        WHawkSlideMenu.this.getLocationOnScreen(location);
                        maskPop.setHeight(popHeight * 2 - location[1]);
                        maskPop.setBackgroundDrawable(ctx.getResources().getDrawable(R.mipmap.alpha_gray_back));
                        maskPop.setOutsideTouchable(true);
                        FrameLayout fLayout = new FrameLayout(ctx);
                        View maskView = new View(ctx);
                        fLayout.addView(maskView);
                        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        maskView.setLayoutParams(lParams);
                        maskView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tapping the mask hides only the mask; the list popup stays.
                                maskPop.dismiss();
                            }
                        });
                        maskPop.setContentView(fLayout);
                    }
                    // The mask is shown before the list, so the list popup lies above it.
                    maskPop.showAsDropDown((WHawkSlideMenu) getParent(), 0, 0);

                    // The list popup is created once; its height and content are replaced on every
                    // open.
                    if (pop == null) {
                        pop = new PopupWindow(ctx);
                        pop.setAnimationStyle(R.style.pop_style);
                        pop.setWidth(popWidth);

                        pop.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.dialog_no_radius_background));
                        pop.setOutsideTouchable(true);
                    }
                    pop.setHeight(listHeight);
                    pop.setContentView(listView);
                    pop.showAsDropDown((WHawkSlideMenu) getParent(), 0, 0);

                    // Set on every open; any dismissal repaints the tab, clears nowItem and hides
                    // the mask.
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (getChildAt(nowItem) != null) {
                                getChildAt(nowItem).invalidate();
                            }
                            nowItem = -1;
                            maskPop.dismiss();
                        }
                    });
                }
            }
        }
    }

    public void setOnSlideMenuClickListener(SlideMenuClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the chosen value, the tab position and the full option map.
     */
    public interface SlideMenuClickListener {
        void onSlideMenuClickListener(Object value, int position, Map<String, Object> map);
    }
}
