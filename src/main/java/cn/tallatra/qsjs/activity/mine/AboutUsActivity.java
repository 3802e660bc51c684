/*
 * Fetches the about-us text once in init from userApp/aboutUs and shows it in the content view.
 * Nothing is cached, so every launch sends a fresh request.
 */
package cn.tallatra.qsjs.activity.mine;

import android.widget.TextView;

import cn.tallatra.frame.activity.BaseActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

@Inject(value = R.layout.a_about_us, back = true)
public class AboutUsActivity extends BaseActivity {
    @Inject(R.id.content)
    private TextView tv_content;

    @Override
    protected void init() {
        SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                // The server's text replaces whatever the layout showed in the content view.
                tv_content.setText(StringUtil.toString(obj));
            }

            @Override
            public void onError(int errno, Object data) {

            }
        });
        simpleRequest.request("userApp/aboutUs");
    }
}
