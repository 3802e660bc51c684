/*
 * Logs a user in with a phone number and a six-digit SMS code. The send button checks the number,
 * asks the server for a code, and starts the button's countdown. Submit checks both fields and
 * calls UserRequest.login. On success the returned user fields are copied into userInfo and saved.
 * A new user then goes to BasicInfoFirstActivity; a returning user opens MainTabActivity on tab
 * "0", and every activity in ApplyActivityContainer.willClearAct is finished. This activity adds
 * itself to that shared list in init and removes itself in onDestroy, so it is finished along with
 * the others.
 */
package cn.tallatra.qsjs.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.WHawkTimerBtn;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.statebar.StatusBarCompat;
import cn.tallatra.frame.util.CommonUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;
import cn.tallatra.qsjs.tab.MainTabActivity;

import java.util.LinkedList;

@Inject(R.layout.a_login)
public class LoginActivity extends ClickActivity {
    @Inject(R.id.phone)
    private EditText et_phone;
    @Inject(R.id.phone_line)
    private View phone_line;
    @Inject(R.id.valideCode)
    private EditText et_valideCode;
    @Inject(R.id.valideCode_line)
    private View valideCode_line;
    @Inject(value = R.id.sendValide, click = true)
    private WHawkTimerBtn sendValide;
    @Inject(value = R.id.submit, click = true)
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏透明
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(android.R.color.transparent), 0);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the two handled below matches no case and is ignored.
        switch (v.getId()) {
            case R.id.sendValide:
                // 获取验证码：
                getValide();
                break;
            case R.id.submit:
                // 提交：
                doSubmit();
                break;
        }
    }

    /**
     * Emptiness is checked before format, so a blank field gets the "enter number" prompt rather
     * than the "invalid number" one. No request is sent unless both checks pass.
     */
    private void getValide() {
        String phone = et_phone.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            toast("请输入手机号码");
        } else if (!StringUtil.isPhone(phone)) {
            toast("请输入正确手机号码");
        } else {
            SimpleRequest request = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                @Override
                public void onSuccess(String obj) {
                    // 获取验证码成功：
                    toast(obj);
                    // The countdown starts only inside onSuccess, after the server answers, not at
                    // the moment the button is tapped.
                    sendValide.startDown();
                }

                @Override
                public void onError(int errno, Object obj) {

                }
            });
            // The number is sent as the single "phone" parameter of the login-code request.
            request.request("userApp/loginCode", "phone", phone);
        }
    }

    private void doSubmit() {
        String phone = et_phone.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            toast("请输入手机号码");
        } else if (!StringUtil.isPhone(phone)) {
            toast("请输入正确手机号码");
        } else {
            String code = et_valideCode.getText().toString();
            if (StringUtil.isEmpty(code)) {
                toast("请输入验证码");
            } else if (code.length() != 6) {
                toast("请输入正确的验证码");
            } else {
                UserRequest userRequest = new UserRequest(mContext, new BaseRequest.CallBack<UserBean>() {
                    @Override
                    public void onError(int errno, Object data) {
                        // 登录失败：
                    }

                    @Override
                    public void onSuccess(UserBean obj) {
                        // 登录成功：
                        userInfo.uid = obj.getUid();
                        userInfo.loginKey = obj.getLoginKey();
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
                        userInfo.isNewUser = obj.isNewUser();
                        userInfo.vipStat = obj.getVipStat();
                        userInfo.rongToken = obj.getRongToken();
                        userInfo.save();
                        //登录成功后跳转页面：
                        if (obj.isNewUser()) {
                            jump2Activity(BasicInfoFirstActivity.class);
                        } else {
                            // The static tab selector is set before MainTabActivity starts, so it
                            // opens on tab "0".
                            MainTabActivity.tabId = "0";
                            jump2Activity(MainTabActivity.class);
                            // Finishes every registered login-flow screen, this one and
                            // RegisterLicenseActivity included, so pressing back from the main
                            // tabs does not return to login.
                            for (Activity act : ApplyActivityContainer.willClearAct) {
                                act.finish();
                            }
                        }
                    }

                });
                userRequest.login(phone, code);
            }
        }
    }


    @Override
    protected void init() {
        // Whichever login-flow screen starts first must create the shared list; later screens
        // reuse it.
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.willClearAct.add(this);
        // 显示键盘：
        CommonUtil.showKeyboard(et_phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing itself stops the static list from holding a destroyed activity.
        ApplyActivityContainer.willClearAct.remove(this);
    }
}
