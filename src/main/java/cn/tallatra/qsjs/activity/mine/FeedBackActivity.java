/*
 * Collects free-text feedback, checks it locally, and posts it as "content" to adviceApp/add. The
 * screen closes only after the server accepts it, and the keyboard opens on the text field as soon
 * as init runs.
 */
package cn.tallatra.qsjs.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.CommonUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

@Inject(value = R.layout.a_feed_back, back = true)
public class FeedBackActivity extends ClickActivity {
    @Inject(R.id.feedback)
    private EditText et_feedback;
    @Inject(value = R.id.submit, click = true)
    private Button btn_submit;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // 点击提交：
                doSubmit();
                break;
        }
    }

    @Override
    protected void init() {
        CommonUtil.showKeyboard(et_feedback);
    }

    private void doSubmit() {
        final String content = et_feedback.getText().toString();
        // Trimming applies only to this emptiness test. Whitespace-only input is rejected as
        // empty, but the length check and the upload both use the untrimmed text.
        if (StringUtil.isEmpty(content.trim())) {
            toast("请输入反馈内容");
        } else if (content.length() < 5 || content.length() > 200) {
            toast("意见反馈内容需在5~200个字符");
        } else {
            SimpleRequest request = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
                @Override
                public void onSuccess(String obj) {
                    // 提交意见反馈成功：
                    toast(obj);
                    finish();
                }

                @Override
                public void onError(int errno, Object obj) {

                }
            });
            request.request("adviceApp/add", "content", content);
        }
    }
}
