/*
 * Shows today's training screen. One request in lazyLoad fetches the plan, meals, notes, rating
 * and exercise loops, fills the header, the three meal slots, the loop list and the stage summary,
 * and queues the plan's videos for download. onResume builds the adapter and the fixed tag lists
 * once, re-attaches the app bar listener and reloads on every resume. Meal records and the stage
 * review are edited in full-screen popups; a photo tap starts PhotoFragmentUtil's picker, whose
 * result reaches onActivityResult and uploadPic and lands in the popup chosen by isFoodPic and
 * planCommentPicIndex. The popup flags and isShowing checks keep the food, stage and today-summary
 * popups from opening over one another, and every save or delete reloads through lazyLoad.
 */
package cn.tallatra.qsjs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollBaseFragmentAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.ColorArcProgressBar;
import cn.tallatra.frame.component.NoScrollListView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.fragment.BaseFragment;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.request.UploadRequest;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.PhotoFragmentUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.download.TaskInfo;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.train.GroupTrainActivity;
import cn.tallatra.qsjs.activity.train.SingleTrainActivity;
import cn.tallatra.qsjs.activity.train.TswkFoodActivity;
import cn.tallatra.qsjs.activity.train.TswkTrainActivity;
import cn.tallatra.qsjs.util.DecorateUtil;
import cn.tallatra.qsjs.util.PopMsgUtil;
import cn.tallatra.qsjs.util.PopTodayTrainSummaryUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout named by the class annotation supplies every injected view below; fields injected
 * with click = true are the ones whose ids appear in onClick's switch.
 */
@Inject(R.layout.a_train_stat4)
public class TrainStat4Fragment extends BaseFragment {

    /**
     * Adapter for the loop list. onResume creates it before its own call to lazyLoad, and each
     * load clears and refills it from the response's loops.
     */
    private WhawkScrollBaseFragmentAdapter mAdapter;
    /**
     * Starts as the empty list handed to the adapter, then is replaced by each response's loops,
     * which reach the adapter through addAll.
     */
    private List<Map<String, Object>> datas;
    /**
     * Video entries from the last response; each one is queued with the download manager on every
     * load.
     */
    private List<Map<String, Object>> fileDatas;
    /**
     * Last app bar state seen by the offset listener; it is null until the first callback, so the
     * first callback always applies its branch.
     */
    private CollapsingToolbarLayoutState state;
    /**
     * Set in onAttach and used for requests, inflation and screen metrics; it is cast to Activity
     * for the screen width, so the fragment must be attached to an Activity.
     */
    private Context mContext;

    /**
     * Placeholder image that showNoData adds next to the list, kept so a repeated call can remove
     * the old one first.
     */
    private ImageView imageView;
    /**
     * Which stage photo slot, 1 to 3, the next upload fills; set by the photo taps in
     * popStageSummary and read in uploadPic.
     */
    private int planCommentPicIndex = 1;

    // 饮食
    private String foodTitle;
    /**
     * With foodTitle above, these hold the meal the food popup is editing: popFoodPic copies them
     * from the breakfast, lunch or dinner fields, uploads and the popup change them, and its
     * confirm button sends them.
     */
    private String foodNote;
    private String foodTag;
    private String foodPic;
    /**
     * Image view inside the open food popup, kept in a field so uploadPic can show the uploaded
     * photo in it.
     */
    private ImageView iv_foodPic;
    /**
     * Photo views of the open stage popup, filled by uploadPic according to planCommentPicIndex.
     */
    private ImageView iv_pic1, iv_pic2, iv_pic3;
    /**
     * Tags selected in the open food popup; it starts from the saved tag string and is toggled by
     * the six tag views.
     */
    private List<String> foodTagList;
    /**
     * The six food tags in a fixed order; confirm joins the selected ones in this order, whatever
     * order they were tapped in.
     */
    private List<String> baseFoodTagList;
    /**
     * Labels for the six food tag views; saved tags are matched against them with equals, and
     * confirm writes only these values back.
     */
    private static final String foodTag1 = "好难吃";
    private static final String foodTag2 = "没吃饱";
    private static final String foodTag3 = "想喝饮料";
    private static final String foodTag4 = "想吃汉堡";
    private static final String foodTag5 = "想吃麻辣";
    private static final String foodTag6 = "宁愿不吃";
    /**
     * Routes the next uploaded photo: true sends it to the food endpoint and iv_foodPic, false to
     * the stage slot named by planCommentPicIndex.
     */
    private boolean isFoodPic;
    /**
     * True while the food popup is open; checked by the automatic popups in lazyLoad and by the
     * other popups' openers in onClick.
     */
    private boolean isShowPopFoodPic;

