/*
 * Shows the user's diet history as a scrolling list in which each row holds one record's date and
 * its breakfast, lunch and dinner photo, note text and rating icon. Rows come from a
 * SwipeMenuScrollContainer2 built on the adapter and list view; the request map it uses comes from
 * scrollGetRequestParam. Tapping a meal photo rebuilds the shared picDatas and picStrDatas lists
 * from that row's meals. It then passes them to showPic, which opens ShowImageActivity through its
 * static fields.
 */
package cn.tallatra.qsjs.activity.record;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer2;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_history_diet_record, back = true)
public class HistoryDietRecordActivity extends ClickActivity implements SwipeMenuScrollContainer2.ScrollListener {

    @Inject(R.id.list_view)
    private SwipeMenuListView listView;
    /**
     * Owns the row data (its datas list is read by the item click handler) and is created in init
     * after the adapter, since it takes the adapter as an argument.
     */
    private SwipeMenuScrollContainer2 scroll;
    private WhawkScrollAdapter mAdapter;
    /**
     * Scratch map reused by every photo click; each meal gets a fresh HashMap so entries already
     * added to picDatas are not overwritten.
     */
    private Map<String, Object> img;
    /**
     * Shared across all rows and cleared on every photo click, so it only ever holds the meals of
     * the last tapped row.
     */
    private List<Map<String, Object>> picDatas;
    /**
     * Mirrors picDatas as plain URLs so indexOf can find the tapped photo's position; both lists
     * are filled in the same order and must stay aligned.
     */
    private List<String> picStrDatas;


