/*
 * Collects a form of free-text answers, a multi-select of equipment options with an optional typed
 * entry, and six photo slots, then sends them in one request to infoApp/submitInfo. Taps on option
 * views go through onClick to clickEquipmentView, which toggles values in equipmentList and
 * restyles the view. Taps on photo views record photoIndex and start PhotoUtil; onActivityResult
 * compresses the picked or captured image, and uploadPic sends it to infoApp/uploadPic and stores
 * the returned string in that slot. The right title-bar area calls doSubmit, which fills blanks
 * with a placeholder, requires a photo for each of three slot pairs and asks for confirmation
 * before sending. init must have filled equipmentViewList before option taps have any effect.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.request.UploadRequest;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.PhotoUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Views marked click = true below are the ones whose ids onClick handles.
 */
@Inject(value = R.layout.a_questionnaire_past, back = true)
public class QuestionnairePastActivity extends ClickActivity {

	@Inject(R.id.base_title)
	private BaseTitleView baseTitleView;
	
	@Inject(R.id.training)
	private EditText et_training;

	@Inject(R.id.experience)
	private EditText et_experience;
	
	@Inject(value = R.id.equipment1, click = true)
	private TextView tv_equipment1;
	
	@Inject(value = R.id.equipment2, click = true)
	private TextView tv_equipment2;
	
	@Inject(value = R.id.equipment3, click = true)
	private TextView tv_equipment3;
	
	@Inject(value = R.id.equipment4, click = true)
	private TextView tv_equipment4;
	
	@Inject(value = R.id.equipment5, click = true)
	private TextView tv_equipment5;
	
	@Inject(value = R.id.equipment6, click = true)
	private TextView tv_equipment6;
	
	@Inject(value = R.id.equipment7, click = true)
	private TextView tv_equipment7;
	
	@Inject(value = R.id.equipment8, click = true)
	private TextView tv_equipment8;
	
	@Inject(value = R.id.equipment9, click = true)
	private TextView tv_equipment9;
	
	@Inject(value = R.id.equipment_other, click = true)
	private TextView tv_equipment_other;
	
	@Inject(R.id.other_equipment)
	private EditText et_other_equipment;
	
	private String training;
	
	private String experience;
	
	/**
	 * Rebuilt from scratch on every submit, so earlier submits leave nothing behind.
	 */
	private String equipment = "";
	
	@Inject(value = R.id.photo1, click = true)
	private ImageView iv_photo1;
	
	@Inject(value = R.id.photo2, click = true)
	private ImageView iv_photo2;
	
	@Inject(value = R.id.photo3, click = true)
	private ImageView iv_photo3;
	
	@Inject(value = R.id.photo4, click = true)
	private ImageView iv_photo4;

	@Inject(value = R.id.photo5, click = true)
	private ImageView iv_photo5;
	
	@Inject(value = R.id.photo6, click = true)
	private ImageView iv_photo6;

	/**
	 * Slot number from 1 to 6 that the next uploaded image is stored in; it is set on every photo
	 * tap.
	 */
	private int photoIndex = 1;
	
	/**
	 * Slots start as empty strings so the submit checks treat a slot with no upload as missing
	 * rather than failing on null.
	 */
	private String photo1 = "";
	
	private String photo2 = "";
	
	private String photo3 = "";
	
	private String photo4 = "";

	private String photo5 = "";
	
	private String photo6 = "";

	private String photo;
	
	@Inject(R.id.longTerm)
	private EditText et_longTerm;
	
	private String longTerm;
	
	@Inject(R.id.shortTerm)
	private EditText et_shortTerm;
	
	private String shortTerm;
	
	@Inject(R.id.other)
	private EditText et_other;
	
	private String other;
	
	@Inject(R.id.toMyself)
	private EditText et_toMyself;
	
	private String toMyself;
	
