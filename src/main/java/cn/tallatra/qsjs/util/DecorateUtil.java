/*
 * Static helpers that build views for training and purchase screens. getStarValue maps a rating of
 * 1 to 5 to a label. addPlanCompletion and addStorePrice both clear the given container and fill
 * it row by row, 10 icons or 2 package cards per row, padding the last row with blank views so
 * every item keeps the same width. addStorePrice also keeps one card selected and writes the
 * chosen type and money into BuyMembershipActivity's static fields, both for the first card at
 * build time and on every tap.
 */
package cn.tallatra.qsjs.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.shop.BuyMembershipActivity;

import java.util.List;
import java.util.Map;

public class DecorateUtil {

    /**
     * 训练星级
     **/
    public static String getStarValue(int star) {
        // Any star outside 1 to 5, including 0, falls through and returns this empty string.
        String val = "";
        switch (star) {
            case 1:
                val = "没有完成";
                break;
            case 2:
                val = "有些不标准完成";
                break;
            case 3:
                val = "刚好达标完成";
                break;
            case 4:
                val = "有点挑战";
                break;
            case 5:
                val = "很轻松";
                break;
        }
        return val;
    }

    /**
     * 训练完成情况
     */
    public static void addPlanCompletion(Activity ctx, List<Double> planCompletionList, LinearLayout container) {
        // Clearing first lets the method be called again with new data without stacking rows.
        container.removeAllViews();
        // 第一层
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f);
        layout.setLayoutParams(LP_MM);
        // The margins are set on the params object after it was assigned, but the row holds that
        // same object, so they still take effect. Only this first row gets these params; later
        // rows are added with default params.
        LP_MM.setMargins(NumberUtil.dip2px(ctx, 1), NumberUtil.dip2px(ctx, 10), NumberUtil.dip2px(ctx, 15), 0);
        // 图标
        // layout_width = (screen - 30dp - 126dp) / 10;
        LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // Icons are square. On a 1080 px screen where 30dp and 126dp come to 90 and 378 px, each
        // side is (1080 - 90 - 378) / 10 = 61 px after integer division.
        ivParam.width = (NumberUtil.getScreenWidth(ctx) - NumberUtil.dip2px(ctx, 30) - NumberUtil.dip2px(ctx, 126)) / 10;
        ivParam.height = (NumberUtil.getScreenWidth(ctx) - NumberUtil.dip2px(ctx, 30) - NumberUtil.dip2px(ctx, 126)) / 10;

