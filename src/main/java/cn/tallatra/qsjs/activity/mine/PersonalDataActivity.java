/*
 * Edits the signed-in user's profile. init loads the user's record from the server, copies it into
 * the shared userInfo, stores it, and fills the form. Popups, a date picker and the photo flow
 * then change the fields in place. The title bar's right area sends everything to
 * userApp/changeInfo and closes the screen once that succeeds. A new avatar goes from the camera
 * or gallery through a square crop and compression to an upload, and its returned value is kept in
 * userInfo.avatar so the next save sends it.
 */
package cn.tallatra.qsjs.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.component.RoundImageView;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.request.UploadRequest;
import cn.tallatra.frame.util.DatePicker;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.PhotoUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;
import cn.tallatra.qsjs.util.PopGenderUtil;
import cn.tallatra.qsjs.util.PopRulerUtil;

import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * 个人资料
 */
@Inject(value = R.layout.a_personal_data, back = true)
public class PersonalDataActivity extends ClickActivity {

	/**
	 * Each view injected with click = true has its id handled in onClick below.
	 */
	@Inject(R.id.base_title)
	private BaseTitleView base_title;
	@Inject(R.id.phone)
	private TextView tv_phone;
	@Inject(value = R.id.head, click = true)
	private RoundImageView iv_head;
	@Inject(value = R.id.default_head, click = true)
	private ImageView iv_default_head;
	@Inject(R.id.nick)
	private EditText et_nick;// 昵称
	@Inject(value = R.id.birthday, click = true)
	private TextView tv_birthday;// 生日
	@Inject(value = R.id.gender, click = true)
	private TextView tv_gender;// 性别
	@Inject(value = R.id.stature, click = true)
	private TextView tv_stature;// 身高
	@Inject(value = R.id.weight, click = true)
	private TextView tv_weight;// 体重
	@Inject(value = R.id.binding_phone_container, click = true)
	private LinearLayout ll_binding_phone_container;
	/**
	 * Kept apart from tv_gender because the save request needs the numeric code, not the label. It
	 * stays 0 until the server data arrives or the user picks a value.
	 */
	private int gender;// 性别 1=男, 2=女
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.birthday:
				// The picker is given tv_birthday, so the chosen date is written into that view,
				// and doSave later reads it back from there.
				DatePicker.selectDate(this, "生日", "1990-01-01", tv_birthday);
				break;
			case R.id.weight:
				// The popup is seeded with the current weight text; mode 2 here and mode 1 for
				// stature select the ruler. The listener is replaced on every open because both
				// fields share this one popup instance.
				PopRulerUtil.getInstance().showPopWin(mContext, 2 ,StringUtil.toFloat(tv_weight.getText().toString()));
				PopRulerUtil.getInstance().setmOnSelectListener(new PopRulerUtil.OnSelectListener() {
					@Override
					public void getValue(String value) {
						// A value of 0 is ignored, so the field keeps its earlier reading.
						if (StringUtil.toDouble(value) != 0) {
							tv_weight.setText(value);
						}
					}
				});
				break;
			case R.id.default_head:
				// The placeholder and the real avatar open the same photo chooser, and its result
				// comes back through onActivityResult.
				PhotoUtil.initPhoto(this);
				break;
			case R.id.head:
				PhotoUtil.initPhoto(this);
				break;
			case R.id.binding_phone_container:
				jump2Activity(BindingPhoneNextActivity.class);
				break;
			case R.id.gender:
				PopGenderUtil.getInstance().showPopWin(mContext);
				PopGenderUtil.getInstance().setmOnSelectListener(new PopGenderUtil.OnSelectListener() {
					@Override
					public void getValue(String name, int type) {
						// Type 0 means nothing was picked. Otherwise the label and the code are
						// updated together, so doSave sends the code that matches what is shown.
						if (type != 0) {
							tv_gender.setText(name);
							gender = type;
						}
					}
				});
				break;
			case R.id.stature:
				PopRulerUtil.getInstance().showPopWin(mContext, 1 ,StringUtil.toFloat(tv_stature.getText().toString()));
				PopRulerUtil.getInstance().setmOnSelectListener(new PopRulerUtil.OnSelectListener() {
					@Override
					public void getValue(String value) {
						if (StringUtil.toDouble(value) != 0) {
							tv_stature.setText(value);
						}
					}
				});
				break;
			default:break;
		}
	}
	
	/**
	 * Only the nickname is required. Birthday, stature and weight are sent as the text currently
	 * shown, even if that is empty.
	 */
	private void doSave() {
		String nick = et_nick.getText().toString();
		if (StringUtil.isEmpty(nick)) {
			toast("请输入昵称/姓名");
			return;
		}
		String birthday = tv_birthday.getText().toString();
		String stature = tv_stature.getText().toString();
		String weight = tv_weight.getText().toString();
		
		SimpleRequest request = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
			@Override
			public void onSuccess(String obj) {
				toast(obj);
				// The screen closes only on success. The empty onError leaves the form open with
				// the edits still in it.
				finish();
			}

			@Override
			public void onError(int code, Object message) {
			}
		});
		// The arguments alternate key, value. The avatar comes from userInfo, which uploadPic
		// updates, so a newly uploaded picture is part of this save.
		request.request("userApp/changeInfo", "nick", nick, "birthday", birthday, "gender", gender,
				"stature", stature, "weight", weight, "avatar", userInfo.avatar);
	}
	
	@Override
	protected void init() {
		// The right side of the title bar serves as the save button.
		base_title.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
		// Loaded once, so coming back from the photo or crop screen keeps the edits not yet saved.
		getUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone may have been changed on the binding screens.
		tv_phone.setText(userInfo.phone);
	}
	
	/**
	 * Every field from the server is copied into userInfo and saved before the views are filled,
	 * so other screens see the fresh values.
	 */
	private void getUserInfo() {
		UserRequest userRequest = new UserRequest(mContext, new BaseRequest.CallBack<UserBean>() {
			@Override
			public void onSuccess(UserBean obj) {
				userInfo.uid = obj.getUid();
				userInfo.phone = obj.getPhone();
				userInfo.nick = obj.getNick();
				userInfo.avatar = obj.getAvatar();
				userInfo.birthday = obj.getBirthday();
				userInfo.gender = obj.getGender();
				userInfo.stature = obj.getStature();
				userInfo.weight = obj.getWeight();
				userInfo.endTime = obj.getEndTime();
				userInfo.storeId = obj.getStoreId();
				userInfo.storeName = obj.getStoreName();
				userInfo.vipStat = obj.getVipStat();
				userInfo.save();
				
				tv_phone.setText(obj.getPhone());
				gender = obj.getGender();
				// Codes other than 1 or 2 leave tv_gender with its layout text, while gender still
				// takes the server value.
				if (obj.getGender() == 1) {
					tv_gender.setText("男");
				} else if (obj.getGender() == 2) {
					tv_gender.setText("女");
				}
				if (StringUtil.isNotEmpty(obj.getNick())) {
					et_nick.setText(obj.getNick());
				}
				if (StringUtil.isNotEmpty(obj.getBirthday())) {
					tv_birthday.setText(obj.getBirthday());
				}
				
				// When there is no avatar, the placeholder image is shown and the round image view
				// is hidden.
				if (StringUtil.isEmpty(obj.getAvatar())) {
					iv_default_head.setVisibility(View.VISIBLE);
					iv_head.setVisibility(View.GONE);
				} else {
					iv_default_head.setVisibility(View.GONE);
					iv_head.setVisibility(View.VISIBLE);
					ImageUtil.simpleLoadImage(mContext, obj.getAvatar(), iv_head, ImageUtil.ImageType.ImageTypeSmall);
				}
				
				tv_stature.setText(StringUtil.toString(obj.getStature()));
				
				tv_weight.setText(StringUtil.toString(obj.getWeight()));
			}

			@Override
			public void onError(int code, Object message) {
			}
		});
		userRequest.getUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imgPath = null;
		switch (requestCode) {
			// 拍照
			case PhotoUtil.REQUEST_CAMERA:
				if (resultCode == RESULT_OK) {
					if(StringUtil.isEmpty(imgPath)){
						imgPath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
					}
					// Names built from the current time give each crop output its own file.
					String tempResPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
					Crop.of(Uri.fromFile(new File(imgPath)), Uri.fromFile(new File(tempResPic))).asSquare().start(this);
				}
				break;
				
			// 相册
			case PhotoUtil.REQUEST_GALLERY:
				if(resultCode == RESULT_OK){
					Uri uri = data.getData();
					// The gallery URI is turned into a file path. If that path comes back empty,
					// the same temp name used for the camera shot is tried instead.
					imgPath = PhotoUtil.getPath(this, uri);
					if(StringUtil.isEmpty(imgPath)){
						imgPath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
					}
					String tempResPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
					Crop.of(Uri.fromFile(new File(imgPath)), Uri.fromFile(new File(tempResPic))).asSquare().start(this);
				}
				break;
				
			case Crop.REQUEST_CROP:
				if(resultCode == RESULT_OK){
					// The cropped file is compressed into a second timestamped file. The photo
					// dialog is then closed, and only the compressed copy is uploaded.
					imgPath = PhotoUtil.getPath(this, Crop.getOutput(data));
					String tempResPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
					PhotoUtil.ImageZipStr(imgPath, tempResPic);
					PhotoUtil.hidePhotoDiag();
					uploadPic(tempResPic);
				}else if(resultCode == Crop.RESULT_ERROR){
					toast(Crop.getError(data).getMessage());
				}
				break;
				
		}
		// The parent handler runs after this switch, for every request code, including ones not
		// matched here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void uploadPic(String picPath) {
		UploadRequest uploadRequest = new UploadRequest(mContext, new BaseRequest.CallBack<String>() {
			@Override
			public void onSuccess(String obj) {
				// The avatar is stored in userInfo and saved as soon as the upload succeeds,
				// without waiting for doSave. The view switches from the placeholder to the loaded
				// image.
				userInfo.avatar = obj;
				userInfo.save();
				iv_default_head.setVisibility(View.GONE);
				iv_head.setVisibility(View.VISIBLE);
				ImageUtil.simpleLoadImage(mContext, obj, iv_head, ImageUtil.ImageType.ImageTypeSmall);
			}

			@Override
			public void onError(int code, Object message) {
			}
		});
		uploadRequest.requestNoLoad("userApp/uploadAvatar", "avatar", picPath);
	}

}
