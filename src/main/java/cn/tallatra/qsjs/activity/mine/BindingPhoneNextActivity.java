/*
 * This is the first step of changing the bound phone number. It shows the saved userInfo.phone
 * and, on request, sends a code to that number through changePhoneStep1. Next sends only the code
 * to changePhoneStep2, and on acceptance opens BindingPhoneCompleteActivity to enter the new
 * number. In init it joins ApplyActivityContainer.bindingPhoneClearAct so the final step can
 * finish it, and it leaves that list in onDestroy.
 */
package cn.tallatra.qsjs.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.WHawkTimerBtn;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.LinkedList;

/**
 * 更换手机(下一步)
 */
@Inject(value = R.layout.a_binding_phone_next, back = true)
public class BindingPhoneNextActivity extends ClickActivity {

    @Inject(R.id.phone)
    private TextView tv_phone;
    @Inject(R.id.valideCode)
    private EditText et_valideCode;
    @Inject(value = R.id.sendValide, click = true)
    private WHawkTimerBtn sendValide;
    @Inject(value = R.id.next, click = true)
    private Button next;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendValide:
                getValide();
                break;
            case R.id.next:
                doNext();
                break;
        }
    }

    @Override
    protected void init() {
        if (ApplyActivityContainer.bindingPhoneClearAct == null) {
            ApplyActivityContainer.bindingPhoneClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.bindingPhoneClearAct.add(this);
        tv_phone.setText(userInfo.phone);
    }

    /**
     * No input check is made here, because the number comes from the saved userInfo rather than
     * from an editable field.
     */
    private void getValide() {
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
        request.request("userApp/changePhoneStep1", "phone", userInfo.phone);
    }

    private void doNext() {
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
                    // 验证码校验成功：
                    toast(obj);
                    // This screen stays open under the next one; it closes only when the final
                    // step finishes every activity in the shared list.
                    jump2Activity(BindingPhoneCompleteActivity.class);
                }

                @Override
                public void onError(int errno, Object obj) {

                }
            });
            // Only the code is sent; the number it belongs to is not included in this request.
            request.request("userApp/changePhoneStep2", "code", code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplyActivityContainer.bindingPhoneClearAct.remove(this);
    }
}
