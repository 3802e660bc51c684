/*
 * Shows a share sheet built from the share_dialog layout and passes the chosen content to the
 * UMeng ShareAction API for WeChat or WeChat Moments. share offers a web link card and sharePic a
 * bitmap. Each stores its dialog in the static mCustomProgressDialog field. Their button handlers
 * call doShare or doSharePic and then hideDiag, which dismisses and clears that field. The result,
 * error and cancel callbacks only show a short toast.
 */
package cn.tallatra.qsjs.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {
	/**
	 * Holds only the most recently opened sheet; opening another replaces this reference, and
	 * hideDiag dismisses whichever sheet is stored here.
	 */
	public static Dialog mCustomProgressDialog;

	/**
	 * Opens a link-card share sheet. The url, title, adjusted content and thumbnail go into one
	 * UMWeb before any button is tapped, so every tap shares the same card.
	 */
	public static void share(final Activity activity, String url, String title,
			String content, String pic) {
		mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.share_dialog);
		mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		// With cancelable off, back does not close the sheet; only the two platform buttons and
		// the cancel button reach hideDiag.
		mCustomProgressDialog.setCancelable(false);

		// The app launcher icon is the thumbnail whenever pic is empty; a non-empty pic replaces
		// it below.
		UMImage image = new UMImage(activity, BitmapFactory.decodeResource(
				activity.getResources(), R.mipmap.ic_launcher));
		if (StringUtil.isNotEmpty(pic)) {
			// use the small thumbnail variant of the picture
			if (pic.endsWith(".png")) {
				// The $ anchor limits the swap to the trailing extension, e.g. banner/a.png
				// becomes banner/a_s.png; a name ending in neither .png nor .jpg, such as a.gif,
				// is used unchanged.
				pic = pic.replaceAll("\\.png$", "_s.png");
			} else if (pic.endsWith(".jpg")) {
				pic = pic.replaceAll("\\.jpg$", "_s.jpg");
			}
			// pic is treated as a path relative to the fixed image host, not as a full URL.
			image = new UMImage(activity, "https://images.example/" + pic);
		}
		// Content that StringUtil.isEmpty reports empty is sent as one space, so the description
		// is never blank.
		if (StringUtil.isEmpty(content)) {
			content = " ";
		}
		final UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setThumb(image);
		web.setDescription(content);

		LinearLayout ll_weixin = (LinearLayout) mCustomProgressDialog.findViewById(R.id.weixin);
		ll_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(activity, web, SHARE_MEDIA.WEIXIN);
				// doShare starts the share first, then hideDiag dismisses whatever dialog the
				// static field holds at tap time.
				hideDiag();
			}
		});
		LinearLayout ll_weixin_circle = (LinearLayout) mCustomProgressDialog.findViewById(R.id.weixin_circle);
		ll_weixin_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(activity, web, SHARE_MEDIA.WEIXIN_CIRCLE);
				hideDiag();
			}
		});
		TextView cancelBtn = (TextView) mCustomProgressDialog.findViewById(R.id.dialog_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag();
			}
		});
		mCustomProgressDialog.show();
	}

	/**
	 * Builds one ShareAction for the given platform carrying the web card and fires it. The
	 * outcome arrives later through the listener, which only shows toasts and reports nothing back
	 * to the caller.
	 */
	public static void doShare(final Activity activity, final UMWeb web, final SHARE_MEDIA platformParam) {
		new ShareAction(activity).setPlatform(platformParam).withMedia(web)
				.setListenerList(new UMShareListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}
					@Override
					public void onResult(SHARE_MEDIA platform) {
						// Only WEIXIN and WEIXIN_CIRCLE get a display name; any other platform
						// leaves the toast with just the outcome text.
						String platformName = "";
						if (platform == SHARE_MEDIA.WEIXIN) {
							platformName = "微信";
						} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							platformName = "微信朋友圈";
						}
						// The toast is the platform name followed by the outcome phrase. onError
						// and onCancel differ only in that phrase, and onError ignores the
						// Throwable.
						Toast.makeText(activity, platformName + "分享成功", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onError(SHARE_MEDIA platform, Throwable t) {
						String platformName = "";
						if (platform == SHARE_MEDIA.WEIXIN) {
							platformName = "微信";
						} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							platformName = "微信朋友圈";
						}
						Toast.makeText(activity, platformName + "分享失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						String platformName = "";
						if (platform == SHARE_MEDIA.WEIXIN) {
							platformName = "微信";
						} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							platformName = "微信朋友圈";
						}
						Toast.makeText(activity, platformName + "分享取消", Toast.LENGTH_SHORT).show();
					}
				}).share();
	}

	/**
	 * Same sheet as share, but the buttons send the bitmap itself through doSharePic instead of a
	 * link card.
	 */
	public static void sharePic(final Activity activity, Bitmap pic) {
		mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.share_dialog);
		mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		// Unlike share, this sheet is centered rather than docked at the bottom.
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mCustomProgressDialog.setCancelable(false);

		final UMImage image = new UMImage(activity, pic);

		LinearLayout ll_weixin = (LinearLayout) mCustomProgressDialog.findViewById(R.id.weixin);
		ll_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSharePic(activity, image, SHARE_MEDIA.WEIXIN);
				hideDiag();
			}
		});
		LinearLayout ll_weixin_circle = (LinearLayout) mCustomProgressDialog.findViewById(R.id.weixin_circle);
		ll_weixin_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSharePic(activity, image, SHARE_MEDIA.WEIXIN_CIRCLE);
				hideDiag();
			}
		});
		TextView cancelBtn = (TextView) mCustomProgressDialog.findViewById(R.id.dialog_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag();
			}
		});
		mCustomProgressDialog.show();
	}

	/**
	 * Mirrors doShare with a UMImage as the media instead of a UMWeb, giving the same three
	 * toasts.
	 */
	public static void doSharePic(final Activity activity, final UMImage image, final SHARE_MEDIA platformParam) {
		new ShareAction(activity).setPlatform(platformParam).withMedia(image)
				.setListenerList(new UMShareListener() {
					 @Override
					 public void onStart(SHARE_MEDIA platform) {
					 }
					 @Override
					 public void onResult(SHARE_MEDIA platform) {
						 String platformName = "";
						 if (platform == SHARE_MEDIA.WEIXIN) {
							 platformName = "微信";
						 } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							 platformName = "微信朋友圈";
						 }
						 Toast.makeText(activity, platformName + "分享成功", Toast.LENGTH_SHORT).show();
					 }
					 @Override
					 public void onError(SHARE_MEDIA platform, Throwable t) {
						 String platformName = "";
						 if (platform == SHARE_MEDIA.WEIXIN) {
							 platformName = "微信";
						 } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							 platformName = "微信朋友圈";
						 }
						 Toast.makeText(activity, platformName + "分享失败", Toast.LENGTH_SHORT).show();
					 }
					 @Override
					 public void onCancel(SHARE_MEDIA platform) {
						 String platformName = "";
						 if (platform == SHARE_MEDIA.WEIXIN) {
							 platformName = "微信";
						 } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							 platformName = "微信朋友圈";
						 }
						 Toast.makeText(activity, platformName + "分享取消", Toast.LENGTH_SHORT).show();
					 }
				 }).share();
	}
	
	/**
	 * Clearing the field after dismissing means a later call with no sheet stored does nothing.
	 */
	public static void hideDiag() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}

	
}
