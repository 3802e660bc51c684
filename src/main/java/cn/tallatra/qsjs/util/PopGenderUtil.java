/*
 * Shows a full-screen gender picker with a woman and a man radio button, tracking the choice in
 * `genderName` and `genderValue` (女/2 or 男/1). The radio group's listener updates those fields as
 * the selection changes. Confirm passes them to `mOnSelectListener`, while the close icon and the
 * cancel button pass ("", 0); all three then call `hideDiag`. `setmOnSelectListener` must be
 * called before any of these taps, because the handlers call the listener directly.
 */
package cn.tallatra.qsjs.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.tallatra.qsjs.R;

/**
 * 性别
 */
public class PopGenderUtil {

	public Dialog mCustomProgressDialog;

	public static PopGenderUtil popGenderUtil;

	public OnSelectListener mOnSelectListener;

	/**
	 * These fields live on the shared instance and `showPopWin` does not reset them, so they keep
	 * the last selection from an earlier dialog until the group's checked button changes.
	 */
	public String genderName = "男";// 默认男
	public int genderValue = 1;// 默认男

	public interface OnSelectListener {
		public void getValue(String name, int value);
	}

	/**
	 * 共享实例
	 *
	 * @return 唯一的单实例对象
	 */
	public static PopGenderUtil getInstance() {
		if (null == popGenderUtil) {
			popGenderUtil = new PopGenderUtil();
		}
		return popGenderUtil;
	}

	public void setmOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}

	public void showPopWin(Context ctx) {
		mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.pop_gender);
		mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		// The dialog is not cancelable and nothing enables outside touches, so it closes only
		// through the close icon, cancel or confirm.
		mCustomProgressDialog.setCancelable(false);
		mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);

		TextView tv_title = (TextView) mCustomProgressDialog.findViewById(R.id.title);
		ImageView iv_close = (ImageView) mCustomProgressDialog.findViewById(R.id.close);
		RadioGroup radioGroup = (RadioGroup) mCustomProgressDialog.findViewById(R.id.radioGroup);
		RadioButton rb_woman = (RadioButton) mCustomProgressDialog.findViewById(R.id.radioWoman);
		RadioButton rb_man = (RadioButton) mCustomProgressDialog.findViewById(R.id.radioMan);
		Button btn_confirm = (Button) mCustomProgressDialog.findViewById(R.id.confirm);
		Button btn_cancel = (Button) mCustomProgressDialog.findViewById(R.id.cancel);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The checked button is looked up from the group's current checked id and not from
				// the listener's `checkedId` argument.
				RadioButton radioButton = (RadioButton) mCustomProgressDialog.findViewById(radioGroup.getCheckedRadioButtonId());
				// Any other id leaves `genderName` and `genderValue` unchanged.
				switch (radioButton.getId()){
					case R.id.radioWoman:
						genderName = "女";
						genderValue = 2;
						break;
					case R.id.radioMan:
						genderName = "男";
						genderValue = 1;
						break;
				}
			}
		});

		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ("", 0) tells the listener no gender was chosen; cancel below reports the same
				// thing.
				mOnSelectListener.getValue("", 0);
				hideDiag();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSelectListener.getValue("", 0);
				hideDiag();
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever the fields hold at this moment. If the group never changed during
				// this showing, that is the default or an earlier selection.
				mOnSelectListener.getValue(genderName, genderValue);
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
