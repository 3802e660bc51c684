/*
 * Shows today's training progress on an arc bar and a breakfast, lunch and dinner food record,
 * each meal with a photo, a note and optional tags. lazyLoad fetches "trainApp/todayTrain" on
 * every resume and after each save or delete. It refills the meal fields, thumbnails, delete
 * buttons, note lines and the two photo lists that the viewer reads. Tapping an empty meal opens
 * popFoodPic, which copies that meal into the shared food* fields; a picked photo flows through
 * onActivityResult to uploadPic, and confirm posts the record. A filled meal opens the viewer
 * through showPic, and delete posts the same save endpoint with empty values after a confirmation
 * dialog.
 */
package cn.tallatra.qsjs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.ColorArcProgressBar;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.fragment.BaseFragment;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.request.UploadRequest;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.PhotoFragmentUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.record.HistoryTrainRecordActivity;
import cn.tallatra.qsjs.activity.train.TswkFoodActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_train_stat3)
public class TrainStat3Fragment extends BaseFragment {
    /**
     * The popup's tag texts; the selected ones are saved, comma-joined, as the "tag" string.
     */
    private static final String foodTag1 = "好难吃";
    private static final String foodTag2 = "没吃饱";
    private static final String foodTag3 = "想喝饮料";
    private static final String foodTag4 = "想吃汉堡";
    private static final String foodTag5 = "想吃麻辣";
    private static final String foodTag6 = "宁愿不吃";
    @Inject(R.id.foodPic_container)
    private LinearLayout ll_foodPic_container;
    @Inject(value = R.id.bar)
    private ColorArcProgressBar bar;
    @Inject(click = true, value = R.id.go_history_train_record)
    private LinearLayout ll_go_history_train_record;
    @Inject(click = true, value = R.id.go_tswkRecommend)
    private LinearLayout ll_go_tswkRecommend;
    @Inject(click = true, value = R.id.breakfastPic)
    private ImageView iv_breakfastPic;
    @Inject(click = true, value = R.id.breakfastDel)
    private ImageView iv_breakfastDel;
    @Inject(R.id.breakfastNote)
    private TextView tv_breakfastNote;
    @Inject(click = true, value = R.id.lunchPic)
    private ImageView iv_lunchPic;
    @Inject(click = true, value = R.id.lunchDel)
    private ImageView iv_lunchDel;
    @Inject(R.id.lunchNote)
    private TextView tv_lunchNote;
    @Inject(click = true, value = R.id.dinnerPic)
    private ImageView iv_dinnerPic;
    @Inject(click = true, value = R.id.dinnerDel)
    private ImageView iv_dinnerDel;
    @Inject(R.id.dinnerNote)
    private TextView tv_dinnerNote;
    @Inject(R.id.noPlanNote1)
    private TextView tv_noPlanNote1;
    @Inject(R.id.noPlanNote2)
    private TextView tv_noPlanNote2;