        ivParam.leftMargin = NumberUtil.dip2px(ctx, 14);
        container.addView(layout);
        // j runs one ahead of i, so a new row starts at j = 11, 21 and so on; 23 entries give rows
        // of 10, 10 and 3. An empty list leaves just the first row, with nothing in it.
        int j = 1;
        for (int i = 0; i < planCompletionList.size(); i++, j++) {
            if (j % 10 == 1 && j > 10) {
                layout = new LinearLayout(ctx);
                container.addView(layout);
            }
            Double completion = planCompletionList.get(i);
            ImageView iv = new ImageView(ctx);
            iv.setLayoutParams(ivParam);
            // The Double is unboxed for these checks: 1 shows the finished icon, 2 the
            // not-finished icon, and any other value, such as 0 or 1.5, the pending icon. A null
            // entry throws on unboxing.
            if (completion == 1) {// 完成的
                iv.setImageResource(R.mipmap.train_finished);
            } else if (completion == 2) {// 未完成的
                iv.setImageResource(R.mipmap.train_not_finished);
            } else {// 待完成的
                iv.setImageResource(R.mipmap.train_task);
            }
            layout.addView(iv);
            // After the last entry, the current row is filled up to 10 with image views that have
            // no picture, such as 7 blanks after a last row of 3, so the icons keep their width.
            if (i == (planCompletionList.size() - 1)) {
                int count = layout.getChildCount();
                for (int m = 0; m < (10 - count); m++) {
                    ImageView ivTemp = new ImageView(ctx);
                    ivTemp.setLayoutParams(ivParam);
                    layout.addView(ivTemp);
                }
            }

        }
    }

    /**
     * 套餐
     */
    public static void addStorePrice(final Activity ctx, final List<Map<String, Object>> priceList, final LinearLayout container) {
        container.removeAllViews();
        // 第一层
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
        layout.setLayoutParams(LP_MM);
        LP_MM.setMargins(NumberUtil.dip2px(ctx, 5), 0, NumberUtil.dip2px(ctx, 15), 0);
        // 图标
        // layout_width = (screen - 40dp) / 2;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // Two cards per row, each (screen - 40dp) / 2 wide and a fixed 109dp high, with 10dp left
        // and bottom margins.
        param.width = (int) ((NumberUtil.getScreenWidth(ctx) - NumberUtil.dip2px(ctx, 40)) / 2);
        param.height = (int) (NumberUtil.dip2px(ctx, 109));
        param.leftMargin = NumberUtil.dip2px(ctx, 10);
        param.bottomMargin = NumberUtil.dip2px(ctx, 10);

        // The first package is preselected, so its type and price go to BuyMembershipActivity
        // before any tap. A money value of -1 marks a free package and shows 0. An empty list
        // leaves those static fields unchanged.
        if (priceList.size() > 0) {
            BuyMembershipActivity.type = (int) StringUtil.toDouble(priceList.get(0).get("type"));
            if (StringUtil.toDouble(priceList.get(0).get("money")) == -1) {
                BuyMembershipActivity.tv_money.setText(StringUtil.toString(0));
            } else {
                BuyMembershipActivity.tv_money.setText(StringUtil.toString(priceList.get(0).get("money")));
            }
        }
        container.addView(layout);
        // Uses the same counting as addPlanCompletion but with rows of two: new rows start at j =
        // 3, 5 and so on. Unlike there, each new row gets LP_MM.
        int j = 1;
        for (int i = 0; i < priceList.size(); i++, j++) {
            if (j % 2 == 1 && j > 2) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final Map<String, Object> obj = priceList.get(i);
            // The type is read once here and captured by the click listener below.
            final double type = StringUtil.toDouble(obj.get("type"));
            // 套餐
            View inflate = LayoutInflater.from(ctx).inflate(R.layout.add_store_price, null);
            inflate.setLayoutParams(param);
            // 套餐宿主容器
            LinearLayout ll_main = (LinearLayout) inflate.findViewById(R.id.main);
            // 套餐金额容器
            LinearLayout ll_money_container = (LinearLayout) inflate.findViewById(R.id.money_container);
            // 套餐名称
            TextView tv_name = (TextView) inflate.findViewById(R.id.name);
            // 套餐金额
            TextView tv_money = (TextView) inflate.findViewById(R.id.money);
            // 免费
            TextView tv_free = (TextView) inflate.findViewById(R.id.free);
            // 给当前套餐容器打标签
            ll_main.setTag(StringUtil.toString(obj.get("type")));
            tv_name.setTag("name" + StringUtil.toString(obj.get("type")));
            tv_money.setTag("money" + StringUtil.toString(obj.get("type")));
            // 初始化选中状态
            if (i == 0) {
                tv_name.setTextColor(Color.parseColor("#ffffff"));
                tv_money.setTextColor(Color.parseColor("#f4b627"));
                ll_main.setBackgroundColor(Color.parseColor("#2b2b2b"));
            }
            // 是否免费
            if (StringUtil.toDouble(obj.get("money")) == -1) {
                // 金额容器
                ll_money_container.setVisibility(View.GONE);
                // 免费
                tv_free.setVisibility(View.VISIBLE);
            } else {
                ll_money_container.setVisibility(View.VISIBLE);
                tv_free.setVisibility(View.GONE);
            }

            tv_name.setText(StringUtil.toString(obj.get("name")));
            // The money text is set even for free packages, where it stays hidden.
            tv_money.setText(StringUtil.toString(obj.get("money")));
            // 套餐点击事件
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 其他的取消选中状态
                    for (Map<String, Object> map : priceList) {
                        View view = container.findViewWithTag(StringUtil.toString(map.get("type")));
                        View viewName = container.findViewWithTag("name" + StringUtil.toString(map.get("type")));
                        View viewMoney = container.findViewWithTag("money" + StringUtil.toString(map.get("type")));
                        view.setBackgroundResource(R.drawable.buy_select_border);
                        if (viewName instanceof TextView) {
                            TextView tv_beforeName = (TextView) viewName;
                            tv_beforeName.setTextColor(Color.parseColor("#7e7e7e"));
                        }
                        if (viewMoney instanceof TextView) {
                            TextView tv_beforeMoney = (TextView) viewMoney;
                            tv_beforeMoney.setTextColor(Color.parseColor("#2b2b2b"));
                        }
                    }
                    // 选中状态
                    View checkedView = container.findViewWithTag(StringUtil.toString(obj.get("type")));
                    View checkedViewName = container.findViewWithTag("name" + StringUtil.toString(obj.get("type")));
                    View checkedViewMoney = container.findViewWithTag("money" + StringUtil.toString(obj.get("type")));
                    checkedView.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    if (checkedViewName instanceof TextView) {
                        TextView tv_checkedName = (TextView) checkedViewName;
                        tv_checkedName.setTextColor(Color.parseColor("#ffffff"));
                    }
                    if (checkedViewMoney instanceof TextView) {
                        TextView tv_checkedMoney = (TextView) checkedViewMoney;
                        tv_checkedMoney.setTextColor(Color.parseColor("#f4b627"));
                    }

                    // Writes the tapped package's type and price to the same static fields set for
                    // the first package, so BuyMembershipActivity reflects the last tap.
                    BuyMembershipActivity.type = (int) type;
                    // 是否免费
                    if (StringUtil.toDouble(obj.get("money")) == -1) {
                        BuyMembershipActivity.tv_money.setText(StringUtil.toString(0));
                    } else {
                        BuyMembershipActivity.tv_money.setText(StringUtil.toString(obj.get("money")));
                    }
                }
            });
            layout.addView(inflate);
            // The last row is filled to two with invisible cards. INVISIBLE, unlike GONE, keeps
            // their space in the row.
            if (i == (priceList.size() - 1)) {
                int count = layout.getChildCount();
                for (int m = 0; m < (2 - count); m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.add_store_price, null);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    inflateTemp.setLayoutParams(param);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

}
