/*
 * Shows the registration license text fetched from userApp/registerLicense, a request sent with no
 * parameters. In init it adds itself to ApplyActivityContainer.willClearAct, so a successful login
 * in LoginActivity finishes it along with the other login screens. onDestroy takes it out of that
 * list again.
 */
package cn.tallatra.qsjs.activity.login;

import android.widget.TextView;

import cn.tallatra.frame.activity.BaseActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.LinkedList;

@Inject(value = R.layout.a_register_license, back = true)
public class RegisterLicenseActivity extends BaseActivity {
    @Inject(R.id.license)
    private TextView tv_license;

    @Override
    protected void init() {
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.willClearAct.add(this);
        // 获取服务条款
        SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                // The payload goes through StringUtil.toString before it is set on the text view.
                tv_license.setText(StringUtil.toString(obj));
            }

            @Override
            public void onError(int errno, Object data) {

            }
        });
        simpleRequest.request("userApp/registerLicense");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplyActivityContainer.willClearAct.remove(this);
    }
}
