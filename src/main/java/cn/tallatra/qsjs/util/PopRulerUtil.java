/*
 * Shows a full-screen ruler dialog for picking either height (type 1) or weight (any other type),
 * holding the picked number in `val`. `showPopWin` shows only the matching ruler container, seeds
 * `val` from `valParam` or a default, and feeds `val` into both rulers. Each ruler's change
 * listener writes `val` and the value label. Confirm sends `StringUtil.toString(val)` to
 * `mOnSelectListener` and cancel sends `StringUtil.toString(0)`; both then call `hideDiag`. The
 * listener must be set before those buttons are tapped.
 */
package cn.tallatra.qsjs.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallatra.frame.component.RulerView;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

/**
 * 身高、体重
 */
public class PopRulerUtil {

	public Dialog mCustomProgressDialog;

	public static PopRulerUtil popRulerUtil;

	public OnSelectListener mOnSelectListener;

	/**
	 * Shared by the ruler listeners and the confirm button; `showPopWin` always overwrites it
	 * before the dialog is shown.
	 */
	public float val = 0f;

	public interface OnSelectListener {
		public void getValue(String val);
	}

	/**
	 * 共享实例
	 *
	 * @return 唯一的单实例对象
	 */
	public static PopRulerUtil getInstance() {
		if (null == popRulerUtil) {
			popRulerUtil = new PopRulerUtil();
		}
		return popRulerUtil;
	}

	public void setmOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}

	public void showPopWin(Context ctx, int type, float valParam) {
		mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.pop_ruler);
		mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.setCancelable(false);
		// A back press or outside touch can close this dialog, but no cancel listener is set. Such
		// a close reports nothing to `mOnSelectListener` and leaves `mCustomProgressDialog`
		// non-null.
		mCustomProgressDialog.setCanceledOnTouchOutside(true);
		mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);

		final TextView tv_title = (TextView) mCustomProgressDialog.findViewById(R.id.title);
		final TextView tv_value = (TextView) mCustomProgressDialog.findViewById(R.id.value);
		final RelativeLayout rl_ruler_height_container = (RelativeLayout) mCustomProgressDialog.findViewById(R.id.ruler_height_container);
		RulerView ruler_height = (RulerView) mCustomProgressDialog.findViewById(R.id.ruler_height);
		final RelativeLayout rl_ruler_weight_container = (RelativeLayout) mCustomProgressDialog.findViewById(R.id.ruler_weight_container);
		RulerView ruler_weight = (RulerView) mCustomProgressDialog.findViewById(R.id.ruler_weight);
		Button btn_confirm = (Button) mCustomProgressDialog.findViewById(R.id.confirm);
		Button btn_cancel = (Button) mCustomProgressDialog.findViewById(R.id.cancel);

		// Only type 1 selects height; every other value falls through to the weight ruler.
		if(type == 1){
			tv_title.setText("身高（CM）");
			rl_ruler_height_container.setVisibility(View.VISIBLE);
			rl_ruler_weight_container.setVisibility(View.GONE);
			// A `valParam` of 0 means there is no prior value, so the default is used: 165 for
			// height, 55 for weight.
			if(valParam == 0){
				val = 165;
			}else{
				val = valParam;
			}
		}else {
			tv_title.setText("体重（KG）");
			rl_ruler_height_container.setVisibility(View.GONE);
			rl_ruler_weight_container.setVisibility(View.VISIBLE);
			if(valParam == 0){
				val = 55;
			}else{
				val = valParam;
			}
		}
		tv_value.setText(StringUtil.toString(val));
		// Both rulers get the same listener body, so whichever one reports a change overwrites
		// `val` and the displayed value.
		ruler_height.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				val = value;
				tv_value.setText(StringUtil.toString(value));
			}
		});
		ruler_weight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				val = value;
				tv_value.setText(StringUtil.toString(value));
			}
		});
		// Both rulers receive the current `val`, including the hidden one. The height ruler gets
		// the numbers 80, 250 and 1; the weight ruler gets 20, 200 and 0.1f.
		ruler_height.setValue(val, 80, 250, 1);
		ruler_weight.setValue(val, 20, 200, 0.1f);

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports the string form of 0, which callers must tell apart from a real
				// pick.
				mOnSelectListener.getValue(StringUtil.toString(0));
				hideDiag();
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the last value any ruler reported, or the seeded value if no ruler moved.
				mOnSelectListener.getValue(StringUtil.toString(val));
				hideDiag();
			}
		});

		mCustomProgressDialog.show();
	}

	public void hideDiag() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}

}