    /**
     * Scratch reference reused for each meal's viewer entry; a fresh map is created per meal, so
     * earlier entries in picDatas are not overwritten.
     */
    private Map<String, Object> img;
    /**
     * Holds only the meals that have a photo, in breakfast, lunch, dinner order. Each entry keys
     * its URL under "pic", which showPic hands to the viewer as the key to read.
     */
    private List<Map<String, Object>> picDatas;
    /**
     * Bare URLs kept parallel to picDatas, so indexOf on a meal's URL gives that meal's position
     * in the viewer list.
     */
    private List<String> picStrDatas;
    /**
     * The food* fields are the working copy of the one meal whose popup is open; popFoodPic fills
     * them, the tag toggles, the upload callback and confirm change them, and delFoodPic
     * overwrites them.
     */
    private String foodTitle;
    private String foodPic;
    /**
     * Points at the image inside the most recently opened popup; uploadPic loads the uploaded
     * photo into it, and it stays null until a popup has been shown.
     */
    private ImageView iv_foodPic;
    private String foodNote;
    private String foodTag;
    /**
     * Meal values as last returned by the server; an empty meal URL is what onClick uses to choose
     * between the edit popup and the viewer.
     */
    private String breakfast;
    private String breakfastNote;
    private String breakfastTag;
    private String lunch;
    private String lunchNote;
    private String lunchTag;
    private String dinner;
    private String dinnerNote;
    private String dinnerTag;
    /**
     * Set in onAttach and cast to Activity for screen-width measurement, so the host is expected
     * to be an Activity.
     */
    private Context mContext;
    /**
     * Mutable tag selection for the open popup; the tag click handlers add and remove names here.
     */
    private List<String> foodTagList;
    /**
     * The six tags in fixed order; confirm walks this list to serialize the selection, which fixes
     * the saved order regardless of click order.
     */
    private List<String> baseFoodTagList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Resets both photo lists, then requests today's data; the callback rebuilds every meal view
     * and the photo lists from the response.
     */
    @Override
    public void lazyLoad() {        //获取当前计时
        picStrDatas = new ArrayList<>();
        picDatas = new ArrayList<>();

        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                long totalTime = StringUtil.toLong(obj.get("totalTime"));
                long completeTimeLength = StringUtil.toLong(obj.get("completeTimeLength"));
                long totalTimeLength = StringUtil.toLong(obj.get("totalTimeLength"));

                // Both maximum and completed lengths are divided by 60 with long integer division,
                // so 150 becomes 2 and anything under 60 becomes 0; totalTime is passed through
                // undivided.
                bar.setMaxValues(totalTimeLength / 60);
                bar.setCurrentValues(totalTime, completeTimeLength / 60);
                //按比例 求图片容器的height 因为图片布局为正方形
                int height = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 30) - NumberUtil.dip2px(mContext, 20)) / 3 + NumberUtil.dip2px(mContext, 10);
                LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                ll_foodPic_container.setLayoutParams(LP_MM);

                //默认图片设置
                iv_breakfastPic.setImageResource(R.mipmap.p3_breakfast_default);
                iv_lunchPic.setImageResource(R.mipmap.p3_lunch_default);
                iv_dinnerPic.setImageResource(R.mipmap.p3_dinner_default);
                picDatas.clear();
                picStrDatas.clear();

                // Breakfast first, then lunch, then dinner, which fixes the order of entries in
                // picDatas and picStrDatas.
                breakfast = StringUtil.toString(obj.get("breakfast"));
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("breakfast")))) {
                    img = new HashMap<>();
                    img.put("pic", breakfast);
                    picDatas.add(img);
                    picStrDatas.add(breakfast);
                    // The delete button appears only for a meal that has a photo.
                    iv_breakfastDel.setVisibility(View.VISIBLE);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get(
                            "breakfast")), iv_breakfastPic, ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_breakfastDel.setVisibility(View.GONE);
                }
                breakfastNote = StringUtil.toString(obj.get("breakfastNote"));
                breakfastTag = StringUtil.toString(obj.get("breakfastTag"));

                // Note and tags are joined with a full-width comma only when both are present, and
                // the tags' commas become full-width too: note "a" with tags "好难吃,没吃饱" shows
                // "a，好难吃，没吃饱", while an empty note shows just "好难吃，没吃饱".
                tv_breakfastNote.setText((StringUtil.isNotEmpty(breakfastNote) &&
                        StringUtil.isNotEmpty(breakfastTag)) ?
                        (breakfastNote + "，" + breakfastTag.replace(",", "，")) :
                        (breakfastNote + breakfastTag.replace(",", "，")));

                // The note line is hidden when both note and tags are empty.
                if (StringUtil.isNotEmpty(tv_breakfastNote.getText().toString())) {
                    tv_breakfastNote.setVisibility(View.VISIBLE);
                } else {
                    tv_breakfastNote.setVisibility(View.GONE);
                }

                // Lunch follows the same steps as breakfast: viewer entry, delete button,
                // thumbnail, then the combined note line.
                lunch = StringUtil.toString(obj.get("lunch"));
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("lunch")))) {
                    img = new HashMap<>();
                    img.put("pic", lunch);
                    picDatas.add(img);
                    picStrDatas.add(lunch);
                    iv_lunchDel.setVisibility(View.VISIBLE);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("lunch")), iv_lunchPic, ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_lunchDel.setVisibility(View.GONE);
                }
                lunchNote = StringUtil.toString(obj.get("lunchNote"));
                lunchTag = StringUtil.toString(obj.get("lunchTag"));

                tv_lunchNote.setText((StringUtil.isNotEmpty(lunchNote) &&
                        StringUtil.isNotEmpty(lunchTag)) ?
                        (lunchNote + "，" + lunchTag.replace(",", "，")) :
                        (lunchNote + lunchTag.replace(",", "，")));

                if (StringUtil.isNotEmpty(tv_lunchNote.getText().toString())) {
                    tv_lunchNote.setVisibility(View.VISIBLE);
                } else {
                    tv_lunchNote.setVisibility(View.GONE);
                }

                // Dinner repeats the same steps and is appended last to the photo lists.
                dinner = StringUtil.toString(obj.get("dinner"));
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("dinner")))) {
                    img = new HashMap<>();
                    img.put("pic", dinner);
                    picDatas.add(img);
                    picStrDatas.add(dinner);
                    iv_dinnerDel.setVisibility(View.VISIBLE);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("dinner")), iv_dinnerPic, ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_dinnerDel.setVisibility(View.GONE);
                }
                dinnerNote = StringUtil.toString(obj.get("dinnerNote"));
                dinnerTag = StringUtil.toString(obj.get("dinnerTag"));

                tv_dinnerNote.setText((StringUtil.isNotEmpty(dinnerNote) &&
                        StringUtil.isNotEmpty(dinnerTag)) ?
                        (dinnerNote + "，" + dinnerTag.replace(",", "，")) :
                        (dinnerNote + dinnerTag.replace(",", "，")));
                if (StringUtil.isNotEmpty(tv_dinnerNote.getText().toString())) {
                    tv_dinnerNote.setVisibility(View.VISIBLE);
                } else {
                    tv_dinnerNote.setVisibility(View.GONE);
                }


                // Splitting an empty string yields one empty element, so index 0 always exists.
                // The second line is filled only when the value contains a comma followed by text,
                // and emptied otherwise.
                String[] noPlanNote = StringUtil.toString(obj.get("noPlanNote")).split(",");
                tv_noPlanNote1.setText(noPlanNote[0]);
                // Elements past the second are ignored: "a,b,c" shows "a" and "b".
                if (noPlanNote.length > 1) {
                    tv_noPlanNote2.setText(noPlanNote[1]);
                } else {
                    tv_noPlanNote2.setText("");
                }
            }

            // A failed load changes nothing here, so the views keep whatever the previous load
            // set.
            @Override
            public void onError(int code, Object message) {
            }
        });
        mapRequest.requestNoLoad("trainApp/todayTrain");
    }

    @Override
    protected void init() {
        baseFoodTagList = new ArrayList<>();
        baseFoodTagList.add(foodTag1);
        baseFoodTagList.add(foodTag2);
        baseFoodTagList.add(foodTag3);
        baseFoodTagList.add(foodTag4);
        baseFoodTagList.add(foodTag5);
        baseFoodTagList.add(foodTag6);
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_history_train_record://历史训练记录
                jump2Activity(HistoryTrainRecordActivity.class);
                break;
            case R.id.go_tswkRecommend://饮食推荐
                jump2Activity(TswkFoodActivity.class);
                break;

            case R.id.breakfastPic:
                if (StringUtil.isEmpty(breakfast)) {
                    popFoodPic(iv_breakfastPic, 1);
                } else {
                    // The index is offset by one before it is passed as "now". Example: if only
                    // lunch and dinner have photos, dinner sits at index 1 and gets now = 2. If
                    // two meals share one URL, indexOf returns the first.
                    showPic(picDatas, picStrDatas.indexOf(breakfast) + 1);
                }
                break;
            case R.id.breakfastDel:
                delFoodPic(1);
                break;

            case R.id.lunchPic:
                if (StringUtil.isEmpty(lunch)) {
                    popFoodPic(iv_lunchPic, 2);
                } else {
                    showPic(picDatas, picStrDatas.indexOf(lunch) + 1);
                }
                break;
            case R.id.lunchDel:
                delFoodPic(2);
                break;

            case R.id.dinnerPic:
                if (StringUtil.isEmpty(dinner)) {
                    popFoodPic(iv_dinnerPic, 3);

                } else {
                    showPic(picDatas, picStrDatas.indexOf(dinner) + 1);
                }
                break;
            case R.id.dinnerDel:
                delFoodPic(3);
                break;

        }
    }

    /**
     * Copies the chosen meal into the shared food* fields, builds a full-screen focusable popup
     * for photo, note and tags, and wires toggles, close, cancel and confirm. A type other than 1
     * to 3 leaves the previous food* values in place.
     */
    private void popFoodPic(View view, final int type) {
        if (type == 1) {
            foodTitle = "早餐";
            foodPic = breakfast;
            foodNote = breakfastNote;
            foodTag = breakfastTag;
        } else if (type == 2) {
            foodTitle = "午餐";
            foodPic = lunch;
            foodNote = lunchNote;
            foodTag = lunchTag;
        } else if (type == 3) {
            foodTitle = "晚餐";
            foodPic = dinner;
            foodNote = dinnerNote;
            foodTag = dinnerTag;
        }

        // An empty tag string splits to a single empty element, which matches no tag, so nothing
        // starts highlighted. Before the first load the tags are still null and count as empty.
        String[] foodTagArr = StringUtil.toString(foodTag).split(",");
        // Wrapping the fixed-size Arrays.asList result in an ArrayList is what lets the tag
        // handlers add and remove entries.
        foodTagList = new ArrayList<>(Arrays.asList(foodTagArr));

        // Each call inflates a new popup view, so every opening starts from the current food*
        // values rather than from an earlier popup's edits.
        View con = LayoutInflater.from(mContext).inflate(R.layout.pop_food_record, null);
        final PopupWindow popWnd = new PopupWindow(con, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(con);

        TextView tv_title = (TextView) con.findViewById(R.id.title);
        ImageView iv_close = (ImageView) con.findViewById(R.id.close);

        LinearLayout ll_stageSummary = con.findViewById(R.id.stageSummary);

        iv_foodPic = (ImageView) con.findViewById(R.id.foodPic);
        final EditText et_foodNote = (EditText) con.findViewById(R.id.foodNote);
        final TextView tv_foodTag1 = (TextView) con.findViewById(R.id.foodTag1);
        final TextView tv_foodTag2 = (TextView) con.findViewById(R.id.foodTag2);
        final TextView tv_foodTag3 = (TextView) con.findViewById(R.id.foodTag3);
        final TextView tv_foodTag4 = (TextView) con.findViewById(R.id.foodTag4);
        final TextView tv_foodTag5 = (TextView) con.findViewById(R.id.foodTag5);
        final TextView tv_foodTag6 = (TextView) con.findViewById(R.id.foodTag6);
        Button btn_confirm = (Button) con.findViewById(R.id.confirm);
        Button btn_cancel = (Button) con.findViewById(R.id.cancel);

        tv_title.setText(foodTitle);
        //按照高宽比例
        int stageSummaryHeight = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 30) - NumberUtil.dip2px(mContext, 10)) / 3 + NumberUtil.dip2px(mContext, 10);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, stageSummaryHeight);
        ll_stageSummary.setLayoutParams(LP);
        // Without a photo the popup image keeps its layout default until an upload replaces it.
        if (StringUtil.isNotEmpty(foodPic)) {
            ImageUtil.simpleLoadImage(mContext, foodPic, iv_foodPic, ImageUtil.ImageType.ImageTypeSmall);
        }
        et_foodNote.setText(StringUtil.toString(foodNote));

        // Every tag is first set to the unselected grey style, and only then are the selected ones
        // highlighted, so no style from the layout carries over.
        tv_foodTag1.setTextColor(Color.parseColor("#7e7e7e"));
        tv_foodTag1.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_foodTag2.setTextColor(Color.parseColor("#7e7e7e"));
        tv_foodTag2.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_foodTag3.setTextColor(Color.parseColor("#7e7e7e"));
        tv_foodTag3.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_foodTag4.setTextColor(Color.parseColor("#7e7e7e"));
        tv_foodTag4.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_foodTag5.setTextColor(Color.parseColor("#7e7e7e"));
        tv_foodTag5.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_foodTag6.setTextColor(Color.parseColor("#7e7e7e"));
        tv_foodTag6.setBackgroundColor(Color.parseColor("#eeeeee"));

        // A saved tag that matches none of the six stays in foodTagList but is never highlighted.
        // It is also dropped on confirm, because serialization only walks baseFoodTagList.
        for (String tag : foodTagList) {
            if (foodTag1.equals(tag)) {
                tv_foodTag1.setTextColor(Color.parseColor("#ffffff"));
                tv_foodTag1.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (foodTag2.equals(tag)) {
                tv_foodTag2.setTextColor(Color.parseColor("#ffffff"));
                tv_foodTag2.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (foodTag3.equals(tag)) {
                tv_foodTag3.setTextColor(Color.parseColor("#ffffff"));
                tv_foodTag3.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (foodTag4.equals(tag)) {
                tv_foodTag4.setTextColor(Color.parseColor("#ffffff"));
                tv_foodTag4.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (foodTag5.equals(tag)) {
                tv_foodTag5.setTextColor(Color.parseColor("#ffffff"));
                tv_foodTag5.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (foodTag6.equals(tag)) {
                tv_foodTag6.setTextColor(Color.parseColor("#ffffff"));
                tv_foodTag6.setBackgroundColor(Color.parseColor("#f4b627"));
            }
        }


        iv_foodPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera or gallery chooser with this fragment as the result target, so
                // the outcome arrives in onActivityResult.
                PhotoFragmentUtil.initPhoto(TrainStat3Fragment.this, getActivity());
            }
        });


        // Each tag click toggles that name in foodTagList and swaps between the grey and the
        // highlighted style; all six handlers follow this pattern.
        tv_foodTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodTagList.contains(foodTag1)) {
                    foodTagList.remove(foodTag1);
                    tv_foodTag1.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_foodTag1.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    foodTagList.add(foodTag1);
                    tv_foodTag1.setTextColor(Color.parseColor("#ffffff"));
                    tv_foodTag1.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_foodTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodTagList.contains(foodTag2)) {
                    foodTagList.remove(foodTag2);
                    tv_foodTag2.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_foodTag2.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    foodTagList.add(foodTag2);
                    tv_foodTag2.setTextColor(Color.parseColor("#ffffff"));
                    tv_foodTag2.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_foodTag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodTagList.contains(foodTag3)) {
                    foodTagList.remove(foodTag3);
                    tv_foodTag3.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_foodTag3.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    foodTagList.add(foodTag3);
                    tv_foodTag3.setTextColor(Color.parseColor("#ffffff"));
                    tv_foodTag3.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_foodTag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodTagList.contains(foodTag4)) {
                    foodTagList.remove(foodTag4);
                    tv_foodTag4.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_foodTag4.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    foodTagList.add(foodTag4);
                    tv_foodTag4.setTextColor(Color.parseColor("#ffffff"));
                    tv_foodTag4.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_foodTag5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodTagList.contains(foodTag5)) {
                    foodTagList.remove(foodTag5);
                    tv_foodTag5.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_foodTag5.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    foodTagList.add(foodTag5);
                    tv_foodTag5.setTextColor(Color.parseColor("#ffffff"));
                    tv_foodTag5.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_foodTag6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodTagList.contains(foodTag6)) {
                    foodTagList.remove(foodTag6);
                    tv_foodTag6.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_foodTag6.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    foodTagList.add(foodTag6);
                    tv_foodTag6.setTextColor(Color.parseColor("#ffffff"));
                    tv_foodTag6.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });

        //隐藏pop
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        // Close and cancel only dismiss; nothing is posted, so an uploaded photo and any edited
        // note or tags are not saved.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo is required, either the meal's existing one or one set by uploadPic;
                // without it a prompt naming the meal appears and the popup stays open.
                if (StringUtil.isEmpty(foodPic)) {
                    toast("请上传" + foodTitle + "照片");
                } else {
                    foodNote = et_foodNote.getText().toString();
                    foodTag = "";
                    // Example: clicking "想喝饮料" and then "好难吃" yields "好难吃,想喝饮料", since the loop
                    // follows baseFoodTagList order, not click order.
                    for (String tagTemp : baseFoodTagList) {
                        if (foodTagList.contains(tagTemp)) {
                            if (StringUtil.isEmpty(foodTag)) {
                                foodTag = tagTemp;
                            } else {
                                foodTag = foodTag + "," + tagTemp;
                            }
                        }
                    }
                    // On success the screen reloads and the popup closes; on error the popup stays
                    // open with its edits.
                    SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                        @Override
                        public void onSuccess(String obj) {
                            lazyLoad();
                            popWnd.dismiss();
                        }

                        @Override
                        public void onError(int code, Object message) {
                        }
                    });
                    simpleRequest.request("foodRecordApp/saveFoodRecord",
                            "pic", foodPic,
                            "note", foodNote,
                            "type", type,
                            "tag", foodTag);
                }
            }
        });
        // Shown at the bottom of the window that holds the tapped meal image; the popup is
        // full-screen, so it covers the whole window.
        popWnd.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Clears the shared food* fields and asks for confirmation; only the confirm button sends the
     * request. A deletion is sent as a save of the same meal type with empty pic, note and tag.
     */
    private void delFoodPic(final int type) {
        // The food* fields are overwritten at once, even if the dialog is then cancelled;
        // popFoodPic reassigns them before any later edit, so the overwrite has no effect there.
        if (type == 1) {
            foodTitle = "早餐";
            foodPic = "";
            foodNote = "";
            foodTag = "";
        } else if (type == 2) {
            foodTitle = "午餐";
            foodPic = "";
            foodNote = "";
            foodTag = "";
        } else if (type == 3) {
            foodTitle = "晚餐";
            foodPic = "";
            foodNote = "";
            foodTag = "";
        }

        // The request is built before the dialog so the confirm listener can send it; its success
        // reloads the screen.
        final SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                lazyLoad();
            }

            @Override
            public void onError(int code, Object message) {
            }
        });
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
            .setContentText("确定删除" + foodTitle + "？").setCancelText("取消")
            .setConfirmText("确定").showCancelButton(true)
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    simpleRequest.request("foodRecordApp/saveFoodRecord",
                        "pic", foodPic,
                        "note", foodNote,
                        "type", type,
                        "tag", foodTag);
                }
            }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 为了获取用户所选择的相册图片的真实路径
        String imgPath = null;
        switch (requestCode) {
            // A successful capture returns no path here, so imgPath stays null and the temp-file
            // fallback below supplies it.
            case PhotoFragmentUtil.REQUEST_CAMERA://拍照
                if (resultCode == Activity.RESULT_OK) {
                    imgPath = null;
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                break;
            // The gallery path comes from resolving the returned Uri.
            case PhotoFragmentUtil.REQUEST_GALLERY://图库选择
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri_above = data.getData();
                    imgPath = PhotoFragmentUtil.getPath(mContext, uri_above);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        // Both non-OK paths have already returned, so this check always passes here.
        if (resultCode == Activity.RESULT_OK) {
            if (StringUtil.isEmpty(imgPath)) {//拍照时
                // With no path, the photo is read from the temp file name held in
                // PhotoFragmentUtil.
                imgPath = Constants.SDCARD_IMG_PATH + PhotoFragmentUtil.mTempName;
            }
            // A millisecond timestamp gives each compressed copy its own file name, so a new
            // capture never overwrites the previous copy.
            String tempPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
            PhotoFragmentUtil.ImageZipStr(imgPath, tempPic);
            PhotoFragmentUtil.hidePhotoDiag();
            uploadPic(tempPic);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the compressed file. On success the returned string becomes foodPic, which is the
     * value confirm later sends as "pic", and it is shown in the open popup's image; on error
     * foodPic keeps its previous value.
     */
    private void uploadPic(String picPath) {
        UploadRequest uploadRequest = new UploadRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                foodPic = obj;
                ImageUtil.simpleLoadImage(mContext, obj, iv_foodPic, ImageUtil.ImageType.ImageTypeSmall);//上传成功
            }

            @Override
            public void onError(int code, Object message) {
            }
        });
        uploadRequest.requestNoLoad("foodRecordApp/uploadFoodPic", "pic", picPath);
    }

    /**
     * The list and its URL key are handed to the viewer through its static fields rather than the
     * intent, so they must be set before startActivity; only the position travels as the "now"
     * extra.
     */
    private void showPic(List<Map<String, Object>> data, int now) {
        ShowImageActivity.picUrl = "pic";
        ShowImageActivity.datas = data;
        Intent intent = new Intent(app, ShowImageActivity.class);
        intent.putExtra("now", now);
        startActivity(intent);
    }

}
