/*
 * This is the last step of changing the bound phone number. Submit stays disabled until both the
 * new-number and code fields hold text; NewTextWatcher tracks this with two flags. The send button
 * checks the new number and requests a code through changePhoneStep3. Submit checks both fields
 * and posts them to changePhoneStep4. On success the new number is saved into userInfo, and every
 * activity in ApplyActivityContainer.bindingPhoneClearAct is finished. That list includes this
 * screen and BindingPhoneNextActivity, so the whole change-phone flow closes at once.
 */
package cn.tallatra.qsjs.activity.mine;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.WHawkTimerBtn;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.CommonUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.LinkedList;

/**
 * 更换手机完成
 */
@Inject(value = R.layout.a_binding_phone_complete, back = true)
public class BindingPhoneCompleteActivity extends ClickActivity {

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
    /**
     * True while the phone field holds any text; only the watcher on et_phone updates it.
     */
    private boolean hasPhone;
    /**
     * True while the code field holds any text; only the watcher on et_valideCode updates it.
     */
    private boolean hasValideCode;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendValide:
                // 获取验证码：
                getValide();
                break;
            case R.id.submit:
                // 提交按钮：
                doSubmit();
                break;
        }
    }


    @Override
    protected void init() {
        //初始化界面
        submit.setEnabled(false);
        et_phone.addTextChangedListener(new NewTextWatcher(et_phone));
        et_valideCode.addTextChangedListener(new NewTextWatcher(et_valideCode));
        // Whichever change-phone screen starts first creates the shared list, and the final step
        // uses it to close the whole flow.
        if (ApplyActivityContainer.bindingPhoneClearAct == null) {
            ApplyActivityContainer.bindingPhoneClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.bindingPhoneClearAct.add(this);
        CommonUtil.showKeyboard(et_phone);
    }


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
                    // 开始倒计时：
                    sendValide.startDown();
                }

                @Override
                public void onError(int errno, Object obj) {

                }
            });
            request.request("userApp/changePhoneStep3", "phone", phone);
        }
    }

    private void doSubmit() {
        // Declared final so the success callback saves this exact submitted number, not whatever
        // the field holds when the server answers.
        final String phone = et_phone.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            toast("请输入手机号");
        } else if (!StringUtil.isPhone(phone)) {
            toast("请输入正确手机号");
        } else {
            String code = et_valideCode.getText().toString();
            if (StringUtil.isEmpty(code)) {
                toast("请输入验证码");
            } else if (code.length() != 6) {
                toast("请输入正确的验证码");
            } else {
                // 提交：
                SimpleRequest request = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                    @Override
                    public void onSuccess(String obj) {
                        //更换成功保存手机号码
                        userInfo.phone = phone;
                        userInfo.save();
                        toast(obj);
                        // Finishes both change-phone screens, this one included, which returns the
                        // user to the screen that opened BindingPhoneNextActivity.
                        for (Activity act : ApplyActivityContainer.bindingPhoneClearAct) {
                            act.finish();
                        }
                    }

                    @Override
                    public void onError(int errno, Object data) {

                    }
                });
                request.request("userApp/changePhoneStep4", "phone", phone, "code", code);
            }
        }
    }

    /**
     * One watcher class serves both fields; the EditText it was built with tells it which flag to
     * refresh.
     */
    class NewTextWatcher implements TextWatcher {

        private EditText editText;

        public NewTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The field is matched by reference. Only the changed field is re-read, and the other
            // flag keeps its last value.
            if (editText == et_phone) {
                String phone = et_phone.getText().toString();
                hasPhone = StringUtil.isNotEmpty(phone);
            } else if (editText == et_valideCode) {
                String valideCode = et_valideCode.getText().toString();
                hasValideCode = StringUtil.isNotEmpty(valideCode);
            }

            // Example: with text in the phone field and an empty code field, hasPhone is true and
            // hasValideCode is false. Submit stays disabled with the binding_complete_btn
            // background. Typing one code character switches it to enabled with pay_btn.
            if (hasPhone && hasValideCode) {
                submit.setEnabled(true);
                submit.setBackgroundResource(R.drawable.pay_btn);
            } else {
                submit.setEnabled(false);
                submit.setBackgroundResource(R.drawable.binding_complete_btn);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing itself stops the static list from holding, or later finishing, a destroyed
        // activity.
        ApplyActivityContainer.bindingPhoneClearAct.remove(this);
    }
}
