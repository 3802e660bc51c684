/*
 * Shows a full-screen training invitation dialog and fills it from the invitation fields of the
 * shared user info. The user can close it, accept or refuse. getInstance returns one shared
 * instance, and that instance holds the dialog currently shown. showPopWin builds the dialog and
 * wires its buttons, and each button path ends in hideDiag, which tells the passed fragment to
 * refresh its state and then dismisses. Accept and refuse first send the answer to the server with
 * the invitation id; only on success do they clear the user's invitation flag, save it and close
 * the dialog.
 */
package cn.tallatra.qsjs.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.RoundImageView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat1Fragment;

public class PopTrainInvitationUtil {

	/**
	 * Created lazily by getInstance and then reused, so every caller shares the one dialog field
	 * below.
	 */
	public static PopTrainInvitationUtil popTrainInvitationUtil = null;
	/**
	 * Holds the dialog from the latest showPopWin call; hideDiag dismisses it and sets it back to
	 * null, so a second hideDiag only calls changeStat.
	 */
	public Dialog mCustomProgressDialog;
	
	public static PopTrainInvitationUtil getInstance() {
		if (popTrainInvitationUtil == null) {
			popTrainInvitationUtil = new PopTrainInvitationUtil();
		}
		return popTrainInvitationUtil;
	}

	/**
	 * 显示PopShow训练邀请
	 * @param ctx
	 * @param trainStat1Fragment
	 */
	public void showPopWin(final Context ctx,final TrainStat1Fragment trainStat1Fragment) {
		// Each call builds a new dialog and overwrites the field, so hideDiag can reach only the
		// most recently shown one.
		mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.pop_train_invitation);
		mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.setCancelable(false);
		// Turning on outside-touch cancel also makes the dialog cancelable again, so the false
		// above does not block Back or an outside touch; those close the dialog without passing
		// through hideDiag.
		mCustomProgressDialog.setCanceledOnTouchOutside(true);
		mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);
		
		ImageView iv_close = (ImageView) mCustomProgressDialog.findViewById(R.id.close);
		
		ImageView iv_defaultInvitationStoreLogo = (ImageView) mCustomProgressDialog.findViewById(R.id.defaultInvitationStoreLogo);
		RoundImageView iv_invitationStoreLogo = (RoundImageView) mCustomProgressDialog.findViewById(R.id.invitationStoreLogo);
		TextView tv_invitationStore = (TextView) mCustomProgressDialog.findViewById(R.id.invitationStore);
		TextView tv_invitationTitle = (TextView) mCustomProgressDialog.findViewById(R.id.invitationTitle);
		TextView tv_invitationContent = (TextView) mCustomProgressDialog.findViewById(R.id.invitationContent);
		Button btn_allow = (Button) mCustomProgressDialog.findViewById(R.id.allow);
		Button btn_refuse = (Button) mCustomProgressDialog.findViewById(R.id.refuse);
		Button btn_cancel = (Button) mCustomProgressDialog.findViewById(R.id.cancel);

		//显示Logo
		if(StringUtil.isNotEmpty(WhawkApplication.userInfo.invitationLogo)){
			iv_defaultInvitationStoreLogo.setVisibility(View.GONE);
			iv_invitationStoreLogo.setVisibility(View.VISIBLE);
			ImageUtil.simpleLoadImage(ctx, WhawkApplication.userInfo.invitationLogo, iv_invitationStoreLogo, ImageUtil.ImageType.ImageTypeSmall);
		}else{
			iv_defaultInvitationStoreLogo.setVisibility(View.VISIBLE);
			iv_invitationStoreLogo.setVisibility(View.GONE);
		}
		tv_invitationStore.setText(StringUtil.toString(WhawkApplication.userInfo.invitationStore));
		tv_invitationTitle.setText(StringUtil.toString(WhawkApplication.userInfo.invitationTitle));
		tv_invitationContent.setText(StringUtil.toString(WhawkApplication.userInfo.invitationContent));
		
		// Close and cancel only hide the dialog; no answer is sent to the server, so the
		// invitation stays unanswered there.
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag(trainStat1Fragment);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag(trainStat1Fragment);
			}
		});
		
		btn_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Refusal sends isAgree false; on success the flag is cleared, saved and the
                // dialog hidden, while an error leaves the dialog open with nothing shown.
                SimpleRequest simpleRequest = new SimpleRequest(ctx,new BaseRequest.CallBack<String>() {
                    @Override
                    public void onSuccess(String obj) {
                    	WhawkApplication.userInfo.isNoShowInvitation = false;
                    	WhawkApplication.userInfo.save();
                    	hideDiag(trainStat1Fragment);
                    }

                    @Override
                    public void onError(int code, Object message) {
                    }
                });
          
                // Parameters follow the path as name and value pairs: isAgree, then id taken from
                // the user info's invitationId.
                simpleRequest.request("trainApp/changeInvitation","isAgree",false,"id",WhawkApplication.userInfo.invitationId);
			}
		});
		
		btn_allow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              // Same request as refuse but with isAgree true; the success path is identical.
              SimpleRequest simpleRequest = new SimpleRequest(ctx,new BaseRequest.CallBack<String>() {
                  @Override
                  public void onSuccess(String obj) {
                  	WhawkApplication.userInfo.isNoShowInvitation = false;
                  	WhawkApplication.userInfo.save();
                  	hideDiag(trainStat1Fragment);
                  }

                  @Override
                  public void onError(int code, Object message) {
                  }
              });
      
              simpleRequest.request("trainApp/changeInvitation","isAgree",true,"id",WhawkApplication.userInfo.invitationId);
			}
		});
		mCustomProgressDialog.show();
	}
	
	/**
	 * 隐藏对话框
	 */
	public void hideDiag(TrainStat1Fragment trainStat1Fragment) {
	    // The fragment is told to change state before the dismiss, and on every call, even when no
	    // dialog is held.
	    trainStat1Fragment.changeStat();
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}
	
}
