/*
 * Shows a record summary screen: on every resume it requests "recordApp/index" and fills totals,
 * the latest food entry, weights and two rows of up to three photos from the returned map. The
 * success callback also builds picDatas and the parallel picStrDatas, an interleaved list of every
 * non-empty photo URL. onClick uses that list to open ShowImageActivity at the tapped picture's
 * 1-based position. Share text from the response goes into static fields of
 * MyBitterHistoryActivity, and the remaining buttons jump to history screens. init sizes the six
 * photo views once, while onClick reads the same photoList and latestPhotoList that loadData
 * replaces on each response.
 */
package cn.tallatra.qsjs.tab;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.record.HistoryDietRecordActivity;
import cn.tallatra.qsjs.activity.record.HistoryTrainRecordActivity;
import cn.tallatra.qsjs.activity.record.MyBitterHistoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_record)
public class Tab2Activity extends ClickActivity {

    /**
     * Pictures handed to the viewer, one map per picture with the URL under the key "pic", in the
     * interleaved order photo 1, latest 1, photo 2, latest 2, photo 3, latest 3, leaving out empty
     * URLs.
     */
    private List<Map<String, Object>> picDatas;
    /**
     * Holds at most one entry, the food picture, so the viewer opened from the food picture only
     * pages through that image.
     */
    private List<Map<String, Object>> foodPicDatas;
    /**
     * Same URLs as picDatas, as plain strings at the same indices, so indexOf on a tapped URL
     * gives that picture's position in picDatas.
     */
    private List<String> picStrDatas;
    /**
     * Scratch map reused for each picture entry; a new HashMap is made before every add, so
     * entries already in the lists are not changed afterwards.
     */
    private Map<String, Object> img;
    /**
     * Photo entries from the response's "photo" key; loadData empties the old list and then
     * replaces it with the one the server returns.
     */
    private List<Map<String, Object>> photoList;
    /**
     * Photo entries from the response's "latestPhoto" key, handled like photoList but shown in the
     * second row of image views.
     */
    private List<Map<String, Object>> latestPhotoList;
    /**
     * URL of the food picture from the last successful load; onClick only opens the viewer when
     * this is non-empty.
     */
    private String foodPic;

    /**
     * Each view below marked click = true has a matching case in onClick; the rest are only
     * written to by the load callback.
     */
    @Inject(click = true, value = R.id.trainRecord) private TextView tv_trainRecord;
    @Inject(click = true, value = R.id.photo1) private ImageView iv_photo1;
    @Inject(click = true, value = R.id.photo2) private ImageView iv_photo2;
    @Inject(click = true, value = R.id.photo3) private ImageView iv_photo3;
    @Inject(click = true, value = R.id.latestPhoto1) private ImageView iv_latestPhoto1;
    @Inject(click = true, value = R.id.latestPhoto2) private ImageView iv_latestPhoto2;
    @Inject(click = true, value = R.id.latestPhoto3) private ImageView iv_latestPhoto3;
    /**
     * Wrappers around the first row of photos; their visibility, not the image views', decides
     * which first-row slots appear.
     */
    @Inject(R.id.photo_container1) private RelativeLayout rl_photo_container1;
    @Inject(R.id.photo_container2) private RelativeLayout rl_photo_container2;
    @Inject(R.id.photo_container3) private RelativeLayout rl_photo_container3;
    @Inject(click = true, value = R.id.foodPic) private ImageView iv_foodPic;
    @Inject(R.id.foodType) private ImageView iv_foodType;
    @Inject(click = true, value = R.id.foodRecord) private TextView tv_foodRecord;
    @Inject(R.id.totalDays) private TextView tv_totalDays;
    @Inject(R.id.totalTime) private TextView tv_totalTime;
    @Inject(R.id.foodTime) private TextView tv_foodTime;
    @Inject(R.id.foodNote) private TextView tv_foodNote;
    @Inject(R.id.weight) private TextView tv_weight;
    @Inject(R.id.latestWeightHint) private TextView tv_latestWeightHint;
    @Inject(R.id.latestWeight) private TextView tv_latestWeight;
    @Inject(R.id.latestWeightUnit) private TextView tv_latestWeightUnit;

    @Inject(click = true, value = R.id.myBitterHistory) private Button myBitterHistory;

