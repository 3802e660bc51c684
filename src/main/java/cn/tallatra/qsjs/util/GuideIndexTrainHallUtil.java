/*
 * Shows the training hall guide as a full-screen dialog held by a lazily created singleton. Each
 * call to showGuideWin builds a new non-cancelable dialog and sizes a top spacer to the status bar
 * height. Its confirm image hides the dialog and then calls changeStat on the fragment passed in.
 * isShowing reports whether the last dialog was shown and not yet hidden.
 */
package cn.tallatra.qsjs.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tallatra.frame.util.ScreenUtils;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat1Fragment;

/**
 * 训练大厅引导页
 */
public class GuideIndexTrainHallUtil {
    /**
     * Set to true after show and to false in hideDiag. Nothing else in this class changes it.
     */
    private boolean isShowing;
    public static GuideIndexTrainHallUtil guideIndexTrainHallUtil;
    public Dialog mCustomProgressDialog;

    /**
     * 获取单例
     */
    public static GuideIndexTrainHallUtil getInstance() {
        // Created on first use and reused after that; nothing resets the static field.
        if (guideIndexTrainHallUtil == null) {
            guideIndexTrainHallUtil = new GuideIndexTrainHallUtil();
        }
        return guideIndexTrainHallUtil;
    }

    public void showGuideWin(Context ctx, final TrainStat1Fragment trainStat1Fragment) {
        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
        mCustomProgressDialog.setContentView(R.layout.guide_index_train_hall);
        // Width and height are written into the window's current attributes so the dialog fills
        // the screen.
        mCustomProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Non-cancelable, so the back key and outside taps do not close it; the confirm image is
        // the way out.
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);
        // 顶部状态栏占位
        View v_top_stat = mCustomProgressDialog.findViewById(R.id.top_stat);
        LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) v_top_stat.getLayoutParams();
        // The spacer takes the status bar height so the guide content starts below the status bar.
        vParams.height = ScreenUtils.getStatusHeight(ctx);
        v_top_stat.setLayoutParams(vParams);
        // 确定
        ImageView btn_know = (ImageView) mCustomProgressDialog.findViewById(R.id.btn_know);
        btn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes before changeStat, so the fragment runs with the overlay already
                // dismissed and isShowing already false.
                hideDiag();
                trainStat1Fragment.changeStat();
            }
        });
        mCustomProgressDialog.show();
        isShowing = true;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void hideDiag() {
        // The null check lets hideDiag run when nothing is shown. Clearing the reference stops a
        // later call from dismissing the same dialog twice.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
        isShowing = false;
    }

}
