/*
 * Shows a full-screen filter dialog for training records: a spinner of trainings built from the
 * given name and id maps, plus a checkbox for only-stage records. While the dialog is open,
 * choices are kept in fields of the one shared instance. Confirm reports the chosen training id
 * and checkbox state to the registered OnSelectListener, cancel reports -1 with the checkbox
 * state, and close reports nothing. When the host is HistoryTrainRecordActivity, closing restores
 * its title bar's right icon to the filter image.
 */
package cn.tallatra.qsjs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.tallatra.frame.component.WHawkSpinner;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.record.HistoryTrainRecordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 训练记录筛选弹窗工具类
 * 
 */
public class ScreenTrainRecordUtil {

	public static ScreenTrainRecordUtil screenTrainRecordUtil = null;
	public Dialog mCustomProgressDialog;
	/**
	 * Spinner rows, rebuilt on each show, with keys name and value.
	 */
	public List<Map<String,Object>> datasList;
	/**
	 * Value of the last spinner row picked; it is reset to 0 on each show, so confirming without a
	 * pick reports 0.
	 */
	public int trainId;
	public boolean isOnlyStage;
	public static ScreenTrainRecordUtil getInstance() {
		if (screenTrainRecordUtil == null) {
			screenTrainRecordUtil = new ScreenTrainRecordUtil();
		}
		return screenTrainRecordUtil;
	}

    /**
     * Must be set before cancel or confirm is pressed, since both buttons call it directly.
     */
    public OnSelectListener mOnSelectListener;
    public void setmOnSelectListener(OnSelectListener onSelectListener){
        mOnSelectListener = onSelectListener;
    }

	/**
	 * 显示PopShow训练记录筛选
	 * @param ctx
	 * @param datas
	 * @param isOnlyStageParam
	 */
	public void showPopWin(final Activity ctx, List<Map<String,Object>> datas, boolean isOnlyStageParam) {
		mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.screen_train_record);
		mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.setCancelable(false);
		mCustomProgressDialog.setCanceledOnTouchOutside(true);
        // Restores the icon also when the dialog closes by Back or an outside touch, which do not
        // pass through hideDiag.
        mCustomProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(ctx instanceof HistoryTrainRecordActivity){
                    ((HistoryTrainRecordActivity)ctx).baseTitleView.getNavRightImage().setImageResource(R.mipmap.screen);
                }
            }
        });
		mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);
		
		WHawkSpinner options = (WHawkSpinner) mCustomProgressDialog.findViewById(R.id.options);
		View spacer = mCustomProgressDialog.findViewById(R.id.spacer);
		
		ImageView iv_close = (ImageView) mCustomProgressDialog.findViewById(R.id.close);
		Button btn_confirm = (Button) mCustomProgressDialog.findViewById(R.id.confirm);
		Button btn_cancel = (Button) mCustomProgressDialog.findViewById(R.id.cancel);
		
		options.setOnShowPopSpacerByPop(spacer);
		
		options.setOnSpinnerItemClickListener(new WHawkSpinner.OnSpinnerItemClickListener() {
			@Override
			public void onSpinnerClickListener(WHawkSpinner v, int position, int value, String name,int fatherId) {
				trainId = value;
			}
		});
		options.type = WHawkSpinner.WHawkSpinnerType.normal;
		options.maxSize = 50;
		
		datasList = new ArrayList<Map<String,Object>>();
		// Each input map's id becomes the row's value; for example {name: "Run", id: 7} becomes
		// {name: "Run", value: 7}, and picking that row sets trainId to 7.
		for (Map<String, Object> map : datas) {
			addItem(StringUtil.toString(map.get("name")),StringUtil.toInt(map.get("id")),datasList);
		}
		trainId = 0;
		// datas must hold at least one entry, because the first name is used as the spinner's
		// initial label; the initial selected value is 0.
		options.init(NumberUtil.getScreenWidth(ctx), datasList, trainId,StringUtil.toString(datas.get(0).get("name")), false);
		
		CheckBox cb = (CheckBox) mCustomProgressDialog.findViewById(R.id.cb);
		// The box is checked before the listener is attached, so this initial state does not fire
		// the listener; the value reported starts as the one shown.
		isOnlyStage = isOnlyStageParam;
		cb.setChecked(isOnlyStageParam);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isOnlyStage = isChecked;
			}
		});
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag(ctx);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag(ctx);
                // Cancel hides first and then reports -1, so the listener can tell a cancel from a
                // choice; the checkbox state is still passed.
                mOnSelectListener.getValue(-1,isOnlyStage);
			}
		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Confirm reports before hiding, the reverse order of cancel.
                mOnSelectListener.getValue(trainId,isOnlyStage);
                hideDiag(ctx);
			}
		});
		mCustomProgressDialog.show();
	}

    /**
     * Static helper that appends one row to the given list, storing the id under the key value.
     */
    public static void addItem(String name,int value,List<Map<String,Object>> datasList) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("value", value);
        datasList.add(map);
    }

    /**
     * Sets the icon directly, and the dismiss below sets it again through the dismiss listener;
     * after the first call the field is null, so later calls only set the icon.
     */
    public void hideDiag(Activity ctx){
		if(ctx instanceof HistoryTrainRecordActivity){
			((HistoryTrainRecordActivity)ctx).baseTitleView.getNavRightImage().setImageResource(R.mipmap.screen);
		}
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }

    }

    /**
     * Receives the dialog's result: trainId is the picked value, 0 when nothing was picked, or -1
     * on cancel.
     */
    public interface OnSelectListener{
        public void getValue(int trainId,boolean isOnlyStage);
    }
	
}
