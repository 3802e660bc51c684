/*
 * Second step of profile entry. Height and weight are chosen on ruler views, a BMI value and
 * category are shown live, and submission waits for the agreement checkbox. On submit it posts the
 * profile to "userApp/changeInfo" together with the nickname, birthday and gender left in the
 * static fields by BasicInfoFirstActivity. On success it fetches the full user record, copies it
 * into the inherited userInfo and saves it, opens the main tab screen, and finishes every activity
 * registered in ApplyActivityContainer.willClearAct, including both steps.
 */
package cn.tallatra.qsjs.activity.login;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.component.RulerView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;
import cn.tallatra.qsjs.tab.MainTabActivity;

import java.text.DecimalFormat;
import java.util.LinkedList;

@Inject(value = R.layout.a_basic_info_second, back = true)
public class BasicInfoSecondActivity extends ClickActivity {
    @Inject(R.id.base_title)
    private BaseTitleView base_title;
    @Inject(R.id.ruler_height)
    private RulerView ruler_height;
    @Inject(R.id.height)
    private TextView tv_height;
    @Inject(R.id.ruler_weight)
    private RulerView ruler_weight;
    @Inject(R.id.weight)
    private TextView tv_weight;
    @Inject(R.id.bmi)
    private TextView tv_bmi;
    @Inject(R.id.bmiStat)
    private TextView tv_bmiStat;
    @Inject(R.id.cb_wx)
    private CheckBox cb_wx;
    private String bmiStat = "正常";
    /**
     * Held in centimetres, since getBMI divides it by 100 to get metres.
     */
    private double height = 165;//身高
    private double weight = 55;//体重
    /**
     * Mirrors the agreement checkbox; false until the user ticks it.
     */
    private boolean isAgreed;
    @Inject(value = R.id.agreement, click = true)
    private TextView tv_agreement;
    /**
     * Filled in by BasicInfoFirstActivity before this screen opens, and sent unchanged by
     * doComplete.
     */
    public static String nick;
    public static String birthday;
    public static int gender;
    @Override
    protected void init() {
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<Activity>();
        }
        ApplyActivityContainer.willClearAct.add(this);
        cb_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreed = isChecked;
            }
        });
        // Shows the defaults and their BMI right away, before any ruler callback.
        tv_height.setText(StringUtil.toString(height));
        tv_weight.setText(StringUtil.toString(weight));
        getBMI();

        ruler_height.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            /*** 刻度盘的滚动回调 */
            public void onValueChange(float value) {
                height = value;
                //显示身高
                tv_height.setText(StringUtil.toString(value));
                getBMI();
            }
        });

        // 监听 ruler_weight 滚动回调
        ruler_weight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            /*** 刻度盘的滚动回调 */
            public void onValueChange(float value) {
                weight = value;
                //显示体重
                tv_weight.setText(StringUtil.toString(value));
                getBMI();

            }
        });

        // The rulers start at the same 165 and 55 as the field defaults.
        ruler_height.setValue(165, 80, 250, 1);

        ruler_weight.setValue(55, 20, 200, 0.1f);


        base_title.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement: {
                jump2Activity(RegisterLicenseActivity.class);
            }
            break;
        }
    }

    private void getBMI() {
        // Shows the BMI with exactly one decimal place, for example 20.2.
        DecimalFormat df = new DecimalFormat("#0.0");
        // BMI is weight in kilograms divided by height in metres squared. For example, 55 / (1.65
        // × 1.65) = 55 / 2.7225 ≈ 20.2, which falls in the 18.5 to below 24 band labelled healthy.
        // The bands are: below 18.5 underweight, 24 to below 27 overweight, 27 to below 35 mild
        // obesity, and 35 or more severe obesity.
        double h = height / 100;
        double bmi = weight / (h * h);
        if (18.5 > bmi) {
            bmiStat = "过轻";
        } else if (18.5 <= bmi && bmi <24) {
            bmiStat = "健康";
        } else if (24 <= bmi && bmi <27) {
            bmiStat = "过重";
        } else if (27 <= bmi && bmi <35) {
            bmiStat = "轻度肥胖";
        } else if (35 <= bmi) {
            bmiStat = "重度肥胖";
        }
        tv_bmi.setText(df.format(bmi));
        tv_bmiStat.setText(bmiStat);
    }

    private void doComplete() {
        // isAgreed follows the agreement checkbox. Submitting is blocked until it is checked.
        if (!isAgreed) {
            toast("请阅读并同意《注册协议》");
            return;
        }
        // The profile is re-read only after the change request succeeds; onError does nothing, so
        // the user stays on this screen.
        SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                toast(obj);
                getUserInfo();
            }

            @Override
            public void onError(int code, Object message) {

            }
        });
        // Arguments alternate key and value. Weight and height are sent as strings, gender as an
        // int, and the avatar is taken from the current userInfo.
        simpleRequest.request("userApp/changeInfo", "nick", nick, "gender", gender, "birthday", birthday, "weight", StringUtil.toString(weight), "stature", StringUtil.toString(height), "avatar", userInfo.avatar);
    }

    private void getUserInfo() {
        UserRequest userRequest = new UserRequest(mContext, new BaseRequest.CallBack<UserBean>() {
            @Override
            public void onSuccess(UserBean obj) {
                // Copies every returned field into the inherited userInfo, then saves it so the
                // stored profile matches the server.
                userInfo.uid = obj.getUid();
                userInfo.phone = obj.getPhone();
                userInfo.nick = obj.getNick();
                userInfo.avatar = obj.getAvatar();
                userInfo.birthday = obj.getBirthday();
                userInfo.gender = obj.getGender();
                userInfo.stature = obj.getStature();
                userInfo.weight = obj.getWeight();
                userInfo.endTime = obj.getEndTime();
                userInfo.storeId = obj.getStoreId();
                userInfo.storeName = obj.getStoreName();
                userInfo.vipStat = obj.getVipStat();
                userInfo.isPushAlert = obj.isPushAlert();
                userInfo.time = obj.getTime();
                userInfo.newMsgNum = obj.getNewMsgNum();
                userInfo.weixin = obj.getWeixin();
                userInfo.weixinQr = obj.getWeixinQr();
                userInfo.rongToken = obj.getRongToken();
                userInfo.save();
                // Selects tab "0" before the jump so the main screen opens on that tab.
                MainTabActivity.tabId = "0";
                jump2Activity(MainTabActivity.class);
                // Finishes every step still in the shared list, this one included, so back
                // navigation does not return into the profile flow.
                for (Activity act : ApplyActivityContainer.willClearAct) {
                    act.finish();
                }
            }

            @Override
            public void onError(int code, Object message) {

            }
        });
        userRequest.getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from the shared list after it is destroyed.
        ApplyActivityContainer.willClearAct.remove(this);
    }
}