    // 计划阶段
    private List<String> tagList;
    /**
     * Stage review photo URLs being edited: filled from planCommentPic when the popup opens,
     * replaced by uploads, and all three are required to save.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * Weight being edited in the stage popup; newWeight holds the value from the last load and is
     * copied here each time the popup opens, so an unsaved edit is dropped.
     */
    private String weight;
    private String newWeight;
    /**
     * Comment and comma-joined tag string of the stage review, built and sent by the stage popup's
     * confirm button.
     */
    private String comment;
    private String tag;
    /**
     * True while the stage popup is open; besides blocking the other popups, it stops lazyLoad
     * from opening this one a second time.
     */
    private boolean isShowPopStageSummary;
    /**
     * The six plan tags in a fixed order, used like baseFoodTagList when the stage review is
     * saved.
     */
    private List<String> basePlanTagList;
    /**
     * Labels for the six plan tag views in the stage popup; saved plan tags are matched against
     * them with equals.
     */
    private static final String planTag1 = "真tm酸爽";
    private static final String planTag2 = "宝宝好累啊";
    private static final String planTag3 = "每天很充实";
    private static final String planTag4 = "教练好魔鬼";
    private static final String planTag5 = "我想吃汉堡";
    private static final String planTag6 = "想麻辣烫";
    /**
     * Set on the first onResume so the adapter and the base tag lists are built only once.
     */
    private boolean isFirst;
    /**
     * The listener added on the last onResume, kept so the next onResume can remove it before
     * adding a new one.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * Arc progress set from the response's completePercent on each load.
     */
    @Inject(R.id.bar)
    private ColorArcProgressBar bar;
    @Inject(R.id.completeTimeLength)
    private TextView tv_completeTimeLength;
    @Inject(R.id.planNumber)
    private TextView tv_planNumber;
    /**
     * Holds the per-stage completion marks drawn by DecorateUtil; hidden when the plan has no
     * stages.
     */
    @Inject(R.id.planCompletion_container)
    private LinearLayout ll_planCompletion_container;
    /**
     * This title container and the two containers below are switched as a set by todayType: the
     * training pair shows for type 1, the rest pair for any other value.
     */
    @Inject(R.id.train_title_container)
    private LinearLayout ll_train_title_container;
    @Inject(R.id.rest_container)
    private LinearLayout ll_rest_container;
    @Inject(R.id.train_container)
    private LinearLayout ll_train_container;
    @Inject(R.id.foodPic_container)
    private LinearLayout ll_foodPic_container;
    /**
     * Meal photo slots: a tap on an empty slot opens the food popup, a tap on a filled one opens
     * the photo viewer, and each delete icon shows only while its meal has a photo.
     */
    @Inject(click = true, value = R.id.breakfastPic)
    private ImageView iv_breakfastPic;
    @Inject(R.id.breakfastNote)
    private TextView tv_breakfastNote;
    @Inject(click = true, value = R.id.breakfastDel)
    private ImageView iv_breakfastDel;
    @Inject(click = true, value = R.id.lunchPic)
    private ImageView iv_lunchPic;
    @Inject(R.id.lunchNote)
    private TextView tv_lunchNote;
    @Inject(click = true, value = R.id.lunchDel)
    private ImageView iv_lunchDel;
    @Inject(click = true, value = R.id.dinnerPic)
    private ImageView iv_dinnerPic;
    @Inject(R.id.dinnerNote)
    private TextView tv_dinnerNote;
    @Inject(click = true, value = R.id.dinnerDel)
    private ImageView iv_dinnerDel;
    @Inject(click = true, value = R.id.tswkRecommend)
    private LinearLayout ll_tswkRecommend;
    /**
     * Shown only when the response has a today note; tapping the note opens it in a message popup.
     */
    @Inject(R.id.todayNote_container)
    private LinearLayout ll_todayNote_container;
    @Inject(click = true, value = R.id.todayNote)
    private TextView tv_todayNote;
    /**
     * Opens the today-summary popup with the loaded rating, comment and tag.
     */
    @Inject(click = true, value = R.id.todayComment_container)
    private LinearLayout ll_todayComment_container;
    /**
     * Shown only when today's time is fully done on a day whose type is not 2 and no stage,
     * message or food popup is open.
     */
    @Inject(R.id.todayTrain)
    private LinearLayout ll_todayTrain;
    @Inject(R.id.title_container)
    private LinearLayout ll_title_container;
    @Inject(click = true, value = R.id.go_tswkTrain)
    private LinearLayout ll_go_tswkTrain;
    /**
     * Shown only when every stage is complete; tapping ll_stageSummary inside it opens the stage
     * popup.
     */
    @Inject(R.id.stageSummary_container)
    private LinearLayout ll_stageSummary_container;
    @Inject(click = true, value = R.id.stageSummary)
    private LinearLayout ll_stageSummary;
    /**
     * The offset listener added in onResume watches this bar to switch ll_title_container as the
     * toolbar collapses.
     */
    @Inject(R.id.app_bar)
    private AppBarLayout app_bar;
    @Inject(R.id.toolbar_layout)
    private CollapsingToolbarLayout toolbar_layout;
    @Inject(R.id.nScrollView)
    private NestedScrollView nScrollView;
    /**
     * Loop list inside the NestedScrollView; mAdapter is its adapter.
     */
    @Inject(R.id.list_view)
    private NoScrollListView listView;
    /**
     * Shows the saved stage comment and tags, hidden when both are empty.
     */
    @Inject(R.id.planComment)
    private TextView tv_planComment;
    @Inject(R.id.todayRankNote)
    private TextView tv_todayRankNote;
    @Inject(R.id.restTime_title)
    private TextView tv_restTime_title;
    /**
     * Five rating stars, filled in lazyLoad according to todayRank.
     */
    @Inject(R.id.star1)
    private ImageView iv_star1;
    @Inject(R.id.star2)
    private ImageView iv_star2;
    @Inject(R.id.star3)
    private ImageView iv_star3;
    @Inject(R.id.star4)
    private ImageView iv_star4;
    @Inject(R.id.star5)
    private ImageView iv_star5;
    @Inject(R.id.title_planNumber)
    private TextView tv_title_planNumber;

    /**
     * Stage photos on the page, loaded from planCommentPic on each load.
     */
    @Inject(R.id.planCommentPic1)
    private ImageView iv_planCommentPic1;
    @Inject(R.id.planCommentPic2)
    private ImageView iv_planCommentPic2;
    @Inject(R.id.planCommentPic3)
    private ImageView iv_planCommentPic3;

    /**
     * Stage photo URLs from the response, of which at most three are used; popStageSummary reads
     * it, so a load must have finished first.
     */
    private List<String> planCommentPic;
    /**
     * Per-meal values from the response; the food popup copies one meal's set into the food fields
     * above.
     */
    private String breakfastTag;
    private String lunchTag;
    private String dinnerTag;
    private String todayNote;
    private String planComment;
    private String planTag;
    private String todayComment;
    private String todayTag;
    private String breakfast;
    private String lunch;
    private String dinner;
    private String breakfastNote;
    private String lunchNote;
    private String dinnerNote;
    /**
     * Scratch map created anew for each meal photo entry added to picDatas.
     */
    private Map<String, Object> img;
    /**
     * Photo entries for the viewer, each holding a URL under the key pic, in breakfast, lunch,
     * dinner order for the meals that have a photo; picStrDatas holds the same URLs as strings so
     * onClick can find a position with indexOf.
     */
    private List<Map<String, Object>> picDatas;
    private List<String> picStrDatas;
    /**
     * 1 shows the training layout and any other value the rest layout; 2 also changes which
     * automatic popup lazyLoad may open.
     */
    private int todayType;
    /**
     * Today's star rating, written in lazyLoad and passed to the today-summary popup.
     */
    private int todayRank;

