/*
 * Builds the option lists for a two-column filter menu, reports the default choice, and hands the
 * lists to the WHawkSlideMenu given to the constructor. setData fills gender and then type with
 * maps holding "name" and "value". It calls the listener with value 0 and "不限" for both columns,
 * and construct then passes the lists in that order to the menu's init. The listener is called
 * without a null check, so setOnSelectListener must come before setData.
 */
package cn.tallatra.qsjs.util;

import android.content.Context;

import cn.tallatra.frame.component.WHawkSlideMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选数据
 */
public class DataTool {

    public OnSelectListener onSelectListener;

    public interface OnSelectListener {
        /**
         * Receives the selected value and display name for each column. setData calls it once,
         * with both columns at 0.
         */
        void getData(int genderObjValue, String genderObjName, int typeObjValue, String typeObjName);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    // 性别
    protected ArrayList<Map<String, Object>> gender = new ArrayList<Map<String, Object>>();
    // 类型
    protected ArrayList<Map<String, Object>> type = new ArrayList<Map<String, Object>>();
    protected Context ctx;
    protected WHawkSlideMenu container;

    public DataTool(Context ctx, WHawkSlideMenu container) {
        this.ctx = ctx;
        this.container = container;
    }

    /**
     * 往数据列表中添加数据
     */
    protected void addItem(ArrayList<Map<String, Object>> list,
                           String name, int value) {
        // Each option is a map keyed "name" for the label and "value" for the code, with the value
        // autoboxed to Integer.
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", name);
        item.put("value", value);
        list.add(item);
    }

    /**
     * 添加数据
     */
    public void setData() {
        // 性别
        addItem(gender, "不限", 0);
        addItem(gender, "男", 1);
        addItem(gender, "女", 2);
        addItem(gender, "男女均可", 3);
        int genderObjValue = 0;
        String genderObjName = "不限";
        // 类型
        addItem(type, "不限", 0);
        addItem(type, "减肥", 1);
        addItem(type, "增肌", 2);
        addItem(type, "通用", 3);
        int typeObjValue = 0;
        String typeObjName = "不限";
        onSelectListener.getData(genderObjValue, genderObjName, typeObjValue, typeObjName);

        // Calling setData again appends a second copy of every option, because the lists are never
        // cleared.
        this.construct();
    }

    /**
     * 构造数据并初始化菜单
     */
    public void construct() {
        // The list order fixes the menu order: gender first, type second.
        List<ArrayList<Map<String, Object>>> datas = new ArrayList<ArrayList<Map<String, Object>>>();
        datas.add(gender);
        datas.add(type);
        container.init(datas);
    }
}