    @Override
    protected void init() {
        // Created here rather than in loadData, because the callback only clears these lists and
        // never reassigns them.
        picDatas = new ArrayList<>();
        foodPicDatas = new ArrayList<>();
        picStrDatas = new ArrayList<>();

        // Each photo view is made square-ish at half of the width NumberUtil.getScreenWidth
        // reports, for example 1080 gives a height of 540.
        int height = NumberUtil.getScreenWidth((Activity) mContext) / 2;
        LinearLayout.LayoutParams iv_photo1Param = (LinearLayout.LayoutParams) iv_photo1
                .getLayoutParams();
        LinearLayout.LayoutParams iv_photo2Param = (LinearLayout.LayoutParams) iv_photo2
                .getLayoutParams();
        LinearLayout.LayoutParams iv_photo3Param = (LinearLayout.LayoutParams) iv_photo3
                .getLayoutParams();
        LinearLayout.LayoutParams iv_latestPhoto1Param = (LinearLayout.LayoutParams) iv_latestPhoto1
                .getLayoutParams();
        LinearLayout.LayoutParams iv_latestPhoto2Param = (LinearLayout.LayoutParams) iv_latestPhoto2
                .getLayoutParams();
        LinearLayout.LayoutParams iv_latestPhoto3Param = (LinearLayout.LayoutParams) iv_latestPhoto3
                .getLayoutParams();
        // Only the height is changed; the layout parameters cast to LinearLayout.LayoutParams must
        // come from views whose parent is a LinearLayout, or the casts above throw.
        iv_photo1Param.height = height;
        iv_photo2Param.height = height;
        iv_photo3Param.height = height;
        iv_latestPhoto1Param.height = height;
        iv_latestPhoto2Param.height = height;
        iv_latestPhoto3Param.height = height;
        // Setting the changed parameters back makes the views pick up the new height.
        iv_photo1.setLayoutParams(iv_photo1Param);
        iv_photo2.setLayoutParams(iv_photo2Param);
        iv_photo3.setLayoutParams(iv_photo3Param);
        iv_latestPhoto1.setLayoutParams(iv_latestPhoto1Param);
        iv_latestPhoto2.setLayoutParams(iv_latestPhoto2Param);
        iv_latestPhoto3.setLayoutParams(iv_latestPhoto3Param);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the screen after returning from the history pages or
        // the image viewer.
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Photo cases look the tapped URL up in picStrDatas and pass index plus one, because the
        // viewer's "now" extra is 1-based; with photos [a,b,c] and latest [d,e], picDatas is
        // a,d,b,e,c, so tapping photo3 finds c at index 4 and opens at 5.
        switch (v.getId()) {
            case R.id.photo1:
                // The size check keeps a list shorter than the slot from throwing on get, and the
                // empty-URL check keeps blank slots from opening the viewer.
                if (photoList.size() > 0
                        && StringUtil.isNotEmpty(StringUtil.toString(photoList.get(0)))) {
                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(photoList.get(0))) + 1);
                }
                break;
            case R.id.photo2:
                if (photoList.size() > 1
                        && StringUtil.isNotEmpty(StringUtil.toString(photoList.get(1)))) {
                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(photoList.get(1))) + 1);
                }
                break;
            case R.id.photo3:
                if (photoList.size() > 2
                        && StringUtil.isNotEmpty(StringUtil.toString(photoList.get(2)))) {
                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(photoList.get(2))) + 1);
                }
                break;
            case R.id.trainRecord:
                jump2Activity(HistoryTrainRecordActivity.class);
                break;
            case R.id.foodRecord:
                jump2Activity(HistoryDietRecordActivity.class);
                break;
            case R.id.foodPic:
                // foodPicDatas has a single entry whenever foodPic is non-empty, so position 1 is
                // that picture.
                if (StringUtil.isNotEmpty(StringUtil.toString(foodPic))) {
                    showPic(foodPicDatas, 1);
                }
                break;
            case R.id.latestPhoto1:
                if (latestPhotoList.size() > 0 && StringUtil.isNotEmpty(
                        StringUtil.toString(latestPhotoList.get(0)))) {
                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(latestPhotoList.get(0))) + 1);
                }
                break;
            case R.id.latestPhoto2:
                if (latestPhotoList.size() > 1 && StringUtil.isNotEmpty(
                        StringUtil.toString(latestPhotoList.get(1)))) {
                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(latestPhotoList.get(1))) + 1);
                }
                break;
            case R.id.latestPhoto3:
                if (latestPhotoList.size() > 2 && StringUtil.isNotEmpty(
                        StringUtil.toString(latestPhotoList.get(2)))) {
                    showPic(picDatas, picStrDatas.indexOf(StringUtil.toString(latestPhotoList.get(2))) + 1);
                }
                break;
            case R.id.myBitterHistory:
                jump2Activity(MyBitterHistoryActivity.class);
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Emptied before the request so that a tap arriving before the response fails the size
        // checks in onClick instead of opening stale pictures.
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        photoList.clear();

        if (latestPhotoList == null) {
            latestPhotoList = new ArrayList<>();
        }
        latestPhotoList.clear();

        MapRequest mapRequest = new MapRequest(mContext, new BaseRequest
                .CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // The three picture lists are cleared at the start of each successful response so
                // that repeated resumes do not pile up duplicate entries.
                picDatas.clear();
                foodPicDatas.clear();
                picStrDatas.clear();

                // 分享
                MyBitterHistoryActivity.shareLink = StringUtil.toString(map.get("shareLink"));
                MyBitterHistoryActivity.shareTitle = StringUtil.toString(map.get("shareTitle"));
                MyBitterHistoryActivity.shareDesc = StringUtil.toString(map.get("shareDesc"));
                MyBitterHistoryActivity.sharePic = StringUtil.toString(map.get("sharePic"));

                // The totals go through toLong and back to a string, so they show as whole
                // numbers.
                tv_totalDays.setText(StringUtil.toString(StringUtil.toLong(map.get("totalDays"))));
                tv_totalTime.setText(StringUtil.toString(StringUtil.toLong(map.get("totalTime"))));

                foodPic = StringUtil.toString(map.get("foodPic"));
                // With a food picture its URL becomes the viewer's single entry and the small
                // image loads into iv_foodPic; without one the default breakfast image is shown
                // and foodPicDatas stays empty.
                if (StringUtil.isNotEmpty(StringUtil.toString(map.get("foodPic")))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(map.get("foodPic")));
                    foodPicDatas.add(img);
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(map.get("foodPic")),
                            iv_foodPic, ImageUtil.ImageType.ImageTypeSmall);
                } else {
                    iv_foodPic.setImageResource(R.mipmap.p3_breakfast_default);
                }
                // The food time is hidden rather than shown blank when the response has no time.
                if (StringUtil.isNotEmpty(StringUtil.toString(map.get("foodTime")))) {
                    tv_foodTime.setVisibility(View.VISIBLE);
                } else {
                    tv_foodTime.setVisibility(View.GONE);
                }
                tv_foodTime.setText(StringUtil.toString(map.get("foodTime")));

                String foodNote = StringUtil.toString(map.get("foodNote"));
                String foodTag = StringUtil.toString(map.get("foodTag"));

                // Commas in the tag are swapped for full-width ones, and a full-width comma joins
                // note and tag only when both are non-empty; note "Oatmeal" and tag "egg,milk"
                // give "Oatmeal，egg，milk", while an empty note with the same tag gives "egg，milk".
                tv_foodNote.setText(StringUtil.isNotEmpty(foodNote) && StringUtil.isNotEmpty(
                        foodTag)
                        ? foodNote + "，" + foodTag.replace(",", "，")
                        : foodNote + foodTag.replace(",", "，"));

                // Zero hides the type icon, one shows R.mipmap.p41_zan, and any other value shows
                // R.mipmap.p41_zan_no.
                long foodType = StringUtil.toLong(map.get("foodType"));
                if (foodType == 0) {
                    iv_foodType.setVisibility(View.GONE);
                } else {
                    if (foodType == 1) {
                        iv_foodType.setImageResource(R.mipmap.p41_zan);
                    } else {
                        iv_foodType.setImageResource(R.mipmap.p41_zan_no);
                    }
                    iv_foodType.setVisibility(View.VISIBLE);
                }

                tv_weight.setText(StringUtil.toString(map.get("weight")));

                // With no latest weight only the hint is shown; otherwise the hint is hidden and
                // the value is shown with its unit.
                if (StringUtil.isEmpty(StringUtil.toString(map.get("latestWeight")))) {
                    tv_latestWeightHint.setVisibility(View.VISIBLE);
                    tv_latestWeight.setVisibility(View.GONE);
                    tv_latestWeightUnit.setVisibility(View.GONE);
                } else {
                    tv_latestWeightHint.setVisibility(View.GONE);
                    tv_latestWeight.setVisibility(View.VISIBLE);
                    tv_latestWeightUnit.setVisibility(View.VISIBLE);
                }
                tv_latestWeight.setText(StringUtil.toString(map.get("latestWeight")));

                // These replace the lists emptied in loadData, so from here on onClick reads
                // exactly what the server returned.
                photoList = (List<Map<String, Object>>) map.get("photo");
                latestPhotoList = (List<Map<String, Object>>) map.get("latestPhoto");

                // 生成图片列表
                if (photoList.size() > 0
                        && StringUtil.isNotEmpty(StringUtil.toString(photoList.get(0)))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(photoList.get(0)));
                    picDatas.add(img);

                    picStrDatas.add(StringUtil.toString(photoList.get(0)));
                }
                if (latestPhotoList.size() > 0 && StringUtil.isNotEmpty(
                        StringUtil.toString(latestPhotoList.get(0)))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(latestPhotoList.get(0)));
                    picDatas.add(img);

                    picStrDatas.add(StringUtil.toString(latestPhotoList.get(0)));
                }
                if (photoList.size() > 1 && StringUtil.isNotEmpty(
                        StringUtil.toString(photoList.get(1)))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(photoList.get(1)));
                    picDatas.add(img);

                    picStrDatas.add(StringUtil.toString(photoList.get(1)));
                }
                if (latestPhotoList.size() > 1 && StringUtil.isNotEmpty(
                        StringUtil.toString(latestPhotoList.get(1)))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(latestPhotoList.get(1)));
                    picDatas.add(img);

                    picStrDatas.add(StringUtil.toString(latestPhotoList.get(1)));
                }
                if (photoList.size() > 2 && StringUtil.isNotEmpty(
                        StringUtil.toString(photoList.get(2)))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(photoList.get(2)));
                    picDatas.add(img);

                    picStrDatas.add(StringUtil.toString(photoList.get(2)));
                }
                if (latestPhotoList.size() > 2 && StringUtil.isNotEmpty(
                        StringUtil.toString(latestPhotoList.get(2)))) {
                    img = new HashMap<>();
                    img.put("pic", StringUtil.toString(latestPhotoList.get(2)));
                    picDatas.add(img);

                    picStrDatas.add(StringUtil.toString(latestPhotoList.get(2)));
                }
                // Hide every container first, so that a shorter list than last time does not
                // leave the previous load's photos showing in the unused slots.
                rl_photo_container1.setVisibility(View.GONE);
                rl_photo_container2.setVisibility(View.GONE);
                rl_photo_container3.setVisibility(View.GONE);
                // Shows one slot per entry for lists of three, two or one, each only when its URL
                // is non-empty; a list of more than three falls into the final branch and shows
                // only the first slot.
                if (photoList.size() > 0) {
                    if (photoList.size() == 3) {
                        if (StringUtil.isNotEmpty(StringUtil.toString(photoList.get(0)))) {
                            rl_photo_container1.setVisibility(View.VISIBLE);
                            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(photoList.get(0)),
                                    iv_photo1, ImageUtil.ImageType.ImageTypeSmall);
                        } else {
                            rl_photo_container1.setVisibility(View.GONE);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(photoList.get(1)))) {
                            rl_photo_container2.setVisibility(View.VISIBLE);
                            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(photoList.get(1)),
                                    iv_photo2, ImageUtil.ImageType.ImageTypeSmall);
                        } else {
                            rl_photo_container2.setVisibility(View.GONE);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(photoList.get(2)))) {
                            rl_photo_container3.setVisibility(View.VISIBLE);
                            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(photoList.get(2)),
                                    iv_photo3, ImageUtil.ImageType.ImageTypeSmall);
                        } else {
                            rl_photo_container3.setVisibility(View.GONE);
                        }
                    } else if (photoList.size() == 2) {
                        if (StringUtil.isNotEmpty(StringUtil.toString(photoList.get(0)))) {
                            rl_photo_container1.setVisibility(View.VISIBLE);
                            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(photoList.get(0)),
                                    iv_photo1, ImageUtil.ImageType.ImageTypeSmall);
                        } else {
                            rl_photo_container1.setVisibility(View.GONE);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(photoList.get(1)))) {
                            rl_photo_container2.setVisibility(View.VISIBLE);
                            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(photoList.get(1)),
                                    iv_photo2, ImageUtil.ImageType.ImageTypeSmall);
                        } else {
                            rl_photo_container2.setVisibility(View.GONE);
                        }
                    } else {
                        if (StringUtil.isNotEmpty(StringUtil.toString(photoList.get(0)))) {
                            rl_photo_container1.setVisibility(View.VISIBLE);
                            ImageUtil.simpleLoadImage(mContext, StringUtil.toString(photoList.get(0)),
                                    iv_photo1, ImageUtil.ImageType.ImageTypeSmall);
                        } else {
                            rl_photo_container1.setVisibility(View.GONE);
                        }
                    }
                }

                // The second row always shows three slots, so every slot is reset to the default
                // picture first and a shorter list than last time leaves defaults instead of old
                // photos.
                iv_latestPhoto1.setImageResource(R.mipmap.p4_pic_default);
                iv_latestPhoto2.setImageResource(R.mipmap.p4_pic_default);
                iv_latestPhoto3.setImageResource(R.mipmap.p4_pic_default);
                // Same size branching as the first row, but an empty URL just keeps the default
                // picture instead of hiding the slot.
                if (latestPhotoList.size() > 0) {
                    if (latestPhotoList.size() == 3) {
                        if (StringUtil.isNotEmpty(StringUtil.toString(latestPhotoList.get(0)))) {
                            ImageUtil.simpleLoadImage(mContext,
                                    StringUtil.toString(latestPhotoList.get(0)), iv_latestPhoto1,
                                    ImageUtil.ImageType.ImageTypeSmall);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(latestPhotoList.get(1)))) {
                            ImageUtil.simpleLoadImage(mContext,
                                    StringUtil.toString(latestPhotoList.get(1)), iv_latestPhoto2,
                                    ImageUtil.ImageType.ImageTypeSmall);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(latestPhotoList.get(2)))) {
                            ImageUtil.simpleLoadImage(mContext,
                                    StringUtil.toString(latestPhotoList.get(2)), iv_latestPhoto3,
                                    ImageUtil.ImageType.ImageTypeSmall);
                        }
                    } else if (latestPhotoList.size() == 2) {
                        if (StringUtil.isNotEmpty(StringUtil.toString(latestPhotoList.get(0)))) {
                            ImageUtil.simpleLoadImage(mContext,
                                    StringUtil.toString(latestPhotoList.get(0)), iv_latestPhoto1,
                                    ImageUtil.ImageType.ImageTypeSmall);
                        }
                        if (StringUtil.isNotEmpty(StringUtil.toString(latestPhotoList.get(1)))) {
                            ImageUtil.simpleLoadImage(mContext,
                                    StringUtil.toString(latestPhotoList.get(1)), iv_latestPhoto2,
                                    ImageUtil.ImageType.ImageTypeSmall);
                        }
                    } else {
                        if (StringUtil.isNotEmpty(StringUtil.toString(latestPhotoList.get(0)))) {
                            ImageUtil.simpleLoadImage(mContext,
                                    StringUtil.toString(latestPhotoList.get(0)), iv_latestPhoto1,
                                    ImageUtil.ImageType.ImageTypeSmall);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, Object message) {

            }
        });
        // Sends the request; everything above in onSuccess runs later, when the response arrives,
        // not before this call returns.
        mapRequest.requestNoLoad("recordApp/index");
    }

    /**
     * Hands the list and the "pic" key to ShowImageActivity through its static fields before
     * starting it, so those fields must be set before the intent is sent; now is the 1-based
     * picture to show first.
     */
    private void showPic(List<Map<String, Object>> data, int now) {
        ShowImageActivity.picUrl = "pic";
        ShowImageActivity.datas = data;
        Intent intent = new Intent(app, ShowImageActivity.class);
        intent.putExtra("now", now);
        startActivity(intent);
    }
}
