/*
 * Shows a list of past training records grouped by stage, with a popup for picking which training
 * to show and whether to hide the per-day details. init first requests the popup options, then
 * builds the row adapter and a scroll container that loads the list through scrollGetRequestParam.
 * A choice in the popup stores trainId and isOnlyStage and reloads the list, so the next request
 * and every redrawn row use the new values. Each row keeps its expanded state in its own item map,
 * shows up to three comment thumbnails that open a full-screen viewer through showPic, and
 * inflates one sub-view per day.
 */
package cn.tallatra.qsjs.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer2;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.DecorateUtil;
import cn.tallatra.qsjs.util.ScreenTrainRecordUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with the scroll container at the end of init as its listener, so the container asks
 * this activity for the request parameters through scrollGetRequestParam.
 */
@Inject(value = R.layout.a_history_train_record, back = true)
public class HistoryTrainRecordActivity extends ClickActivity implements SwipeMenuScrollContainer2.ScrollListener {
    /**
     * The right-hand area of this title bar opens the options popup.
     */
    @Inject(value =R.id.base_title)
    public BaseTitleView baseTitleView;
    @Inject(value = R.id.list_view)
    private SwipeMenuListView listView;
    /**
     * Created at the end of init, after the title click listener is set, which is why the popup
     * callback checks it for null.
     */
    private SwipeMenuScrollContainer2 scroll;
    private WhawkScrollAdapter mAdapter;

    /**
     * Stays null until the options request succeeds; until then, taps on the title's right side do
     * nothing.
     */
    private List<Map<String, Object>> options; // 场次选择器
    /**
     * Sent as the "id" request parameter; it stays -1 until the user picks an option in the popup.
     */
    private int trainId = -1;
    /**
     * Read by convert to hide each row's day container, and passed to the popup as its starting
     * state.
     */
    private boolean isOnlyStage; // 隐藏日数

    /**
     * Rebuilt from scratch on every thumbnail tap; used only to find the 0-based position of the
     * tapped picture among the non-empty ones.
     */
    private List<String> picStrDatas;
    /**
     * Parallel to picStrDatas, but each entry is a map holding the URL under "pic"; this list is
     * what showPic hands to the viewer.
     */
    private List<Map<String, Object>> picDatas;
    /**
     * Scratch map, replaced with a new instance for each picture added to picDatas.
     */
    private Map<String, Object> img;