    /**
     * Keeps the context that the rest of the class uses for requests, inflation and screen
     * metrics.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Fetches today's data and, in the callback, rebuilds every part of the page; it runs on each
     * onResume and again after each successful save or delete. Errors are ignored, so the page
     * keeps what it showed before.
     */
    @Override
    public void lazyLoad() {
        picStrDatas = new ArrayList<String>();
        picDatas = new ArrayList<Map<String, Object>>();
        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                // The key records, per stage id, whether planNote has been shown; it is marked
                // only when a note exists, so a stage without a note is checked again on the next
                // load. Example: id 7 gives the key stageId7.
                String key = "stageId" + StringUtil.toInt(obj.get("id"));
                if (!userInfo.getBoolean(key)) {
                    if(StringUtil.isNotEmpty(StringUtil.toString(obj.get("planNote")))) {
                        userInfo.putBoolean(key, true);
                        userInfo.save();
                        PopMsgUtil.getInstance().showPopWin(mContext, "本阶段训练摘要",StringUtil.toString(obj.get("planNote")));
                    }
                }
                todayType = StringUtil.toInt(obj.get("todayType"));
                if (todayType == 1) {
                    // 训练
                    tv_restTime_title.setVisibility(View.GONE);
                    ll_train_title_container.setVisibility(View.VISIBLE);
                    ll_rest_container.setVisibility(View.GONE);
                    ll_train_container.setVisibility(View.VISIBLE);
                } else {
                    // 休息日
                    tv_restTime_title.setVisibility(View.VISIBLE);
                    ll_train_title_container.setVisibility(View.GONE);
                    ll_rest_container.setVisibility(View.VISIBLE);
                    ll_train_container.setVisibility(View.GONE);
                }
                // Read as longs; totalTimeLength equal to completeTimeLength and not 0 later
                // counts today's time as finished.
                long totalTime = StringUtil.toLong(obj.get("totalTime"));
                long completeTimeLength = StringUtil.toLong(obj.get("completeTimeLength"));
                long totalTimeLength = StringUtil.toLong(obj.get("totalTimeLength"));
                long completePercent = StringUtil.toLong(obj.get("completePercent"));
                tv_completeTimeLength.setText(StringUtil.toString(totalTime));
                tv_title_planNumber.setText(StringUtil.toString(StringUtil.toLong(obj.get("planNumber"))));
                bar.setCurrentValues(completePercent);
                tv_planNumber.setText(StringUtil.toString(StringUtil.toLong(obj.get("planNumber"))));
                // One number per stage, where 1 counts that stage as complete; the response must
                // carry this list, since the loop and the size call read it.
                List<Double> planCompletion = (List<Double>) obj.get("planCompletion");
                int completeStageCount = 0;
                for (double stat : planCompletion) {
                    if (stat == 1) {
                        completeStageCount++;
                    }
                }
                // The completion marks are drawn only for a non-empty list; otherwise the
                // container is hidden.
                if (planCompletion.size() > 0) {
                    DecorateUtil.addPlanCompletion(getActivity(), planCompletion, ll_planCompletion_container);
                    ll_planCompletion_container.setVisibility(View.VISIBLE);
                } else {
                    ll_planCompletion_container.setVisibility(View.GONE);
                }

                // Height of the meal photo row: a third of the screen width less 30 and 20 dp,
                // plus 20 dp. Example: width 1080 px with those dp values at 90 and 60 px gives
                // (1080 - 90 - 60) / 3 + 60 = 370, using integer division.
                int height = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 30)
                        - NumberUtil.dip2px(mContext, 20)) / 3 + NumberUtil.dip2px(mContext, 20);
                LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                ll_foodPic_container.setLayoutParams(LP_MM);
                // Placeholders are set first so a meal without a photo in this response shows its
                // default image, not an earlier photo.
                iv_breakfastPic.setImageResource(R.mipmap.p3_breakfast_default);
                iv_lunchPic.setImageResource(R.mipmap.p3_lunch_default);
                iv_dinnerPic.setImageResource(R.mipmap.p3_dinner_default);

                // Cleared so each load lists only the photos present now, keeping breakfast,
                // lunch, dinner order.
                picDatas.clear();
                picStrDatas.clear();

                // A breakfast photo adds an entry to both photo lists, shows the delete icon and
                // loads the thumbnail; without one only the icon is hidden.
                breakfast = StringUtil.toString(obj.get("breakfast"));
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("breakfast")))) {
                    img = new HashMap<String, Object>();
                    img.put("pic", breakfast);
                    picDatas.add(img);
                    picStrDatas.add(breakfast);
                    iv_breakfastDel.setVisibility(View.VISIBLE);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("breakfast")), iv_breakfastPic,
                            ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_breakfastDel.setVisibility(View.GONE);
                }
                breakfastNote = StringUtil.toString(obj.get("breakfastNote"));
                breakfastTag = StringUtil.toString(obj.get("breakfastTag"));
                // Note and tag are joined by a full-width comma only when both exist, and ASCII
                // commas inside the tag become full-width. Example: note N and tag A,B give N，A，B;
                // an empty note gives A，B.
                tv_breakfastNote.setText(
                        StringUtil.isNotEmpty(breakfastNote) && StringUtil.isNotEmpty(breakfastTag)
                                ? breakfastNote + "，" + breakfastTag.replace(",", "，")
                                : breakfastNote + breakfastTag.replace(",", "，"));
                // Visibility follows the joined text, so the line hides only when both note and
                // tag are empty.
                if (StringUtil.isNotEmpty(tv_breakfastNote.getText().toString())) {
                    tv_breakfastNote.setVisibility(View.VISIBLE);
                } else {
                    tv_breakfastNote.setVisibility(View.GONE);
                }

                // Lunch follows the same steps as breakfast: photo lists, delete icon, thumbnail,
                // then the joined note line.
                lunch = StringUtil.toString(obj.get("lunch"));
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("lunch")))) {
                    img = new HashMap<String, Object>();
                    img.put("pic", lunch);
                    picDatas.add(img);
                    picStrDatas.add(lunch);
                    iv_lunchDel.setVisibility(View.VISIBLE);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("lunch")), iv_lunchPic,
                            ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_lunchDel.setVisibility(View.GONE);
                }
                lunchNote = StringUtil.toString(obj.get("lunchNote"));
                lunchTag = StringUtil.toString(obj.get("lunchTag"));
                tv_lunchNote.setText(StringUtil.isNotEmpty(lunchNote) && StringUtil.isNotEmpty(lunchTag)
                        ? lunchNote + "，" + lunchTag.replace(",", "，")
                        : lunchNote + lunchTag.replace(",", "，"));
                if (StringUtil.isNotEmpty(tv_lunchNote.getText().toString())) {
                    tv_lunchNote.setVisibility(View.VISIBLE);
                } else {
                    tv_lunchNote.setVisibility(View.GONE);
                }

                // Dinner follows the same steps as breakfast and lunch.
                dinner = StringUtil.toString(obj.get("dinner"));
                if (StringUtil.isNotEmpty(StringUtil.toString(obj.get("dinner")))) {
                    img = new HashMap<String, Object>();
                    img.put("pic", dinner);
                    picDatas.add(img);
                    picStrDatas.add(dinner);
                    iv_dinnerDel.setVisibility(View.VISIBLE);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(obj.get("dinner")), iv_dinnerPic,
                            ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_dinnerDel.setVisibility(View.GONE);
                }
                dinnerNote = StringUtil.toString(obj.get("dinnerNote"));
                dinnerTag = StringUtil.toString(obj.get("dinnerTag"));
                tv_dinnerNote.setText(StringUtil.isNotEmpty(dinnerNote) && StringUtil.isNotEmpty(dinnerTag)
                        ? dinnerNote + "，" + dinnerTag.replace(",", "，")
                        : dinnerNote + dinnerTag.replace(",", "，"));
                if (StringUtil.isNotEmpty(tv_dinnerNote.getText().toString())) {
                    tv_dinnerNote.setVisibility(View.VISIBLE);
                } else {
                    tv_dinnerNote.setVisibility(View.GONE);
                }

                // The container shows only for a non-empty note; the text gets two ideographic
                // spaces as a first-line indent.
                todayNote = StringUtil.toString(obj.get("todayNote"));
                if (StringUtil.isNotEmpty(todayNote)) {
                    ll_todayNote_container.setVisibility(View.VISIBLE);
                } else {
                    ll_todayNote_container.setVisibility(View.GONE);
                }
                tv_todayNote.setText("\u3000\u3000" + StringUtil.toString(obj.get("todayNote")));

                // Comment and tag are kept for the today-summary popup; the rank note text comes
                // from DecorateUtil for the raw todayRank value.
                todayComment = StringUtil.toString(obj.get("todayComment"));
                todayTag = StringUtil.toString(obj.get("todayTag"));
                tv_todayRankNote.setText(DecorateUtil.getStarValue(StringUtil.toInt(obj.get("todayRank"))));

                // With an empty planCompletion both counts are 0, so the stage summary also shows.
                if (completeStageCount == planCompletion.size()) {
                    ll_stageSummary_container.setVisibility(View.VISIBLE);
                } else {
                    ll_stageSummary_container.setVisibility(View.GONE);
                }
                // Example: totalTimeLength 600 with completeTimeLength 600 passes the time test,
                // while 0 and 0 do not; a type 2 day never passes.
                if (!isShowPopStageSummary && !PopMsgUtil.getInstance().isShowing() && !isShowPopFoodPic
                        && totalTimeLength == completeTimeLength && totalTimeLength != 0 && todayType != 2) {
                    // With no rating yet in the response, the today-summary popup opens by itself
                    // unless it is already showing.
                    if (StringUtil.toLong(obj.get("todayRank")) == 0
                            && !PopTodayTrainSummaryUtil.getInstance().isShowing()) {
                        PopTodayTrainSummaryUtil.getInstance().showPopWin(TrainStat4Fragment.this, mContext,
                                todayRank, todayComment, todayTag);
                    }
                    ll_todayTrain.setVisibility(View.VISIBLE);
                } else {
                    ll_todayTrain.setVisibility(View.GONE);
                }
                // Ranks 1 to 5 fill that many stars; any other value leaves the stars as they
                // were.
                todayRank = StringUtil.toInt(obj.get("todayRank"));
                if (todayRank == 1) {
                    iv_star1.setImageResource(R.mipmap.star_yellow);
                    iv_star2.setImageResource(R.mipmap.star);
                    iv_star3.setImageResource(R.mipmap.star);
                    iv_star4.setImageResource(R.mipmap.star);
                    iv_star5.setImageResource(R.mipmap.star);
                } else if (todayRank == 2) {
                    iv_star1.setImageResource(R.mipmap.star_yellow);
                    iv_star2.setImageResource(R.mipmap.star_yellow);
                    iv_star3.setImageResource(R.mipmap.star);
                    iv_star4.setImageResource(R.mipmap.star);
                    iv_star5.setImageResource(R.mipmap.star);
                } else if (todayRank == 3) {
                    iv_star1.setImageResource(R.mipmap.star_yellow);
                    iv_star2.setImageResource(R.mipmap.star_yellow);
                    iv_star3.setImageResource(R.mipmap.star_yellow);
                    iv_star4.setImageResource(R.mipmap.star);
                    iv_star5.setImageResource(R.mipmap.star);
                } else if (todayRank == 4) {
                    iv_star1.setImageResource(R.mipmap.star_yellow);
                    iv_star2.setImageResource(R.mipmap.star_yellow);
                    iv_star3.setImageResource(R.mipmap.star_yellow);
                    iv_star4.setImageResource(R.mipmap.star_yellow);
                    iv_star5.setImageResource(R.mipmap.star);
                } else if (todayRank == 5) {
                    iv_star1.setImageResource(R.mipmap.star_yellow);
                    iv_star2.setImageResource(R.mipmap.star_yellow);
                    iv_star3.setImageResource(R.mipmap.star_yellow);
                    iv_star4.setImageResource(R.mipmap.star_yellow);
                    iv_star5.setImageResource(R.mipmap.star_yellow);
                }

                // Kept apart from weight so the stage popup starts from the loaded value each time
                // it opens.
                newWeight = StringUtil.toString(obj.get("weight"));
                // Same formula as the meal row but with 10 dp added: with width 1080 px and 30,
                // 20, 10 dp at 90, 60, 30 px, (1080 - 90 - 60) / 3 + 30 = 340.
                int stageSummaryHeight = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 30)
                        - NumberUtil.dip2px(mContext, 20)) / 3 + NumberUtil.dip2px(mContext, 10);
                LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        stageSummaryHeight);
                ll_stageSummary.setLayoutParams(LP);
                // One to three URLs fill that many page photo views, skipping empty entries; an
                // empty list or one with more than three entries loads none. The list must be
                // present, since its size is read here and in popStageSummary.
                planCommentPic = (List<String>) obj.get("planCommentPic");
                if(planCommentPic.size() == 1) {
                    if (StringUtil.isNotEmpty(StringUtil.toString(planCommentPic.get(0)))) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(planCommentPic.get(0)), iv_planCommentPic1,
                                ImageUtil.ImageType.ImageTypeSmall);
                    }
                }
                else if(planCommentPic.size() == 2) {
                    if (StringUtil.isNotEmpty(StringUtil.toString(planCommentPic.get(0)))) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(planCommentPic.get(0)), iv_planCommentPic1,
                                ImageUtil.ImageType.ImageTypeSmall);
                    }
                    if (StringUtil.isNotEmpty(StringUtil.toString(planCommentPic.get(1)))) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(planCommentPic.get(1)), iv_planCommentPic2,
                                ImageUtil.ImageType.ImageTypeSmall);
                    }
                }
                else if(planCommentPic.size() == 3) {
                    if (StringUtil.isNotEmpty(StringUtil.toString(planCommentPic.get(0)))) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(planCommentPic.get(0)), iv_planCommentPic1,
                                ImageUtil.ImageType.ImageTypeSmall);
                    }
                    if (StringUtil.isNotEmpty(StringUtil.toString(planCommentPic.get(1)))) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(planCommentPic.get(1)), iv_planCommentPic2,
                                ImageUtil.ImageType.ImageTypeSmall);
                    }
                    if (StringUtil.isNotEmpty(StringUtil.toString(planCommentPic.get(2)))) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(planCommentPic.get(2)), iv_planCommentPic3,
                                ImageUtil.ImageType.ImageTypeSmall);
                    }
                }

                // The stage popup opens by itself when no food, message or today-summary popup
                // shows, the day is type 2 or has a rating, every stage is complete, no comment or
                // tag is saved yet and the popup is not already open. Because both sides test
                // todayType against 2, the middle condition reduces to type 2 or rank not 0.
                planComment = StringUtil.toString(obj.get("planComment"));
                planTag = StringUtil.toString(obj.get("planTag"));
                if (!isShowPopFoodPic && !PopMsgUtil.getInstance().isShowing()
                        && !PopTodayTrainSummaryUtil.getInstance().isShowing()
                        && (todayType == 2 || (StringUtil.toLong(obj.get("todayRank")) != 0) && todayType != 2)) {
                    if (completeStageCount == planCompletion.size()) {
                        if (StringUtil.isEmpty(planComment) && StringUtil.isEmpty(planTag) && !isShowPopStageSummary) {
                            popStageSummary(ll_stageSummary);
                        }
                    }
                }
                // Joined like the meal notes: a full-width comma only when both parts exist, ASCII
                // commas in the tag turned full-width; the view hides when the result is empty.
                tv_planComment.setText(StringUtil.isNotEmpty(planComment) && StringUtil.isNotEmpty(planTag)
                        ? planComment + "，" + planTag.replace(",", "，")
                        : planComment + planTag.replace(",", "，"));
                if (StringUtil.isEmpty(tv_planComment.getText().toString())) {
                    tv_planComment.setVisibility(View.GONE);
                } else {
                    tv_planComment.setVisibility(View.VISIBLE);
                }
                // Clearing before addAll keeps repeated loads from stacking duplicate rows.
                mAdapter.getDatas().clear();
                datas = (List<Map<String, Object>>) obj.get("loops");
                if (datas.size() > 0) {
                    mAdapter.addAll(datas);
                }
                // Each video is queued under a task id from FileUtil.getEncoderByMd5 of its path
                // and saved as its md5 value plus the path's extension; all tasks start once every
                // video is queued. Example: md5 abc and path v/x.mp4 give abc.mp4; a path with no
                // dot keeps the whole path as the extension, since lastIndexOf gives -1 and
                // substring then starts at 0.
                fileDatas = (List<Map<String, Object>>) obj.get("videos");
                for (Map<String, Object> video : fileDatas) {
                    TaskInfo info = new TaskInfo();
                    info.setFileName(StringUtil.toString(video.get("md5")) + "."
                            + StringUtil.toString(video.get("path"))
                            .substring(StringUtil.toString(video.get("path")).lastIndexOf(".") + 1));
                    info.setTaskID(FileUtil.getEncoderByMd5(StringUtil.toString(video.get("path"))));
                    info.setOnDownloading(true);
                    WhawkApplication.manager.addTask(info.getTaskID(), StringUtil.toString(video.get("path")),
                            info.getFileName());
                }
                WhawkApplication.manager.startAllTask();
            }

            @Override
            public void onError(int code, Object message) {

            }
        });
        // This fetch uses requestNoLoad, while the saves below use request.
        mapRequest.requestNoLoad("trainApp/todayTrain");
    }

    @Override
    protected void init() {
    }

    /**
     * Re-attaches the app bar listener, builds the adapter and tag lists on the first resume only,
     * then reloads the page on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        listView.setFocusable(false);
        // state makes each branch act only on a change of state, so repeated offset callbacks at
        // the same position do nothing.
        // The listener added on the last resume is removed first, so only one follows the offset.
        app_bar.removeOnOffsetChangedListener(offsetListener);
        app_bar.addOnOffsetChangedListener(offsetListener = new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded and an offset reaching the total scroll range
                // means fully collapsed, which alone shows ll_title_container; a position between
                // hides it again only when coming from collapsed.
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        toolbar_layout.setTitle("");
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        toolbar_layout.setTitle("");
                        ll_title_container.setVisibility(View.VISIBLE);
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (state == CollapsingToolbarLayoutState.COLLAPSED) {
                            ll_title_container.setVisibility(View.GONE);
                        }
                        toolbar_layout.setTitle("");
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
        // The fixed tag lists and the adapter are built once; later resumes reuse them.
        if (!isFirst) {
            isFirst = true;
            baseFoodTagList = new ArrayList<String>();
            baseFoodTagList.add(foodTag1);
            baseFoodTagList.add(foodTag2);
            baseFoodTagList.add(foodTag3);
            baseFoodTagList.add(foodTag4);
            baseFoodTagList.add(foodTag5);
            baseFoodTagList.add(foodTag6);
            basePlanTagList = new ArrayList<String>();
            basePlanTagList.add(planTag1);
            basePlanTagList.add(planTag2);
            basePlanTagList.add(planTag3);
            basePlanTagList.add(planTag4);
            basePlanTagList.add(planTag5);
            basePlanTagList.add(planTag6);
            datas = new ArrayList<Map<String, Object>>();
            mAdapter = new WhawkScrollBaseFragmentAdapter(mContext, R.layout.ad_train_stat4, datas) {

                @Override
                protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                    // Binds one loop row. The row is full screen width and width / 2.5 high, for
                    // example 1080 px gives 432 px; values are read as doubles and shown as whole
                    // numbers.
                    double id = StringUtil.toDouble(item.get("id"));
                    LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) helper.getView(R.id.item).getLayoutParams();
                    vParams.width = NumberUtil.getScreenWidth((Activity) mContext);
                    vParams.height = (int) (NumberUtil.getScreenWidth((Activity) mContext) / 2.5);
                    helper.getView(R.id.item).setLayoutParams(vParams);
                    double actionNum = StringUtil.toDouble(item.get("actionNum"));
                    double numUnit = StringUtil.toDouble(item.get("numUnit"));
                    double timeLength = StringUtil.toDouble(item.get("timeLength"));
                    double timeLengthUnit = StringUtil.toDouble(item.get("timeLengthUnit"));
                    double completeNum = StringUtil.toDouble(item.get("completeNum"));
                    double num = StringUtil.toDouble(item.get("num"));
                    // The tag_choose view hides only when isNecessary is present and true.
                    if (item.get("isNecessary") != null && (boolean) item.get("isNecessary")) {
                        helper.setVisible(R.id.tag_choose, false);
                    } else {
                        helper.setVisible(R.id.tag_choose, true);
                    }

                    helper.setText(R.id.name, StringUtil.toString(item.get("name")));
                    helper.setText(R.id.actionNum, StringUtil.toString((long) actionNum));
                    helper.setText(R.id.timeLength, StringUtil.toString((long) timeLength));

                    // The unit defaults to seconds. For unit 1 or 2 the completed figure first
                    // comes from the value stored under loopsId plus the id, divided by 100 for
                    // seconds or by 100 and then 60 for minutes. Example: a stored 12000 shows 120
                    // seconds or 2 minutes.
                    String unit = "秒";
                    String key = "loopsId" + StringUtil.toString((long) id);
                    if(timeLengthUnit == 1) {
                        unit = "秒";
                        helper.setText(R.id.completeNum, StringUtil.toString(userInfo.getLong(key) / 100));
                    }
                    else if(timeLengthUnit == 2) {
                        unit = "分钟";
                        helper.setText(R.id.completeNum, StringUtil.toString(userInfo.getLong(key) / 100 / 60));
                    }
                    helper.setText(R.id.timeLengthUnit, unit);


                    // Loops with numUnit 0 always show completeNum; other loops show completeNum
                    // only when nothing is stored for the loop, otherwise the stored figure set
                    // above stays.
                    if (numUnit == 0) {
                        helper.setVisible(R.id.actionNum_container, true);
                        helper.setText(R.id.completeStr, "已完成（组）");
                        helper.setText(R.id.completeNum, StringUtil.toString((long) completeNum));
                    } else {
                        helper.setVisible(R.id.actionNum_container, false);
                        helper.setText(R.id.completeStr, "已完成（" + unit + "）");

                        if(userInfo.getLong(key) == 0) {
                            helper.setText(R.id.completeNum, StringUtil.toString((long) completeNum));
                        }
                    }
                    helper.setText(R.id.num, StringUtil.toString((long) num));
                    // The complete mark shows when completeNum equals num; the same test makes the
                    // row's tap do nothing.
                    if (completeNum == num) {
                        helper.setVisible(R.id.train_complete, true);
                    } else {
                        helper.setVisible(R.id.train_complete, false);
                    }
                    // Tapping an unfinished row passes its values through static fields before
                    // starting the activity: GroupTrainActivity with the id for numUnit 0,
                    // SingleTrainActivity with id, numUnit and num otherwise.
                    helper.setOnClickListener(R.id.item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (completeNum != num) {
                                if (numUnit == 0) {
                                    GroupTrainActivity.id = (long) id;
                                    jump2Activity(GroupTrainActivity.class);
                                } else {
                                    SingleTrainActivity.id = (long) id;
                                    SingleTrainActivity.numUnit = (int) numUnit;
                                    SingleTrainActivity.num = (int) num;
                                    jump2Activity(SingleTrainActivity.class);
                                }
                            }
                        }
                    });
                }
            };
            listView.setAdapter(mAdapter);
        }
        // Runs on every resume, so coming back from a training activity refreshes the counts.
        lazyLoad();
    }

    /**
     * Handles the views injected with click = true. A meal photo tap opens the food popup only
     * when that meal has no photo and no stage or today-summary popup is open; a filled slot opens
     * the viewer at the URL's index plus one. Example: with only lunch and dinner photos, dinner
     * is at index 1 and opens with now = 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.breakfastPic:
                if (StringUtil.isEmpty(breakfast)) {
                    if (!isShowPopFoodPic && !isShowPopStageSummary
                            && !PopTodayTrainSummaryUtil.getInstance().isShowing()) {
                        popFoodPic(iv_breakfastPic, 1);
                    }
                } else {
                    showPic(picDatas, picStrDatas.indexOf(breakfast) + 1);
                }
                break;
            // Deletion goes through the confirmation dialog in delFoodPic.
            case R.id.breakfastDel:
                delFoodPic(1);
                break;
            case R.id.lunchPic:
                if (StringUtil.isEmpty(lunch)) {
                    if (!isShowPopFoodPic && !isShowPopStageSummary
                            && !PopTodayTrainSummaryUtil.getInstance().isShowing()) {
                        popFoodPic(iv_breakfastPic, 2);
                    }
                } else {
                    showPic(picDatas, picStrDatas.indexOf(lunch) + 1);
                }
                break;
            case R.id.lunchDel:
                delFoodPic(2);
                break;
            case R.id.dinnerPic:
                if (StringUtil.isEmpty(dinner)) {
                    if (!isShowPopFoodPic && !isShowPopStageSummary
                            && !PopTodayTrainSummaryUtil.getInstance().isShowing()) {
                        popFoodPic(iv_breakfastPic, 3);
                    }
                } else {
                    showPic(picDatas, picStrDatas.indexOf(dinner) + 1);
                }
                break;
            case R.id.dinnerDel:
                delFoodPic(3);
                break;
            case R.id.go_tswkTrain:
                jump2Activity(TswkTrainActivity.class);
                break;
            case R.id.tswkRecommend:
                jump2Activity(TswkFoodActivity.class);
                break;
            // The note opens only when non-empty; this message popup is not checked against the
            // other popups.
            case R.id.todayNote:
                if (StringUtil.isNotEmpty(todayNote)) {
                    PopMsgUtil.getInstance().showPopWin(mContext, "今日摘要", todayNote);
                }
                break;
            // Opens the today-summary popup only while neither the food nor the stage popup is
            // open.
            case R.id.todayComment_container:
                if (!isShowPopFoodPic && !isShowPopStageSummary
                        && !PopTodayTrainSummaryUtil.getInstance().isShowing()) {
                    PopTodayTrainSummaryUtil.getInstance().showPopWin(TrainStat4Fragment.this, mContext, todayRank, todayComment, todayTag);
                }
                break;
            // Opens the stage popup only while no food, stage or today-summary popup is open.
            case R.id.stageSummary:
                if (!isShowPopStageSummary && !isShowPopFoodPic && !PopTodayTrainSummaryUtil.getInstance().isShowing()) {
                    popStageSummary(ll_stageSummary);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the full-screen record popup for meal type 1, 2 or 3, placed at the bottom of view.
     * The chosen meal's photo, note and tags are copied into the food fields, which uploads and
     * the confirm button then change; any other type keeps whatever those fields held.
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
        // Splitting an empty tag string yields one empty element, which matches none of the six
        // tags, so every tag starts unselected. Before the first load the tags are still null and
        // count as empty.
        String[] foodTagArr = StringUtil.toString(foodTag).split(",");
        foodTagList = new ArrayList<String>(Arrays.asList(foodTagArr));
        // The window fills the screen and is created focusable, so its note field can take input.
        View con = LayoutInflater.from(mContext).inflate(R.layout.pop_food_record, null);
        final PopupWindow popWnd = new PopupWindow(con, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(con);

        TextView tv_title = (TextView) con.findViewById(R.id.title);
        ImageView iv_close = (ImageView) con.findViewById(R.id.close);
        LinearLayout ll_stageSummary = (LinearLayout) con.findViewById(R.id.stageSummary);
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

        // Photo row height with 30 and 10 dp: for width 1080 px at 90 and 30 px, (1080 - 90 - 30)
        // / 3 + 30 = 350.
        int stageSummaryHeight = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 30)
                - NumberUtil.dip2px(mContext, 10)) / 3 + NumberUtil.dip2px(mContext, 10);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                stageSummaryHeight);
        ll_stageSummary.setLayoutParams(LP);
        // An empty photo leaves the layout's own image in place.
        if (StringUtil.isNotEmpty(foodPic)) {
            ImageUtil.simpleLoadImage(mContext, foodPic, iv_foodPic, ImageUtil.ImageType.ImageTypeSmall);
        }
        et_foodNote.setText(StringUtil.toString(foodNote));
        // All six tags are first drawn in the unselected colours, then each tag found in
        // foodTagList is drawn in the selected colours.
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

        // Marks the upload as a food photo before the picker starts, so uploadPic sends it to the
        // food endpoint and into iv_foodPic.
        iv_foodPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFoodPic = true;
                PhotoFragmentUtil.initPhoto(TrainStat4Fragment.this, getActivity());
            }
        });
        // Each tag view toggles its label in foodTagList and its colours; contains is checked
        // before add, so a label is never added twice.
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
        // Close and cancel both drop the edits; the food fields keep them only until the next
        // popFoodPic copies the meal again.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                isShowPopFoodPic = false;
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                isShowPopFoodPic = false;
            }
        });
        // Saving needs a photo, either loaded or uploaded in this popup. The note comes from the
        // edit field and the tags are rebuilt in baseFoodTagList order, dropping anything that is
        // not one of the six. Example: tapping tag 6 and then tag 1 saves foodTag1 and foodTag6
        // joined by a comma, in that order.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(foodPic)) {
                    toast("请上传" + foodTitle + "照片");
                } else {
                    foodNote = et_foodNote.getText().toString();
                    foodTag = "";
                    for (String tagTemp : baseFoodTagList) {
                        if (foodTagList.contains(tagTemp)) {
                            if (StringUtil.isEmpty(foodTag)) {
                                foodTag = tagTemp;
                            } else {
                                foodTag += "," + tagTemp;
                            }
                        }
                    }
                    // On success the page reloads first and then the window closes; on error the
                    // window stays open with its edits.
                    SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                        @Override
                        public void onSuccess(String obj) {
                            lazyLoad();
                            popWnd.dismiss();
                            isShowPopFoodPic = false;
                        }

                        @Override
                        public void onError(int code, Object message) {

                        }
                    });
                    simpleRequest.request("foodRecordApp/saveFoodRecord", "pic", foodPic, "note", foodNote, "type",
                            type, "tag", foodTag);
                }
            }
        });
        // Back dismisses the window as well, so the flag is cleared on any dismissal.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopFoodPic = false;
            }
        });
        popWnd.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The flag is set after the window is shown. Any dismissal clears it: close, cancel, a
        // successful save or the back key.
        isShowPopFoodPic = true;
    }

    /**
     * Asks for confirmation and then saves the record for meal type with an empty photo, note and
     * tag through the same endpoint popFoodPic uses; foodTitle names the meal in the dialog, and a
     * successful save reloads the page.
     */
    private void delFoodPic(final int type) {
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
        // The request is built before the dialog but sent only from its confirm button; cancelling
        // sends nothing.
        final SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                lazyLoad();
            }

            @Override
            public void onError(int code, Object message) {
            }
        });
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("温馨提示").setContentText("确定删除" + foodTitle + "？").setCancelText("取消").setConfirmText("确定")
                .showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // 调用接口
                        simpleRequest.request("foodRecordApp/saveFoodRecord", "pic", foodPic, "note", foodNote, "type",
                                type, "tag", foodTag);
                    }
                });
        sweetAlertDialog.show();
    }

    /**
     * Opens the stage review popup, placed at the bottom of view, with up to three loaded photos,
     * the loaded weight and the loaded comment. planTag and planCommentPic are set by lazyLoad, so
     * a load must have finished first.
     */
    private void popStageSummary(View view) {
        pic1 = planCommentPic.size() > 0 ? planCommentPic.get(0) : null;
        pic2 = planCommentPic.size() > 1 ? planCommentPic.get(1) : null;
        pic3 = planCommentPic.size() > 2 ? planCommentPic.get(2) : null;
        weight = newWeight;
        comment = planComment;

        // Split like the food tags: an empty string gives one empty element, which selects no tag.
        String[] planTagArr = planTag.split(",");
        tagList = new ArrayList<String>(Arrays.asList(planTagArr));
        View con = LayoutInflater.from(mContext).inflate(R.layout.pop_stage_summary, null);
        final PopupWindow popWnd = new PopupWindow(con, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(con);

        ImageView iv_close = (ImageView) con.findViewById(R.id.close);
        LinearLayout ll_stageSummary = (LinearLayout) con.findViewById(R.id.stageSummary);
        iv_pic1 = (ImageView) con.findViewById(R.id.pic1);
        iv_pic2 = (ImageView) con.findViewById(R.id.pic2);
        iv_pic3 = (ImageView) con.findViewById(R.id.pic3);
        final EditText et_weight = (EditText) con.findViewById(R.id.weight);
        final EditText et_comment = (EditText) con.findViewById(R.id.comment);
        final TextView tv_planTag1 = (TextView) con.findViewById(R.id.planTag1);
        final TextView tv_planTag2 = (TextView) con.findViewById(R.id.planTag2);
        final TextView tv_planTag3 = (TextView) con.findViewById(R.id.planTag3);
        final TextView tv_planTag4 = (TextView) con.findViewById(R.id.planTag4);
        final TextView tv_planTag5 = (TextView) con.findViewById(R.id.planTag5);
        final TextView tv_planTag6 = (TextView) con.findViewById(R.id.planTag6);
        Button btn_confirm = (Button) con.findViewById(R.id.confirm);
        Button btn_cancel = (Button) con.findViewById(R.id.cancel);

        // Same photo row height as in the food popup: 350 px for width 1080 px with 30 and 10 dp
        // at 90 and 30 px.
        int stageSummaryHeight = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 30)
                - NumberUtil.dip2px(mContext, 10)) / 3 + NumberUtil.dip2px(mContext, 10);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                stageSummaryHeight);
        ll_stageSummary.setLayoutParams(LP);
        if (StringUtil.isNotEmpty(pic1)) {
            ImageUtil.simpleLoadImage(mContext, pic1, iv_pic1, ImageUtil.ImageType.ImageTypeSmall);
        }
        if (StringUtil.isNotEmpty(pic2)) {
            ImageUtil.simpleLoadImage(mContext, pic2, iv_pic2, ImageUtil.ImageType.ImageTypeSmall);
        }
        if (StringUtil.isNotEmpty(pic3)) {
            ImageUtil.simpleLoadImage(mContext, pic3, iv_pic3, ImageUtil.ImageType.ImageTypeSmall);
        }
        et_weight.setText(StringUtil.toString(weight));
        et_comment.setText(StringUtil.toString(comment));
        // Tags are drawn unselected first, then each one found in tagList is drawn selected.
        tv_planTag1.setTextColor(Color.parseColor("#7e7e7e"));
        tv_planTag1.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_planTag2.setTextColor(Color.parseColor("#7e7e7e"));
        tv_planTag2.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_planTag3.setTextColor(Color.parseColor("#7e7e7e"));
        tv_planTag3.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_planTag4.setTextColor(Color.parseColor("#7e7e7e"));
        tv_planTag4.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_planTag5.setTextColor(Color.parseColor("#7e7e7e"));
        tv_planTag5.setBackgroundColor(Color.parseColor("#eeeeee"));
        tv_planTag6.setTextColor(Color.parseColor("#7e7e7e"));
        tv_planTag6.setBackgroundColor(Color.parseColor("#eeeeee"));

        for (String tag : tagList) {
            if (planTag1.equals(tag)) {
                tv_planTag1.setTextColor(Color.parseColor("#ffffff"));
                tv_planTag1.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (planTag2.equals(tag)) {
                tv_planTag2.setTextColor(Color.parseColor("#ffffff"));
                tv_planTag2.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (planTag3.equals(tag)) {
                tv_planTag3.setTextColor(Color.parseColor("#ffffff"));
                tv_planTag3.setBackgroundColor(Color.parseColor("#f4b627"));
            }

            if (planTag4.equals(tag)) {
                tv_planTag4.setTextColor(Color.parseColor("#ffffff"));
                tv_planTag4.setBackgroundColor(Color.parseColor("#f4b627"));
            }
            if (planTag5.equals(tag)) {
                tv_planTag5.setTextColor(Color.parseColor("#ffffff"));
                tv_planTag5.setBackgroundColor(Color.parseColor("#f4b627"));
            }

            if (planTag6.equals(tag)) {
                tv_planTag6.setTextColor(Color.parseColor("#ffffff"));
                tv_planTag6.setBackgroundColor(Color.parseColor("#f4b627"));
            }
        }

        // Each photo tap records the slot the upload fills and clears isFoodPic, then starts the
        // picker.
        iv_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planCommentPicIndex = 1;
                isFoodPic = false;
                PhotoFragmentUtil.initPhoto(TrainStat4Fragment.this, getActivity());
            }
        });
        iv_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planCommentPicIndex = 2;
                isFoodPic = false;
                PhotoFragmentUtil.initPhoto(TrainStat4Fragment.this, getActivity());
            }
        });
        iv_pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planCommentPicIndex = 3;
                isFoodPic = false;
                PhotoFragmentUtil.initPhoto(TrainStat4Fragment.this, getActivity());
            }
        });
        // Each plan tag view toggles its label in tagList and its colours, never adding a label
        // twice.
        tv_planTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagList.contains(planTag1)) {
                    tagList.remove(planTag1);
                    tv_planTag1.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_planTag1.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    tagList.add(planTag1);
                    tv_planTag1.setTextColor(Color.parseColor("#ffffff"));
                    tv_planTag1.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_planTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagList.contains(planTag2)) {
                    tagList.remove(planTag2);
                    tv_planTag2.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_planTag2.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    tagList.add(planTag2);
                    tv_planTag2.setTextColor(Color.parseColor("#ffffff"));
                    tv_planTag2.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });

        tv_planTag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagList.contains(planTag3)) {
                    tagList.remove(planTag3);
                    tv_planTag3.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_planTag3.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    tagList.add(planTag3);
                    tv_planTag3.setTextColor(Color.parseColor("#ffffff"));
                    tv_planTag3.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_planTag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagList.contains(planTag4)) {
                    tagList.remove(planTag4);
                    tv_planTag4.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_planTag4.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    tagList.add(planTag4);
                    tv_planTag4.setTextColor(Color.parseColor("#ffffff"));
                    tv_planTag4.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_planTag5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagList.contains(planTag5)) {
                    tagList.remove(planTag5);
                    tv_planTag5.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_planTag5.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    tagList.add(planTag5);
                    tv_planTag5.setTextColor(Color.parseColor("#ffffff"));
                    tv_planTag5.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        tv_planTag6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagList.contains(planTag6)) {
                    tagList.remove(planTag6);
                    tv_planTag6.setTextColor(Color.parseColor("#7e7e7e"));
                    tv_planTag6.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    tagList.add(planTag6);
                    tv_planTag6.setTextColor(Color.parseColor("#ffffff"));
                    tv_planTag6.setBackgroundColor(Color.parseColor("#f4b627"));
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                isShowPopStageSummary = false;
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                isShowPopStageSummary = false;
            }
        });
        // Saving needs all three photos, checked in slot order with a message for each, and then a
        // comment or at least one tag; tags are rebuilt in basePlanTagList order.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(pic1)) {
                    toast("请上传正面照");
                } else if (StringUtil.isEmpty(pic2)) {
                    toast("请上传侧面照");
                } else if (StringUtil.isEmpty(pic3)) {
                    toast("请上传肚子照");
                } else {
                    weight = et_weight.getText().toString();
                    comment = et_comment.getText().toString();
                    tag = "";
                    for (String tagTemp : basePlanTagList) {
                        if (tagList.contains(tagTemp)) {
                            if (StringUtil.isEmpty(tag)) {
                                tag = tagTemp;
                            } else {
                                tag += "," + tagTemp;
                            }
                        }
                    }
                    if (StringUtil.isEmpty(comment) && StringUtil.isEmpty(tag)) {
                        toast("请输入评论");
                    } else {
                        // On success the page reloads, which also fills tv_planComment and keeps
                        // the popup from opening by itself again; then the window closes. On error
                        // it stays open.
                        SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                lazyLoad();
                                popWnd.dismiss();
                                isShowPopStageSummary = false;
                            }

                            @Override
                            public void onError(int code, Object message) {

                            }
                        });
                        simpleRequest.request("trainApp/trainComment", "pic1", pic1, "pic2", pic2, "pic3", pic3,
                                "weight", weight, "comment", comment, "tag", tag);
                    }
                }
            }
        });
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopStageSummary = false;
            }
        });
        popWnd.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The flag blocks the other popups and the automatic reopening in lazyLoad. Any dismissal
        // clears it: close, cancel, a successful save or the back key.
        isShowPopStageSummary = true;
    }

    /**
     * collapsedtoolbarlayout 状态
     *
     */
    private enum CollapsingToolbarLayoutState {
        /**
         * 展开状态
         */
        EXPANDED,
        /**
         * 折叠成toolbar状态
         */
        COLLAPSED,
        /**
         * 中间状态
         */
        INTERNEDIATE
    }

    /**
     * Replaces the list with a no-data image: an earlier image is removed first, the list is
     * hidden, and the new image with a 10 dp top margin is added when the list's parent is a
     * LinearLayout.
     */
    protected void showNoData() {
        if (imageView != null) {
            LinearLayout parent = (LinearLayout) listView.getParent();
            parent.removeView(imageView);
            imageView = null;
        }
        listView.setVisibility(View.GONE);
        imageView = new ImageView(mContext);
        imageView.setImageResource(Constants.no_data);
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        ViewParent parent = listView.getParent();

        if (parent instanceof LinearLayout) {
            LinearLayout lin = (LinearLayout) parent;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = NumberUtil.dip2px(mContext, 10);
            imageView.setLayoutParams(params);
            lin.addView(imageView);
        } else if (parent instanceof RelativeLayout) {

        }
    }

    /**
     * Receives the result of the picker started by PhotoFragmentUtil.initPhoto. For an accepted
     * camera or gallery result, ImageZipStr writes the photo to a new file named by the current
     * time in milliseconds, the picker dialog is hidden and that file is uploaded; any other
     * result does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照
            case PhotoFragmentUtil.REQUEST_CAMERA:
                if (Activity.RESULT_OK == resultCode) {
                    String tempPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
                    // The camera photo is read back from the fixed temp name under the image
                    // folder.
                    PhotoFragmentUtil.ImageZipStr(Constants.SDCARD_IMG_PATH + PhotoFragmentUtil.mTempName, tempPic);
                    PhotoFragmentUtil.hidePhotoDiag();
                    uploadPic(tempPic);
                }
                break;
            // 相册
            case PhotoFragmentUtil.REQUEST_GALLERY:
                if (Activity.RESULT_OK == resultCode) {
                    Uri uri_above = data.getData();
                    // When no path can be resolved from the returned Uri, the fixed temp file is
                    // used instead.
                    String path_above = PhotoFragmentUtil.getPath(mContext, uri_above);
                    if (StringUtil.isEmpty(path_above)) {
                        path_above = Constants.SDCARD_IMG_PATH + PhotoFragmentUtil.mTempName;
                    }
                    String tempPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
                    PhotoFragmentUtil.ImageZipStr(path_above, tempPic);
                    PhotoFragmentUtil.hidePhotoDiag();
                    uploadPic(tempPic);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file and writes the returned URL into the popup that started the picker:
     * isFoodPic chooses the food or training endpoint and target, and planCommentPicIndex picks
     * stage slot 1 to 3. The URL reaches a record only when that popup's confirm sends it; an
     * error leaves the slot as it was.
     */
    private void uploadPic(String picPath) {
        UploadRequest uploadRequest = new UploadRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                if (isFoodPic) {
                    foodPic = obj;
                    ImageUtil.simpleLoadImage(mContext, obj, iv_foodPic, ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    switch (planCommentPicIndex) {
                        case 1:
                            pic1 = obj;
                            ImageUtil.simpleLoadImage(mContext, obj, iv_pic1, ImageUtil.ImageType.ImageTypeSmall);
                            break;
                        case 2:
                            pic2 = obj;
                            ImageUtil.simpleLoadImage(mContext, obj, iv_pic2, ImageUtil.ImageType.ImageTypeSmall);
                            break;
                        case 3:
                            pic3 = obj;
                            ImageUtil.simpleLoadImage(mContext, obj, iv_pic3, ImageUtil.ImageType.ImageTypeSmall);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(int code, Object message) {
            }
        });
        if (isFoodPic) {
            uploadRequest.requestNoLoad("foodRecordApp/uploadFoodPic", "pic", picPath);
        } else {
            uploadRequest.requestNoLoad("trainApp/uploadTrainPic", "pic", picPath);
        }
    }

    /**
     * Hands the photo list and its URL key pic to ShowImageActivity through static fields, then
     * starts it with the position passed by onClick in the extra now.
     */
    private void showPic(List<Map<String, Object>> data, int now) {
        ShowImageActivity.picUrl = "pic";
        ShowImageActivity.datas = data;
        Intent intent = new Intent(app, ShowImageActivity.class);
        intent.putExtra("now", now);
        startActivity(intent);
    }
}