	/**
	 * Selected option values in tap order; the contains check in clickEquipmentView keeps
	 * duplicates out, and "&" stands for the typed-entry option.
	 */
	private List<String> equipmentList;
	
	/**
	 * Lets clickEquipmentView ignore any view that was not registered in init.
	 */
	private List<TextView> equipmentViewList;
	
	@Override
	public void onClick(View v) {
		// Each equipment id maps to a fixed value string, which is the text later sent in the
		// equipment field.
		switch (v.getId()) {
		case R.id.equipment_other:
			clickEquipmentView(tv_equipment_other, "&");
			break;
		case R.id.equipment1:
			clickEquipmentView(tv_equipment1, "\u79d2\u8868");
			break;
		case R.id.equipment2:
			clickEquipmentView(tv_equipment2, "\u6d4b\u5fc3\u7387\u79d2\u8868");
			break;
		case R.id.equipment3:
			clickEquipmentView(tv_equipment3, "\u745c\u4f3d\u57ab");
			break;
		case R.id.equipment4:
			clickEquipmentView(tv_equipment4, "\u5065\u8179\u8f6e");
			break;
		case R.id.equipment5:
			clickEquipmentView(tv_equipment5, "\u58f6\u94c3");
			break;
		case R.id.equipment6:
			clickEquipmentView(tv_equipment6, "\u5355\u6760");
			break;
		case R.id.equipment7:
			clickEquipmentView(tv_equipment7, "\u54d1\u94c3");
			break;
		case R.id.equipment8:
			clickEquipmentView(tv_equipment8, "\u6760\u94c3");
			break;
		case R.id.equipment9:
			clickEquipmentView(tv_equipment9, "\u8dd1\u6b65\u673a");
			break;

		// Only the slot number differs between photo cases; uploadPic reads photoIndex to decide
		// where the result lands.
		case R.id.photo1:
			photoIndex = 1;
			PhotoUtil.initPhoto(this);
			break;
		case R.id.photo2:
			photoIndex = 2;
			PhotoUtil.initPhoto(this);
			break;
		case R.id.photo3:
			photoIndex = 3;
			PhotoUtil.initPhoto(this);
			break;
			
		case R.id.photo4:
			photoIndex = 4;
			PhotoUtil.initPhoto(this);
			break;
		case R.id.photo5:
			photoIndex = 5;
			PhotoUtil.initPhoto(this);
			break;
			
		case R.id.photo6:
			photoIndex = 6;
			PhotoUtil.initPhoto(this);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void init() {
		// The right title-bar area is the only path to doSubmit.
		baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
		// Lists are created only when null, so values already present are kept.
		if (equipmentList == null)
			equipmentList = new ArrayList<String>();
		
		if (equipmentViewList == null)
			equipmentViewList = new ArrayList<TextView>();
		
		// The typed-entry option is registered too, so its toggle passes the identity match in
		// clickEquipmentView.
		equipmentViewList.add(tv_equipment1);
		equipmentViewList.add(tv_equipment2);
		equipmentViewList.add(tv_equipment3);
		equipmentViewList.add(tv_equipment4);
		equipmentViewList.add(tv_equipment5);
		equipmentViewList.add(tv_equipment6);
		equipmentViewList.add(tv_equipment7);
		equipmentViewList.add(tv_equipment8);
		equipmentViewList.add(tv_equipment9);
		equipmentViewList.add(tv_equipment_other);
	}
	
	/**
	 * Each blank text field becomes the same placeholder string, so the request never carries an
	 * empty value for these fields.
	 */
	private void doSubmit() {
		training = et_training.getText().toString();
		training = StringUtil.isEmpty(training) ? "无" : training;
		
		experience = et_experience.getText().toString();
		experience = StringUtil.isEmpty(experience) ? "无" : experience;
		
		equipment = "";
		// "&" only marks that the other-equipment option is selected. It is skipped here, and
		// kept in the list for the option's next tap, so it never appears in the submitted
		// string; the typed text is appended below instead.
		// Items are joined in the order they were selected, with the other-equipment text last.
		// For example, selecting A and then B and typing "X" gives "A,B,X".
		for (String str : equipmentList) {
			if ("&".equals(str))
				continue;
			if (StringUtil.isEmpty(equipment))
				equipment = str;
			else
				equipment += "," + str;
		}
		// The typed text is sent only when non-empty; deselecting that option clears it, so text
		// from a deselected option is never included.
		if (StringUtil.isNotEmpty(et_other_equipment.getText().toString())) {
			if (StringUtil.isEmpty(equipment)) {
				equipment = et_other_equipment.getText().toString();
			} else {
				equipment += "," + et_other_equipment.getText().toString();
			}
		}
		
		// With nothing selected and nothing typed, the placeholder is sent instead of an empty
		// string.
		equipment = StringUtil.isEmpty(equipment) ? "无" : equipment;
		
		// Slots pair up as 1 with 4, 2 with 5 and 3 with 6; each pair needs at least one upload,
		// and only the first unfilled pair is reported.
		if (StringUtil.isEmpty(photo1) && StringUtil.isEmpty(photo4)) {
			toast("请上传正面照");
		} else if (StringUtil.isEmpty(photo2) && StringUtil.isEmpty(photo5)) {
			toast("请上传侧面照");
		} else if (StringUtil.isEmpty(photo3) && StringUtil.isEmpty(photo6)) {
			toast("请上传肚子照");
		} else {
			// Positions stay fixed because empty slots still get a comma; with only slots 1, 2 and
			// 3 filled as a, b and c the value is "a,b,c,,,".
			photo = photo1;
			photo += "," + photo2;
			photo += "," + photo3;
			photo += "," + photo4;
			photo += "," + photo5;
			photo += "," + photo6;
			
			longTerm = et_longTerm.getText().toString();
			longTerm = StringUtil.isEmpty(longTerm) ? "无" : longTerm;
			
			shortTerm = et_shortTerm.getText().toString();
			shortTerm = StringUtil.isEmpty(shortTerm) ? "无" : shortTerm;
			
			other = et_other.getText().toString();
			other = StringUtil.isEmpty(other) ? "无" : other;
			
			toMyself = et_toMyself.getText().toString();
			toMyself = StringUtil.isEmpty(toMyself) ? "无" : toMyself;
			
			// The request is prepared before the dialog but sent only on confirm; on success the
			// server's string is shown and the screen closes.
			final SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
				
				@Override
				public void onSuccess(String obj) {
					toast(obj);
					finish();
				}
				
				@Override
				public void onError(int code, Object message) {
				}
			});
			
			// Cancelling just closes the dialog, leaving the form as it is so it can be submitted
			// again.
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("温馨提示")
			.setContentText("您确定提交吗？提交后无法更改")
			.setCancelText("取消").setConfirmText("确定")
			.showCancelButton(true)
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					
					// Arguments alternate name and value, giving eight parameters taken from the
					// fields set above.
					simpleRequest.request("infoApp/submitInfo", 
							"training", training,
							"experience", experience,
							"equipment", equipment,
							"longTerm", longTerm,
							"shortTerm", shortTerm,
							"photo", photo,
							"other", other,
							"toMyself", toMyself
							);
				}
			}).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imgPath = null;
		//相册
		if(requestCode == PhotoUtil.REQUEST_GALLERY && resultCode == RESULT_OK){
			Uri uri =  data.getData();
			imgPath = PhotoUtil.getPath(this, uri);
			
		}else if (requestCode != PhotoUtil.REQUEST_CAMERA) {
			super.onActivityResult(requestCode, resultCode, data);
			return ;
		}
		
		// A cancelled camera capture skips compressing and uploading.
		if (resultCode == RESULT_OK) {// 有数据
			// With no gallery path, for example the camera branch, the image is taken from the temp
			// file name held by PhotoUtil.
			if(StringUtil.isEmpty(imgPath))
				imgPath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;	
			
			// A timestamped name gives each compressed copy its own file instead of overwriting
			// the previous one.
			String tempPic = Constants.SDCARD_IMG_PATH	
					+ System.currentTimeMillis() + ".jpg";
			PhotoUtil.ImageZipStr(imgPath, tempPic);
			PhotoUtil.hidePhotoDiag();
			
			uploadPic(tempPic);
		}
		// Handled results are also passed to the superclass after the upload starts.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void uploadPic(String picPath) {
		// The slot is taken when the upload starts, so tapping another slot meanwhile does not
		// move this photo there.
		final int index = photoIndex;
		// Only success changes state; an error leaves the slot and its preview as they were.
		UploadRequest uploadRequest = new UploadRequest(mContext, new BaseRequest.CallBack<String>() {

			@Override
			public void onSuccess(String obj) {
				
				// The returned string is stored as that slot's photo value.
				switch (index) {
				case 1:
					photo1 = obj;
					ImageUtil.simpleLoadImage(mContext, obj, iv_photo1, ImageUtil.ImageType.ImageTypeSmall);
					break;
				case 2:
					photo2 = obj;
					ImageUtil.simpleLoadImage(mContext, obj, iv_photo2, ImageUtil.ImageType.ImageTypeSmall);
					break;
				case 3:
					photo3 = obj;
					ImageUtil.simpleLoadImage(mContext, obj, iv_photo3, ImageUtil.ImageType.ImageTypeSmall);
					break;
				case 4:
					photo4 = obj;
					ImageUtil.simpleLoadImage(mContext, obj, iv_photo4, ImageUtil.ImageType.ImageTypeSmall);
					break;
				case 5:
					photo5 = obj;
					ImageUtil.simpleLoadImage(mContext, obj, iv_photo5, ImageUtil.ImageType.ImageTypeSmall);
					break;
				case 6:
					photo6 = obj;
					ImageUtil.simpleLoadImage(mContext, obj, iv_photo6, ImageUtil.ImageType.ImageTypeSmall);
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(int code, Object message) {
				
			}
		});
		
		// The compressed file path goes out as the pic parameter.
		uploadRequest.requestNoLoad("infoApp/uploadPic", "pic", picPath);
	}
	
	/**
	 * Toggles a value in or out of equipmentList and switches the view between the dark selected
	 * style and the grey unselected one; an empty value does nothing.
	 */
	private void clickEquipmentView(TextView textView, String value) {
		// Ordinary options only toggle selection; the "&" branch also shows or hides the
		// typed-entry field.
		if (StringUtil.isNotEmpty(value) && !"&".equals(value)) {
			for (TextView tv : equipmentViewList) {
				if (tv == textView) {
					if (!equipmentList.contains(value)) {
						equipmentList.add(value);
						tv.setTextColor(Color.parseColor("#ffffff"));
						tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
					} else {
						equipmentList.remove(value);
						tv.setTextColor(Color.parseColor("#7e7e7e"));
						tv.setBackgroundColor(Color.parseColor("#eeeeee"));
					}
				}
			}
		} else if ("&".equals(value)) {
			for (TextView tv : equipmentViewList) {
				if (tv == textView) {
					if (!equipmentList.contains(value)) {
						equipmentList.add(value);
						tv.setTextColor(Color.parseColor("#ffffff"));
						tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
						// Selecting the typed-entry option reveals its input field.
						et_other_equipment.setVisibility(View.VISIBLE);
					} else {
						equipmentList.remove(value);
						tv.setTextColor(Color.parseColor("#7e7e7e"));
						tv.setBackgroundColor(Color.parseColor("#eeeeee"));
						// Hiding the field also clears its text so doSubmit does not append a
						// stale entry.
						et_other_equipment.setVisibility(View.GONE);
						et_other_equipment.setText("");
					}
				}
			}
		} 
	}

}