    /**
     * Left empty; the clicks on this screen go to the listeners set up in init and in the adapter.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Order matters: the title listener and options request come first, then the adapter, then the
     * scroll container, which starts the first list load only after this activity is registered as
     * its listener.
     */
    @Override
    protected void init() {
        picStrDatas = new ArrayList<>();
        picDatas = new ArrayList<>();
        // Each tap shows the popup again and installs a fresh selection listener on the shared
        // ScreenTrainRecordUtil instance, replacing any earlier one.
        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that arrive before the options response has been stored.
                if (HistoryTrainRecordActivity.this.options != null) {
                    ScreenTrainRecordUtil.getInstance().showPopWin(HistoryTrainRecordActivity.this, HistoryTrainRecordActivity.this.options, HistoryTrainRecordActivity.this.isOnlyStage);
                    ScreenTrainRecordUtil.getInstance().setmOnSelectListener(new ScreenTrainRecordUtil.OnSelectListener() {
                        @Override
                        public void getValue(int id, boolean isOnlyStage) {
                            // Both values are stored before the reload, so the next request sends
                            // the new id and the redrawn rows use the new day visibility.
                            HistoryTrainRecordActivity.this.trainId = id;
                            HistoryTrainRecordActivity.this.isOnlyStage = isOnlyStage;
                            if (scroll != null) {
                                scroll.reloadDataNoLoading();
                            }
                        }
                    });
                }
            }
        });

        // 训练选项
        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(final Map<String, Object> obj) {
                // The "list" entry is cast to a raw List without checking; if the response has no
                // such entry, options stays null and the popup cannot open.
                HistoryTrainRecordActivity.this.options = (List) obj.get("list");
            }

            // Errors are ignored, so a failed request leaves options null and the popup
            // unavailable.
            @Override
            public void onError(int showType, Object message) {
            }
        });
        // Runs at the same time as the first list load; neither waits for the other.
        mapRequest.request("recordApp/trainHistoryOptions");

        // convert fills one stage row; rows are recycled, so every view it touches is set on each
        // call rather than only when it differs from the default.
        mAdapter = new WhawkScrollAdapter(this, R.layout.ad_history_train_record) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                // The connecting line above a row is hidden only for the first row of the list.
                if (helper.getPosition() == 0) {
                    helper.setVisible(R.id.topLine, false);
                } else {
                    helper.setVisible(R.id.topLine, true);
                }
                // The stage number goes through toLong, so a numeric value of any boxed type
                // prints as a plain integer inside the label.
                helper.setText(R.id.stage, "第"+StringUtil.toLong(item.get("stage"))+"阶段");
                // The expanded flag lives in the item map, so it survives row recycling and
                // reloads of the same data; the arrow icon and the content container both follow
                // it.
                if ((Boolean) item.get("trainHistoryShow")) {
                    helper.setImageResource(R.id.arr, R.mipmap.p42_arr_t);
                    helper.setVisible(R.id.content_container, true);
                } else {
                    helper.setImageResource(R.id.arr, R.mipmap.p42_arr_d);
                    helper.setVisible(R.id.content_container, false);
                }
                // Both branches are needed because a recycled row may carry the other state.
                if (isOnlyStage){
                    helper.setVisible(R.id.days_container, false);
                }else{
                    helper.setVisible(R.id.days_container, true);
                }
                // A tap flips the flag stored in the item and redraws the list, and the next
                // convert call picks up the new state.
                helper.setOnClickListener(R.id.stage_container, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.put("trainHistoryShow", !(Boolean) item.get("trainHistoryShow"));
                        notifyDataSetChanged();
                    }
                });
                helper.setText(R.id.title, StringUtil.toString(item.get("name")));
                // The day count is shown as a whole number with a unit suffix.
                helper.setText(R.id.day, StringUtil.toString(StringUtil.toLong(item.get("day"))) + "天");

                LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) helper.getView(R.id.commentPic_container).getLayoutParams();
                // Square-ish thumbnails: the screen width minus 52 dp, split into three. For a
                // 1080 px wide screen where dip2px turns 52 into 156, the height is (1080 - 156) /
                // 3 = 308 px.
                vParams.height = (NumberUtil.getScreenWidth((Activity) mContext) - NumberUtil.dip2px(mContext, 52)) / 3;
                helper.getView(R.id.commentPic_container).setLayoutParams(vParams);
                // Each element is passed through StringUtil.toString and used as an image URL; an
                // element whose string is empty counts as no picture.
                final List<Map<String, Object>> commentPicList = (List) item.get("commentPic");
                // The row may be recycled from a stage with more pictures: its thumbnails are
                // hidden, and the second and third emptied and made inert, before this stage's
                // own pictures are set below.
                helper.setVisible(R.id.commentPic_container, false);
                helper.setImageUrl(R.id.commentPic2, "").setOnClickListener(R.id.commentPic2, null);
                helper.setImageUrl(R.id.commentPic3, "").setOnClickListener(R.id.commentPic3, null);
                // With an empty list, the thumbnail container stays hidden from the reset above.
                if (commentPicList.size() > 0) {
                    // Three-picture case. The container is shown only when the first picture is
                    // non-empty; the second and third are still filled in, but they stay hidden if
                    // the first is empty.
                    if (commentPicList.size() == 3){
                        if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(0)))) {
                            helper.setVisible(R.id.commentPic_container, true);
                            helper.setImageUrl(R.id.commentPic1, StringUtil.toString(commentPicList.get(0)));
                            // The viewer gets every non-empty picture in list order. The index of
                            // the tapped one is then found in that filtered list, plus one.
                            helper.setOnClickListener(R.id.commentPic1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    picDatas.clear();
                                    picStrDatas.clear();
                                    img = new HashMap<>();
                                    img.put("pic", StringUtil.toString(commentPicList.get(0)));
                                    picDatas.add(img);
                                    picStrDatas.add(StringUtil.toString(commentPicList.get(0)));
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(1)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(1)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(1)));
                                    }
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(2)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(2)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(2)));
                                    }
                                    // The position passed to showPic is 1-based. The first picture
                                    // is always added first here, so its position is 1.
                                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(commentPicList.get(0))) + 1);
                                }
                            });
                        }else{
                            helper.setVisible(R.id.commentPic_container, false);
                        }
                        // The tap handler is set only when the picture is non-empty, so an empty
                        // slot keeps the inert state from the reset above.
                        if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(1)))) {
                            helper.setImageUrl(R.id.commentPic2, StringUtil.toString(commentPicList.get(1)));
                            helper.setOnClickListener(R.id.commentPic2, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    picDatas.clear();
                                    picStrDatas.clear();
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(0)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(0)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(0)));
                                    }
                                    img = new HashMap<>();
                                    img.put("pic", StringUtil.toString(commentPicList.get(1)));
                                    picDatas.add(img);
                                    picStrDatas.add(StringUtil.toString(commentPicList.get(1)));
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(2)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(2)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(2)));
                                    }
                                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(commentPicList.get(1))) + 1);
                                }
                            });
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(2)))) {
                            helper.setImageUrl(R.id.commentPic3, StringUtil.toString(commentPicList.get(2)));
                            helper.setOnClickListener(R.id.commentPic3, new View.OnClickListener() {
                                // Tapping the third picture of [a, "", c] builds picStrDatas [a,
                                // c], where indexOf finds c at 1, so showPic receives 2.
                                @Override
                                public void onClick(View v) {
                                    picDatas.clear();
                                    picStrDatas.clear();
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(0)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(0)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(0)));
                                    }
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(1)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(1)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(1)));
                                    }
                                    img = new HashMap<>();
                                    img.put("pic", StringUtil.toString(commentPicList.get(2)));
                                    picDatas.add(img);
                                    picStrDatas.add(StringUtil.toString(commentPicList.get(2)));
                                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(commentPicList.get(2))) + 1);
                                }
                            });
                        }
                    } else if (commentPicList.size() == 2){
                        if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(0)))) {
                            helper.setVisible(R.id.commentPic_container, true);
                            helper.setImageUrl(R.id.commentPic1, StringUtil.toString(commentPicList.get(0)));
                            helper.setOnClickListener(R.id.commentPic1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    picDatas.clear();
                                    picStrDatas.clear();
                                    img = new HashMap<>();
                                    img.put("pic", StringUtil.toString(commentPicList.get(0)));
                                    picDatas.add(img);
                                    picStrDatas.add(StringUtil.toString(commentPicList.get(0)));
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(1)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(1)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(1)));
                                    }
                                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(commentPicList.get(0))) + 1);
                                }
                            });
                        }else{
                            helper.setVisible(R.id.commentPic_container, false);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(1)))) {
                            helper.setImageUrl(R.id.commentPic2, StringUtil.toString(commentPicList.get(1)));
                            helper.setOnClickListener(R.id.commentPic2, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    picDatas.clear();
                                    picStrDatas.clear();
                                    if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(0)))) {
                                        img = new HashMap<>();
                                        img.put("pic", StringUtil.toString(commentPicList.get(0)));
                                        picDatas.add(img);
                                        picStrDatas.add(StringUtil.toString(commentPicList.get(0)));
                                    }
                                    img = new HashMap<>();
                                    img.put("pic", StringUtil.toString(commentPicList.get(1)));
                                    picDatas.add(img);
                                    picStrDatas.add(StringUtil.toString(commentPicList.get(1)));
                                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(commentPicList.get(1))) + 1);
                                }
                            });
                        }
                    } else {
                        if (StringUtil.isNotEmpty(StringUtil.toString(commentPicList.get(0)))) {
                            helper.setVisible(R.id.commentPic_container, true);
                            helper.setImageUrl(R.id.commentPic1, StringUtil.toString(commentPicList.get(0)));
                            helper.setOnClickListener(R.id.commentPic1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    picDatas.clear();
                                    picStrDatas.clear();
                                    img = new HashMap<>();
                                    img.put("pic", StringUtil.toString(commentPicList.get(0)));
                                    picDatas.add(img);
                                    picStrDatas.add(StringUtil.toString(commentPicList.get(0)));
                                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(commentPicList.get(0))) + 1);
                                }
                            });
                        }else{
                            helper.setVisible(R.id.commentPic_container, false);
                        }
                    }
                }

                // The text is set whether the row is shown or hidden, so a recycled row never
                // keeps an earlier stage's comment.
                if (StringUtil.isEmpty(StringUtil.toString(item.get("comment")))) {
                    helper.setVisible(R.id.comment, false);
                } else {
                    helper.setVisible(R.id.comment, true);
                }
                helper.setText(R.id.comment, StringUtil.toString(item.get("comment")));

                // The reply section appears only when a reply string is present.
                if (StringUtil.isEmpty(StringUtil.toString(item.get("reply")))) {
                    helper.setVisible(R.id.reply_container, false);
                } else {
                    helper.setVisible(R.id.reply_container, true);
                }
                // A fixed label is put in front of the reply text.
                helper.setText(R.id.reply, "教练回复：" + StringUtil.toString(item.get("reply")));

                // Day entries of this stage; a null or empty list leaves the day container with no
                // children.
                List<Map<String, Object>> days = (List) item.get("days");
                LinearLayout ll_days_container = (LinearLayout) helper.retrieveView(R.id.days_container);

                // The row may be recycled, so the day views from a previous bind are removed
                // first; without this, day views would pile up on each redraw.
                ll_days_container.removeAllViews();
                // 添加子布局
                if (days != null && days.size() > 0) {
                    for (int i = 0; i < days.size(); i++) {
                        // A fresh day view is inflated on every bind and is not reused between
                        // calls.
                        View inflate = LayoutInflater.from(mContext).inflate(R.layout.add_history_train_record, null);
                        TextView tv_day = (TextView) inflate.findViewById(R.id.day);
                        TextView tv_date = (TextView) inflate.findViewById(R.id.date);
                        TextView tv_time = (TextView) inflate.findViewById(R.id.time);
                        TextView tv_rest = (TextView) inflate.findViewById(R.id.rest);
                        LinearLayout ll_train_container = (LinearLayout) inflate.findViewById(R.id.train_container);
                        TextView tv_content = (TextView) inflate.findViewById(R.id.content);
                        LinearLayout ll_rank_container = (LinearLayout) inflate.findViewById(R.id.rank_container);
                        ImageView iv_rank1 = (ImageView) inflate.findViewById(R.id.rank1);
                        ImageView iv_rank2 = (ImageView) inflate.findViewById(R.id.rank2);
                        ImageView iv_rank3 = (ImageView) inflate.findViewById(R.id.rank3);
                        ImageView iv_rank4 = (ImageView) inflate.findViewById(R.id.rank4);
                        ImageView iv_rank5 = (ImageView) inflate.findViewById(R.id.rank5);
                        TextView tv_completeStr = (TextView) inflate.findViewById(R.id.completeStr);
                        TextView tv_comment = (TextView) inflate.findViewById(R.id.comment);
                        ImageView iv_not_finished = (ImageView) inflate.findViewById(R.id.not_finished);
                        // A "stat" of 1 hides the not-finished marker; any other value, including
                        // a missing one that toLong turns into a number other than 1, shows it.
                        if (StringUtil.toLong(days.get(i).get("stat")) == 1){
                            iv_not_finished.setVisibility(View.GONE);
                        }else{
                            iv_not_finished.setVisibility(View.VISIBLE);
                        }
                        // Type 2 marks a rest day: the rest label replaces the time line and the
                        // training details.
                        if (StringUtil.toLong(days.get(i).get("type")) == 2) {
                            tv_rest.setVisibility(View.VISIBLE);
                            tv_time.setVisibility(View.GONE);
                            ll_train_container.setVisibility(View.GONE);
                        } else {
                            tv_rest.setVisibility(View.GONE);
                            tv_time.setVisibility(View.VISIBLE);
                            ll_train_container.setVisibility(View.VISIBLE);
                        }
                        // The day number comes from the item's position in the list, counting from
                        // 1, not from the data.
                        tv_day.setText("第" + (i + 1) + "天");
                        tv_date.setText(StringUtil.toString(days.get(i).get("date")));
                        // The time value goes through toLong before it is shown as a count of
                        // minutes.
                        tv_time.setText("共" + StringUtil.toString(StringUtil.toLong(days.get(i).get("time"))) + "分钟");
                        tv_content.setText(StringUtil.toString(days.get(i).get("content")));
                        // The rank container is shown by default and hidden only when rank is 0.
                        // For rank values from 1 to 5, that many stars are set to the yellow icon;
                        // any other value leaves the stars as they come from the freshly inflated
                        // layout.
                        ll_rank_container.setVisibility(View.VISIBLE);
                        if (StringUtil.toLong(days.get(i).get("rank")) == 0) {
                            ll_rank_container.setVisibility(View.GONE);
                            iv_rank1.setImageResource(R.mipmap.star);
                            iv_rank2.setImageResource(R.mipmap.star);
                            iv_rank3.setImageResource(R.mipmap.star);
                            iv_rank4.setImageResource(R.mipmap.star);
                            iv_rank5.setImageResource(R.mipmap.star);
                        } else if (StringUtil.toLong(days.get(i).get("rank")) == 1) {
                            iv_rank1.setImageResource(R.mipmap.star_yellow);
                            iv_rank2.setImageResource(R.mipmap.star);
                            iv_rank3.setImageResource(R.mipmap.star);
                            iv_rank4.setImageResource(R.mipmap.star);
                            iv_rank5.setImageResource(R.mipmap.star);
                        } else if (StringUtil.toLong(days.get(i).get("rank")) == 2) {
                            iv_rank1.setImageResource(R.mipmap.star_yellow);
                            iv_rank2.setImageResource(R.mipmap.star_yellow);
                            iv_rank3.setImageResource(R.mipmap.star);
                            iv_rank4.setImageResource(R.mipmap.star);
                            iv_rank5.setImageResource(R.mipmap.star);
                        } else if (StringUtil.toLong(days.get(i).get("rank")) == 3) {
                            iv_rank1.setImageResource(R.mipmap.star_yellow);
                            iv_rank2.setImageResource(R.mipmap.star_yellow);
                            iv_rank3.setImageResource(R.mipmap.star_yellow);
                            iv_rank4.setImageResource(R.mipmap.star);
                            iv_rank5.setImageResource(R.mipmap.star);
                        } else if (StringUtil.toLong(days.get(i).get("rank")) == 4) {
                            iv_rank1.setImageResource(R.mipmap.star_yellow);
                            iv_rank2.setImageResource(R.mipmap.star_yellow);
                            iv_rank3.setImageResource(R.mipmap.star_yellow);
                            iv_rank4.setImageResource(R.mipmap.star_yellow);
                            iv_rank5.setImageResource(R.mipmap.star);
                        } else if (StringUtil.toLong(days.get(i).get("rank")) == 5) {
                            iv_rank1.setImageResource(R.mipmap.star_yellow);
                            iv_rank2.setImageResource(R.mipmap.star_yellow);
                            iv_rank3.setImageResource(R.mipmap.star_yellow);
                            iv_rank4.setImageResource(R.mipmap.star_yellow);
                            iv_rank5.setImageResource(R.mipmap.star_yellow);
                        }
                        // The rank text comes from DecorateUtil, using the same rank converted
                        // with toInt.
                        tv_completeStr.setText(DecorateUtil.getStarValue(StringUtil.toInt(days.get(i).get("rank"))));
                        // The day comment view is hidden when the text is empty, but the text is
                        // still set.
                        if (StringUtil.isEmpty(StringUtil.toString(days.get(i).get("comment")))){
                            tv_comment.setVisibility(View.GONE);
                        }else{
                            tv_comment.setVisibility(View.VISIBLE);
                        }
                        tv_comment.setText(StringUtil.toString(days.get(i).get("comment")));
                        ll_days_container.addView(inflate);
                    }
                }

            }
        };
        // The container receives both the adapter and the list view. It calls back into this
        // activity for the request parameters, so the listener is added before the first reload.
        scroll = new SwipeMenuScrollContainer2(this, mAdapter, listView);
        scroll.addScrollListener(this);
        // The first load runs with trainId still at -1, because no option has been picked yet.
        scroll.reloadDataNoLoading();
    }

    /**
     * A new map is built on each call, so every load reads the current trainId. The request path
     * is carried in the same map under "url".
     */
    @Override
    public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", trainId);
        param.put("url", "recordApp/trainHistory");
        return param;
    }

    /**
     * The viewer reads its data from static fields on ShowImageActivity, so they are set before
     * the activity starts. "pic" names the key holding the URL in each map, and now is the 1-based
     * position of the picture to show first.
     */
    private void showPic(List<Map<String, Object>> data, int now) {
        ShowImageActivity.picUrl = "pic";
        ShowImageActivity.datas = data;
        // The intent is built from the app context field of the base class, not from this
        // activity.
        Intent intent = new Intent(app, ShowImageActivity.class);
        intent.putExtra("now", now);
        startActivity(intent);
    }
}
