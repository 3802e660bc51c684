/*
 * Collects six free-text answers about injuries and submits them once the user confirms. Tapping
 * the title bar's right area runs doSubmit. doSubmit reads the six EditTexts and replaces blank
 * ones with 无. It then shows a warning dialog, and only the dialog's confirm button sends the
 * values to infoApp/submitInfo. On success the server's reply string is shown as a toast and the
 * screen closes.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.view.View;
import android.widget.EditText;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

@Inject(value = R.layout.a_questionnaire_injuries, back = true)
public class QuestionnaireInjuriesActivity extends ClickActivity{
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    /**
     * These are fields, not locals, because doSubmit reassigns them and the anonymous confirm
     * listener reads them later, after the dialog is answered.
     */
    private String invaliding1,invaliding2,invaliding3,invaliding4,invaliding5,invaliding6;
    @Inject(R.id.invaliding1)
    private EditText et_invaliding1;
    @Inject(R.id.invaliding2)
    private EditText et_invaliding2;
    @Inject(R.id.invaliding3)
    private EditText et_invaliding3;
    @Inject(R.id.invaliding4)
    private EditText et_invaliding4;
    @Inject(R.id.invaliding5)
    private EditText et_invaliding5;
    @Inject(R.id.invaliding6)
    private EditText et_invaliding6;

    /**
     * Left empty because this screen declares no click-injected views; submission is wired up in
     * init instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void init() {
        // The title bar's right area serves as the submit button, so doSubmit runs on every tap
        // there.
        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            doSubmit();
            }
        });


    }

    private void doSubmit(){
        invaliding1 = et_invaliding1.getText().toString();
        invaliding2 = et_invaliding2.getText().toString();
        invaliding3 = et_invaliding3.getText().toString();
        invaliding4 = et_invaliding4.getText().toString();
        invaliding5 = et_invaliding5.getText().toString();
        invaliding6 = et_invaliding6.getText().toString();

        // Blank answers are sent as 无 rather than as empty strings, so each of the six keys always
        // carries text; for example, an untouched third field is posted as invaliding3=无.
        invaliding1 = StringUtil.isEmpty(invaliding1)?"无":invaliding1;
        invaliding2 = StringUtil.isEmpty(invaliding2)?"无":invaliding2;
        invaliding3 = StringUtil.isEmpty(invaliding3)?"无":invaliding3;
        invaliding4 = StringUtil.isEmpty(invaliding4)?"无":invaliding4;
        invaliding5 = StringUtil.isEmpty(invaliding5)?"无":invaliding5;
        invaliding6 = StringUtil.isEmpty(invaliding6)?"无":invaliding6;

        // Built before the dialog so the confirm listener can capture it as a final local; nothing
        // goes out until the user confirms.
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
                        // The request takes alternating key and value arguments, here six pairs in
                        // field order.
                        simpleRequest.request("infoApp/submitInfo", "invaliding1",invaliding1,"invaliding2",invaliding2,
                                "invaliding3",invaliding3,"invaliding4",invaliding4,"invaliding5",invaliding5,"invaliding6",invaliding6);
                    }
                }).show();

    }

}
