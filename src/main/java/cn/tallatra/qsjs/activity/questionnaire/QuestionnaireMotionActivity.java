/*
 * Runs an exercise-plan questionnaire that collects a place, up to three planned times, optional
 * gym photos and gender-specific one-minute test values, then submits them together. onClick
 * drives selection: the place buttons set place and show the gym photo section only for the third
 * place. Each gym image records its slot in gymIndex before the photo chooser opens. The three
 * time buttons toggle slots that are filled through DateTimePicker. A picked photo comes back
 * through onActivityResult, which prepares a file and passes it to uploadPic; that method stores
 * the returned string in the slot that was current when the upload began. doSubmit checks place
 * and time, joins the values into comma-separated strings and posts them to infoApp/submitInfo
 * only after a confirmation dialog.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.request.UploadRequest;
import cn.tallatra.frame.util.DateTimePicker;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.PhotoUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

@Inject(value = R.layout.a_questionnaire_motion, back = true)
public class QuestionnaireMotionActivity extends ClickActivity {
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    /**
     * Slot (1 to 6) that the next uploaded photo fills. It is set when a gym image is tapped and
     * read when the upload starts.
     */
    private int gymIndex = 1;

    /**
     * place stays null until a place button is tapped. gym and time are rebuilt on every doSubmit,
     * and all of these fields are read later by the confirm listener.
     */
    private String oneMinute1, oneMinute2,oneMinute3,oneMinute4,place,gym,time;
    /**
     * Each slot holds the string returned by uploadPic for that image. Starting at "" means
     * unfilled slots join as empty entries rather than as the text null.
     */
    private String gym1 = "", gym2 = "", gym3 = "", gym4 = "", gym5 = "", gym6 = "";

    @Inject(R.id.man_oneMinute1)
    private EditText et_man_oneMinute1;
    @Inject(R.id.man_oneMinute2)
    private EditText et_man_oneMinute2;
    @Inject(R.id.man_oneMinute3)
    private EditText et_man_oneMinute3;
    @Inject(R.id.man_oneMinute4)
    private EditText et_man_oneMinute4;

    @Inject(R.id.woman_oneMinute1)
    private EditText et_woman_oneMinute1;
    @Inject(R.id.woman_oneMinute2)
    private EditText et_woman_oneMinute2;
    @Inject(R.id.woman_oneMinute3)
    private EditText et_woman_oneMinute3;
    @Inject(R.id.woman_oneMinute4)
    private EditText et_woman_oneMinute4;

    /**
     * init shows only one of these two containers, chosen by userInfo.gender, and doSubmit reads
     * the one-minute values from that same set.
     */
    @Inject(R.id.man_motionAbility_container)
    private LinearLayout ll_man_motionAbility_container;
    @Inject(R.id.woman_motionAbility_container)
    private LinearLayout ll_woman_motionAbility_container;
    @Inject(click = true, value = R.id.gym1)
    private ImageView iv_gym1;
    @Inject(click = true, value = R.id.gym2)
    private ImageView iv_gym2;
    @Inject(click = true, value = R.id.gym3)
    private ImageView iv_gym3;
    @Inject(click = true, value = R.id.gym4)
    private ImageView iv_gym4;
    @Inject(click = true, value = R.id.gym5)
    private ImageView iv_gym5;
    @Inject(click = true, value = R.id.gym6)
    private ImageView iv_gym6;

    @Inject(click = true, value = R.id.btnTime1)
    private TextView btnTime1;
    @Inject(click = true, value = R.id.btnTime2)
    private TextView btnTime2;
    @Inject(click = true, value = R.id.btnTime3)
    private TextView btnTime3;
    @Inject(click = true, value = R.id.time1)
    private TextView tv_time1;
    @Inject(click = true, value = R.id.time2)
    private TextView tv_time2;
    @Inject(click = true, value = R.id.time3)
    private TextView tv_time3;
    /**
     * Shown only when the third place is selected; the first and second place buttons hide it.
     */
    @Inject(R.id.gym_container)
    private LinearLayout ll_gym_container;

    /**
     * Per-slot toggle flags for the three time buttons. Switching a slot off also clears its time
     * text, so doSubmit skips that slot.
     */
    private boolean isTime1, isTime2, isTime3;


    @Inject(click = true, value = R.id.place1)
    private TextView tv_place1;
    @Inject(click = true, value = R.id.place2)
    private TextView tv_place2;
    @Inject(click = true, value = R.id.place3)
    private TextView tv_place3;


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // In each place case the tapped option gets white text on pay_btn and the other two go
            // grey on unselected_border. place takes the tapped view's label text, so the
            // displayed wording is exactly what gets submitted.
            case R.id.place1:
                ll_gym_container.setVisibility(View.GONE);
                tv_place1.setTextColor(Color.parseColor("#ffffff"));
                tv_place1.setBackgroundResource(R.drawable.pay_btn);
                tv_place2.setTextColor(Color.parseColor("#7e7e7e"));
                tv_place2.setBackgroundResource(R.drawable.unselected_border);
                tv_place3.setTextColor(Color.parseColor("#7e7e7e"));
                tv_place3.setBackgroundResource(R.drawable.unselected_border);
                place = tv_place1.getText().toString();
                break;
            case R.id.place2:
                ll_gym_container.setVisibility(View.GONE);
                tv_place1.setTextColor(Color.parseColor("#7e7e7e"));
                tv_place1.setBackgroundResource(R.drawable.unselected_border);
                tv_place2.setTextColor(Color.parseColor("#ffffff"));
                tv_place2.setBackgroundResource(R.drawable.pay_btn);
                tv_place3.setTextColor(Color.parseColor("#7e7e7e"));
                tv_place3.setBackgroundResource(R.drawable.unselected_border);
                place = tv_place2.getText().toString();
                break;
            case R.id.place3:
                ll_gym_container.setVisibility(View.VISIBLE);
                tv_place1.setTextColor(Color.parseColor("#7e7e7e"));
                tv_place1.setBackgroundResource(R.drawable.unselected_border);
                tv_place2.setTextColor(Color.parseColor("#7e7e7e"));
                tv_place2.setBackgroundResource(R.drawable.unselected_border);
                tv_place3.setTextColor(Color.parseColor("#ffffff"));
                tv_place3.setBackgroundResource(R.drawable.pay_btn);
                place = tv_place3.getText().toString();
                break;
            // Each gym case records which slot the next photo fills before opening the chooser;
            // the picked image arrives later in onActivityResult.
            case R.id.gym1:
                gymIndex = 1;
                PhotoUtil.initPhoto(this);
                break;
            case R.id.gym2:
                gymIndex = 2;
                PhotoUtil.initPhoto(this);
                break;
            case R.id.gym3:
                gymIndex = 3;
                PhotoUtil.initPhoto(this);
                break;
            case R.id.gym4:
                gymIndex = 4;
                PhotoUtil.initPhoto(this);
                break;
            case R.id.gym5:
                gymIndex = 5;
                PhotoUtil.initPhoto(this);
                break;
            case R.id.gym6:
                gymIndex = 6;
                PhotoUtil.initPhoto(this);
                break;

            // Turning slot 1 off restores the grey style and clears time1 so it is left out of the
            // joined time. Turning it on darkens the button and opens the picker.
            case R.id.btnTime1:
                if (isTime1) {
                    isTime1 = false;
                    btnTime1.setTextColor(Color.parseColor("#7e7e7e"));
                    btnTime1.setBackgroundColor(Color.parseColor("#eeeeee"));
                    tv_time1.setText("");
                } else {
                    isTime1 = true;
                    btnTime1.setTextColor(Color.parseColor("#ffffff"));
                    btnTime1.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    // The result is accepted only if it is non-empty and differs from the times
                    // shown in the other two slots; for example, if time2 shows 13:00, picking
                    // 13:00 here leaves time1 unchanged. The listener is set through a class-level
                    // setter, so every picker call first registers the listener for its own slot.
                    DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
                        @Override
                        public void result(String time) {
                            if (StringUtil.isNotEmpty(time)
                                    && !time.equals(tv_time2.getText().toString())
                                    && !time.equals(tv_time3.getText().toString())) {
                                tv_time1.setText(time);
                            }
                        }
                    });
                    // The picker is titled for plan time 1 and offers 07:00 as its starting value.
                    DateTimePicker.selectTime(this, true, "计划时间1", "07:00", tv_time1);
                }
                break;
            // Tapping the time text reopens the picker with the same duplicate check but leaves
            // isTime1 and the button style as they are.
            case R.id.time1:
                DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
                    @Override
                    public void result(String time) {
                        if (StringUtil.isNotEmpty(time)
                                && !time.equals(tv_time2.getText().toString())
                                && !time.equals(tv_time3.getText().toString())) {
                            tv_time1.setText(time);
                        }
                    }
                });
                DateTimePicker.selectTime(this, true, "计划时间1", "07:00", tv_time1);
                break;
            // Slot 2 follows the same toggle pattern with a 13:00 starting value, checking against
            // slots 1 and 3.
            case R.id.btnTime2:
                if (isTime2) {
                    isTime2 = false;
                    btnTime2.setTextColor(Color.parseColor("#7e7e7e"));
                    btnTime2.setBackgroundColor(Color.parseColor("#eeeeee"));
                    tv_time2.setText("");
                } else {
                    isTime2 = true;
                    btnTime2.setTextColor(Color.parseColor("#ffffff"));
                    btnTime2.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
                        @Override
                        public void result(String time) {
                            if (StringUtil.isNotEmpty(time)
                                    && !time.equals(tv_time1.getText().toString())
                                    && !time.equals(tv_time3.getText().toString())) {
                                tv_time2.setText(time);
                            }
                        }
                    });
                    DateTimePicker.selectTime(this, true, "计划时间2", "13:00", tv_time2);
                }
                break;
            // Reopens the slot 2 picker without toggling, with the same duplicate check against
            // slots 1 and 3.
            case R.id.time2:
                DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
                    @Override
                    public void result(String time) {
                        if (StringUtil.isNotEmpty(time)
                                && !time.equals(tv_time1.getText().toString())
                                && !time.equals(tv_time3.getText().toString())) {
                            tv_time2.setText(time);
                        }
                    }
                });
                DateTimePicker.selectTime(this, true, "计划时间2", "13:00", tv_time2);
                break;
            // Slot 3 follows the same toggle pattern with a 19:00 starting value, checking against
            // slots 1 and 2.
            case R.id.btnTime3:
                if (isTime3) {
                    isTime3 = false;
                    btnTime3.setTextColor(Color.parseColor("#7e7e7e"));
                    btnTime3.setBackgroundColor(Color.parseColor("#eeeeee"));
                    tv_time3.setText("");
                } else {
                    isTime3 = true;
                    btnTime3.setTextColor(Color.parseColor("#ffffff"));
                    btnTime3.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
                        @Override
                        public void result(String time) {
                            if (StringUtil.isNotEmpty(time)
                                    && !time.equals(tv_time1.getText().toString())
                                    && !time.equals(tv_time2.getText().toString())) {
                                tv_time3.setText(time);
                            }
                        }
                    });
                    DateTimePicker.selectTime(this, true, "计划时间3", "19:00", tv_time3);
                }
                break;
            // Reopens the slot 3 picker without toggling, with the same duplicate check against
            // slots 1 and 2.
            case R.id.time3:
                DateTimePicker.setOnResultListener(new DateTimePicker.OnResultListener() {
                    @Override
                    public void result(String time) {
                        if (StringUtil.isNotEmpty(time)
                                && !time.equals(tv_time1.getText().toString())
                                && !time.equals(tv_time2.getText().toString())) {
                            tv_time3.setText(time);
                        }
                    }
                });
                DateTimePicker.selectTime(this, true, "计划时间3", "19:00", tv_time3);
                break;
        }

    }

    /**
     * gender 1 shows the man inputs; any other value, including 0, shows the woman inputs.
     * doSubmit repeats this test so it reads from the visible set.
     */
    @Override
    protected void init() {
        if(userInfo.gender==1){
            ll_man_motionAbility_container.setVisibility(View.VISIBLE);
            ll_woman_motionAbility_container.setVisibility(View.GONE);
        }else{
            ll_man_motionAbility_container.setVisibility(View.GONE);
            ll_woman_motionAbility_container.setVisibility(View.VISIBLE);
        }
        // The title bar's right area is the submit trigger.
        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

        private void doSubmit(){
            // StringUtil.toString is applied because place is still null when no place button has
            // been tapped; in that case a toast is shown and nothing is sent.
            if (StringUtil.isEmpty(StringUtil.toString(place))) {
                toast("请选择计划锻炼地点");
            } else {
                // gym always holds six entries separated by five commas, with empty slots kept in
                // position. For example, if only slot 2 holds a.jpg, the result is ",a.jpg,,,,".
                gym = gym1;
                gym = gym+","+gym2;
                gym = gym+","+gym3;
                gym = gym+","+gym4;
                gym = gym+","+gym5;
                gym = gym+","+gym6;

                String time1 = tv_time1.getText().toString();
                String time2 = tv_time2.getText().toString();
                String time3 = tv_time3.getText().toString();
                // time is reset on each submit so a second attempt does not append to the first,
                // and only non-empty slots are joined. For example, with time1 empty, time2 at
                // 13:00 and time3 at 19:00, the result is "13:00,19:00".
                time = null;
                if (StringUtil.isNotEmpty(time1)) {
                    if (StringUtil.isNotEmpty(time)) {
                        time += "," + time1;
                    } else {
                        time = time1;
                    }
                }
                if (StringUtil.isNotEmpty(time2)) {
                    if (StringUtil.isNotEmpty(time)) {
                        time += "," + time2;
                    } else {
                        time = time2;
                    }
                }
                if (StringUtil.isNotEmpty(time3)) {
                    if (StringUtil.isNotEmpty(time)) {
                        time += "," + time3;
                    } else {
                        time = time3;
                    }
                }

                // If every slot is empty, a toast is shown and the request is never built.
                if (StringUtil.isEmpty(StringUtil.toString(time))) {
                    toast("预想锻炼时间");

                } else {
                    // The four one-minute values are taken as typed, without checks, so they may
                    // be empty strings.
                    if(userInfo.gender==1){
                        oneMinute1 = et_man_oneMinute1.getText().toString();
                        oneMinute2 = et_man_oneMinute2.getText().toString();
                        oneMinute3 = et_man_oneMinute3.getText().toString();
                        oneMinute4 = et_man_oneMinute4.getText().toString();
                    }else{
                        oneMinute1 = et_woman_oneMinute1.getText().toString();
                        oneMinute2 = et_woman_oneMinute2.getText().toString();
                        oneMinute3 = et_woman_oneMinute3.getText().toString();
                        oneMinute4 = et_woman_oneMinute4.getText().toString();
                    }

                    // Built before the dialog so the confirm listener can capture it; on success
                    // the reply is shown as a toast and the screen closes.
                    final SimpleRequest simpleRequest=new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                        @Override
                        public void onError(int code, Object message) {
                        }

                        @Override
                        public void onSuccess(String obj) {
                            toast(obj);
                            finish();
                        }
                    });


                    SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("温馨提示")
                            .setContentText("您确定提交吗？提交后无法更改")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // Arguments alternate between keys and values; place is the
                                    // label text, gym the six-slot list and time the joined times.
                                    simpleRequest.request("infoApp/submitInfo", "place",place,"gym",gym,"time",time,
                                            "oneMinute1",oneMinute1,"oneMinute2",oneMinute2,"oneMinute3",oneMinute3,"oneMinute4",oneMinute4);
                                }
                            }).show();

                }

            }

        }
        @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imgPath stays null for the camera branch and is filled in only from the gallery Uri.
        String imgPath = null;
                switch (requestCode) {
                // A camera result breaks out to the shared handling below, where the path comes
                // from the temporary name.
                case PhotoUtil.REQUEST_CAMERA:// 拍照
                        break;
                // A successful gallery pick resolves its path and breaks to the shared handling;
                // any other gallery result goes to super and returns without uploading.
                case PhotoUtil.REQUEST_GALLERY:// 从相册中选择
                        if (resultCode == RESULT_OK) {
                                Uri uri = data.getData();
                                imgPath = PhotoUtil.getPath(this, uri);
                                break;
                            }
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                // Request codes other than camera and gallery are passed straight to super.
                default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
            }
                // Reached by camera results with any result code and by successful gallery picks;
                // only RESULT_OK continues.
                if (resultCode == RESULT_OK) {
                        if (StringUtil.isEmpty(imgPath)) {
                                // With no gallery path, the file is taken from SDCARD_IMG_PATH
                                // plus PhotoUtil.mTempName.
                                imgPath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
                            }
                            // The target name uses the current time in milliseconds, so each pick
                            // writes a separate file. ImageZipStr reads from imgPath and writes
                            // tempPic, and tempPic is the file that gets uploaded.
                            final String tempPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
                            PhotoUtil.ImageZipStr(imgPath, tempPic);
                            // The photo dialog is hidden before the upload starts.
                            PhotoUtil.hidePhotoDiag();

                            uploadPic(tempPic);
                        }
                // super still runs after this screen's own handling for camera and successful
                // gallery results.
                super.onActivityResult(requestCode, resultCode, data);
        }

    /**
     * Uploads without the loading indicator. The returned string is stored in the gymIndex slot
     * current when the upload starts and shown in that slot's image.
     */
    private void uploadPic(String picPath) {
            // The slot is copied when the upload starts, so another gym tap made before the
            // response arrives does not redirect it. For example, tap gym2, start the upload, tap
            // gym5: the response still fills gym2.
            final int index = gymIndex;
            UploadRequest uploadRequest = new UploadRequest(mContext, new BaseRequest.CallBack<String>() {
                @Override
            public void onError(int code, Object message) {
                }
                @Override
                public void onSuccess(String obj) {

                // The returned string becomes that slot's value for doSubmit and is also loaded
                // into the matching image as a small image.
                switch (index) {
                        case 1:
                            gym1 = obj;
                        ImageUtil.simpleLoadImage(mContext, obj, iv_gym1, ImageUtil.ImageType.ImageTypeSmall);
                            break;
                        case 2:
                            gym2 = obj;
                        ImageUtil.simpleLoadImage(mContext, obj, iv_gym2, ImageUtil.ImageType.ImageTypeSmall);
                            break;
                    case 3:
                        gym3 = obj;
                        ImageUtil.simpleLoadImage(mContext, obj, iv_gym3, ImageUtil.ImageType.ImageTypeSmall);
                        break;
                    case 4:
                        gym4 = obj;
                        ImageUtil.simpleLoadImage(mContext, obj, iv_gym4, ImageUtil.ImageType.ImageTypeSmall);
                        break;
                    case 5:
                        gym5 = obj;
                        ImageUtil.simpleLoadImage(mContext, obj, iv_gym5, ImageUtil.ImageType.ImageTypeSmall);
                        break;
                    case 6:
                        gym6 = obj;
                        ImageUtil.simpleLoadImage(mContext, obj, iv_gym6, ImageUtil.ImageType.ImageTypeSmall);
                        break;
                    }

                }
            });

            // The prepared file path is sent under the key pic.
            uploadRequest.requestNoLoad("infoApp/uploadPic", "pic", picPath);
        }

    }