    /**
     * Empty because no view in this screen is registered for clicks; photo taps use their own
     * listeners set in convert.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void init() {
        picStrDatas = new ArrayList<String>();
        picDatas = new ArrayList<Map<String, Object>>();

        mAdapter = new WhawkScrollAdapter(this, R.layout.ad_history_diet_record) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                // The date header is shown only on the first row of each run of equal dates.
                // Example: dates A, A, B show headers at positions 0 and 2 and hide the one at 1.
                if (helper.getPosition() > 0) {
                    Map<String, Object> lastItem = mAdapter.getItem(helper.getPosition() - 1);
                    if (StringUtil.toString(item.get("date")).equals(StringUtil.toString(lastItem.get("date")))) {
                        helper.setVisible(R.id.date, false);
                    } else {
                        helper.setVisible(R.id.date, true);
                    }
                } else {
                    helper.setVisible(R.id.date, true);
                }

                helper.setText(R.id.date, StringUtil.toString(item.get("date")));

                // Resets to the placeholder before any URL is applied, so a recycled row view does
                // not keep the previous record's photo.
                helper.setImageResource(R.id.breakfast, R.mipmap.breakfast_default);
                if (StringUtil.isNotEmpty(StringUtil.toString(item
                        .get("breakfast")))) {
                    helper.setVisible(R.id.breakfast_container, true);
                    helper.setImageUrl(R.id.breakfast, StringUtil.toString(item
                            .get("breakfast")));
                    // Builds the viewer list from the present meals in breakfast, lunch, dinner
                    // order, always including the tapped one.
                    helper.setOnClickListener(R.id.breakfast, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            picDatas.clear();
                            picStrDatas.clear();
                            img = new HashMap<>();
                            img.put("pic", StringUtil.toString(item.get("breakfast")));
                            picDatas.add(img);
                            picStrDatas.add(StringUtil.toString(item.get("breakfast")));
                            if (StringUtil.isNotEmpty(StringUtil.toString(item
                                    .get("lunch")))) {
                                img = new HashMap<>();
                                img.put("pic", StringUtil.toString(item.get("lunch")));
                                picDatas.add(img);
                                picStrDatas.add(StringUtil.toString(item.get("lunch")));
                            }
                            if (StringUtil.isNotEmpty(StringUtil.toString(item
                                    .get("dinner")))) {
                                img = new HashMap<>();
                                img.put("pic", StringUtil.toString(item.get("dinner")));
                                picDatas.add(img);
                                picStrDatas.add(StringUtil.toString(item.get("dinner")));
                            }
                            // The start index passed to the viewer is one-based. Example:
                            // breakfast, lunch and dinner all present, tapping breakfast gives
                            // list size 3, indexOf 0, now 1.
                            showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(item.get("breakfast"))) + 1);
                        }
                    });
                } else {
                    helper.setVisible(R.id.breakfast_container, false);
                }

                String breakfastNote = StringUtil.toString(item.get("breakfastNote"));
                String breakfastTag = StringUtil.toString(item.get("breakfastTag"));
                String breakfastText;
                // Joins note and tag with a full-width comma only when both are non-empty, and
                // turns ASCII commas inside the tag into full-width ones. Example: note "少油" and
                // tag "清淡,健康" give "少油，清淡，健康"; with an empty note the result is just "清淡，健康".
                if (StringUtil.isNotEmpty(breakfastNote) && StringUtil.isNotEmpty(breakfastTag)) {
                    breakfastText = breakfastNote + "，" + breakfastTag.replace(",", "，");
                } else {
                    breakfastText = breakfastNote + breakfastTag.replace(",", "，");
                }
                helper.setText(R.id.breakfastNote, breakfastText);

                // Parsed as a double and compared exactly: 0 hides the icon, 1.0 shows the like
                // icon, and any other value shows the other icon.
                double breakfastType = StringUtil.toDouble(item.get("breakfastType"));//是否点赞
                if (breakfastType == 0) {//未点评
                    helper.setVisible(R.id.breakfastType, false);
                } else {//点了赞或者差评
                    if (breakfastType == 1.0) {
                        helper.setImageResource(R.id.breakfastType, R.mipmap.p41_zan);
                    } else {
                        helper.setImageResource(R.id.breakfastType, R.mipmap.p41_zan_no);
                    }
                    helper.setVisible(R.id.breakfastType, true);
                }

                helper.setImageResource(R.id.lunch, R.mipmap.lunch_default);
                if (StringUtil.isNotEmpty(StringUtil.toString(item
                        .get("lunch")))) {
                    helper.setVisible(R.id.lunch_container, true);
                    helper.setImageUrl(R.id.lunch, StringUtil.toString(item
                            .get("lunch")));
                    // Same scheme as the breakfast handler, except that breakfast becomes optional
                    // and lunch is always added.
                    helper.setOnClickListener(R.id.lunch, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            picDatas.clear();
                            picStrDatas.clear();
                            if (StringUtil.isNotEmpty(StringUtil.toString(item
                                    .get("breakfast")))) {
                                img = new HashMap<>();
                                img.put("pic", StringUtil.toString(item.get("breakfast")));
                                picDatas.add(img);
                                picStrDatas.add(StringUtil.toString(item.get("breakfast")));
                            }
                            img = new HashMap<>();
                            img.put("pic", StringUtil.toString(item.get("lunch")));
                            picDatas.add(img);
                            picStrDatas.add(StringUtil.toString(item.get("lunch")));
                            if (StringUtil.isNotEmpty(StringUtil.toString(item
                                    .get("dinner")))) {
                                img = new HashMap<>();
                                img.put("pic", StringUtil.toString(item.get("dinner")));
                                picDatas.add(img);
                                picStrDatas.add(StringUtil.toString(item.get("dinner")));
                            }
                            // Example: breakfast empty, lunch and dinner present gives list
                            // [lunch, dinner], so tapping lunch yields now 1.
                            showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(item.get("lunch"))) + 1);
                        }
                    });
                } else {
                    helper.setVisible(R.id.lunch_container, false);
                }

                String lunchNote = StringUtil.toString(item.get("lunchNote"));
                String lunchTag = StringUtil.toString(item.get("lunchTag"));
                String lunchText;
                if (StringUtil.isNotEmpty(lunchNote) && StringUtil.isNotEmpty(lunchTag)) {
                    lunchText = lunchNote + "，" + lunchTag.replace(",", "，");
                } else {
                    lunchText = lunchNote + lunchTag.replace(",", "，");
                }
                helper.setText(R.id.lunchNote, lunchText);

                double lunchType = StringUtil.toDouble(item.get("lunchType"));//是否点赞
                if (lunchType == 0) {//未点评
                    helper.setVisible(R.id.lunchType, false);
                } else {//点了赞或者差评
                    if (lunchType == 1.0) {
                        helper.setImageResource(R.id.lunchType, R.mipmap.p41_zan);
                    } else {
                        helper.setImageResource(R.id.lunchType, R.mipmap.p41_zan_no);
                    }
                    helper.setVisible(R.id.lunchType, true);
                }

                helper.setImageResource(R.id.dinner, R.mipmap.dinner_default);
                if (StringUtil.isNotEmpty(StringUtil.toString(item
                        .get("dinner")))) {
                    helper.setVisible(R.id.dinner_container, true);
                    helper.setImageUrl(R.id.dinner, StringUtil.toString(item
                            .get("dinner")));
                    // Here dinner is always added last, after whichever earlier meals exist.
                    helper.setOnClickListener(R.id.dinner, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            picDatas.clear();
                            picStrDatas.clear();
                            if (StringUtil.isNotEmpty(StringUtil.toString(item
                                    .get("breakfast")))) {
                                img = new HashMap<>();
                                img.put("pic", StringUtil.toString(item.get("breakfast")));
                                picDatas.add(img);
                                picStrDatas.add(StringUtil.toString(item.get("breakfast")));
                            }
                            if (StringUtil.isNotEmpty(StringUtil.toString(item
                                    .get("lunch")))) {
                                img = new HashMap<>();
                                img.put("pic", StringUtil.toString(item.get("lunch")));
                                picDatas.add(img);
                                picStrDatas.add(StringUtil.toString(item.get("lunch")));
                            }
                            img = new HashMap<>();
                            img.put("pic", StringUtil.toString(item.get("dinner")));
                            picDatas.add(img);
                            picStrDatas.add(StringUtil.toString(item.get("dinner")));
                            // Example: breakfast empty, lunch and dinner present gives list
                            // [lunch, dinner], indexOf 1, so now 2.
                            showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(item.get("dinner"))) + 1);
                        }
                    });
                } else {
                    helper.setVisible(R.id.dinner_container, false);
                }

                String dinnerNote = StringUtil.toString(item.get("dinnerNote"));
                String dinnerTag = StringUtil.toString(item.get("dinnerTag"));
                String dinnerText;
                if (StringUtil.isNotEmpty(dinnerNote) && StringUtil.isNotEmpty(dinnerTag)) {
                    dinnerText = dinnerNote + "，" + dinnerTag.replace(",", "，");
                } else {
                    dinnerText = dinnerNote + dinnerTag.replace(",", "，");
                }
                helper.setText(R.id.dinnerNote, dinnerText);

                double dinnerType = StringUtil.toDouble(item.get("dinnerType"));//是否点赞
                if (dinnerType == 0) {//未点评
                    helper.setVisible(R.id.dinnerType, false);
                } else {//点了赞或者差评
                    if (dinnerType == 1.0) {
                        helper.setImageResource(R.id.dinnerType, R.mipmap.p41_zan);
                    } else {
                        helper.setImageResource(R.id.dinnerType, R.mipmap.p41_zan_no);
                    }
                    helper.setVisible(R.id.dinnerType, true);
                }
            }
        };
        scroll = new SwipeMenuScrollContainer2(this, mAdapter, listView);
        // This activity implements the container's ScrollListener, so the container can obtain
        // scrollGetRequestParam's request map from it.
        scroll.addScrollListener(this);
        scroll.reloadDataNoLoading();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position runs one ahead of the index into scroll.datas, hence the minus
                // one.
                Map<String, Object> map = scroll.datas.get(position - 1);
            }
        });
    }

    @Override
    public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
        // Returns a fresh map on each call; the only entry is the relative "url" for the history
        // request.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("url", "recordApp/foodHistory");
        return param;
    }

    /**
     * Hands data to ShowImageActivity through static fields, so they must be set before
     * startActivity. "pic" names the key under which each map in datas holds its URL, matching the
     * key the click handlers use. datas is handed over by reference, so a later photo click that
     * clears and refills picDatas changes the list that ShowImageActivity.datas points to.
     */
    private void showPic(List<Map<String, Object>> datas, int now) {
        ShowImageActivity.picUrl = "pic";
        ShowImageActivity.datas = datas;
        Intent intent = new Intent(app, ShowImageActivity.class);
        intent.putExtra("now", now);
        startActivity(intent);
    }
}
