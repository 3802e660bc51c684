/*
 * Shows a full-screen dialog with the user's QR image and the `weixin` text from
 * `WhawkApplication.userInfo`, and lets the user copy that text or save the image as `code.jpg`
 * under `Constants.SDCARD_IMG_PATH`. `showPopWin` builds the dialog, stores the activity in the
 * static `mCurrentActivity` and sets `picURL`. The save button starts a background thread that
 * downloads the image and posts `RESULT_DOWN_SUCCESS` or `RESULT_DOWN_FAILED` to the static
 * `downHandler`. That handler reports the result through `mCurrentActivity`, so `showPopWin` must
 * have run before any save. `hideDiag` dismisses the dialog and clears both
 * `mCustomProgressDialog` and `isShowing`.
 */
package cn.tallatra.qsjs.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PopCodeWindowUtil {

	/**
	 * The dialog currently shown, or null once `hideDiag` has run; each `showPopWin` replaces it
	 * with a new dialog.
	 */
	public Dialog mCustomProgressDialog;
	/**
	 * Set true at the end of `showPopWin` and false in `hideDiag`, including when a cancel goes
	 * through `hideDiag`.
	 */
	public boolean isShowing;
	public LinearLayout main;
	private ImageView pic;
	private TextView wx;
	private Button copy;
	private Button save;
	public static PopCodeWindowUtil popCodeWindowUtil;
	private static final int RESULT_DOWN_SUCCESS = 1;
	private static final int RESULT_DOWN_FAILED = 2;
	/**
	 * Relative image path taken from `weixinQr`; the save thread reads it when the button is
	 * tapped, so it holds the value of the latest `showPopWin`.
	 */
	private String picURL;
	/**
	 * 共享实例
	 * 
	 * @return 唯一的单实例对象
	 */
	public static PopCodeWindowUtil getInstance() {
		if (null == popCodeWindowUtil) {
			popCodeWindowUtil = new PopCodeWindowUtil();
		}
		return popCodeWindowUtil;
	}

	public void showPopWin(final Activity ctx) {
		
		// Kept in a static field because the static `downHandler` has no instance reference and
		// needs a context for toasts and broadcasts.
		mCurrentActivity = ctx;
		
		mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.pop_code_window);
		mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		// setCanceledOnTouchOutside(true) makes the dialog cancelable again, so the back key, a touch
		// outside it, or a tap on main closes it; a cancel goes through hideDiag too.
		mCustomProgressDialog.setCancelable(false);
		mCustomProgressDialog.setCanceledOnTouchOutside(true);
		mCustomProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				hideDiag();
			}
		});
		mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);
		main = (LinearLayout) mCustomProgressDialog.findViewById(R.id.main);
		pic = (ImageView) mCustomProgressDialog.findViewById(R.id.pic);
		wx = (TextView) mCustomProgressDialog.findViewById(R.id.wx);
		copy = (Button) mCustomProgressDialog.findViewById(R.id.copy);
		save = (Button) mCustomProgressDialog.findViewById(R.id.save);
		
		main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDiag();
			}
		});
		copy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(wx.getText().toString());
				Toast.makeText(ctx, "已复制到剪贴板", Toast.LENGTH_LONG).show();
				
			}
		});
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						// The directory must exist before `FileOutputStream` can create `code.jpg`
						// in it.
						File path = new File(Constants.SDCARD_IMG_PATH);
						if (!path.exists()) {
							path.mkdirs();
						}
						
						// Deleting any earlier `code.jpg` means each save writes a fresh file at
						// the same fixed name, so only the latest saved code is kept.
						File tempFile = new File(Constants.SDCARD_IMG_PATH + "code.jpg");
						if (tempFile.exists()) {
							tempFile.delete();
						}
						
						URL url = null;  
				        try {  
				            url = new URL("https://media-host.example/" + picURL);
				            HttpURLConnection conn = (HttpURLConnection)url.openConnection();    
				            conn.connect();  		
							// Try-with-resources closes both streams even when a read or write
							// fails, and the finally block then disconnects.
							try (FileOutputStream fos = new FileOutputStream(tempFile);
									InputStream is = conn.getInputStream()) {
								int numread;
								byte buf[]=new byte[1024];
								// `read` returns -1 at end of stream, so the loop copies up to
								// 1024 bytes per pass until the whole body is written.
								while ((numread = is.read(buf)) >= 0) {
									fos.write(buf, 0, numread);
								}
								// Sent only after the full body has been written, so the handler
								// can scan a complete file.
								downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
							} finally {
								conn.disconnect();
							}
						} catch (IOException e) {
							// Any `IOException`, whether from the URL, the connection or a disk
							// write, leads to the failure toast; a partly written file may remain.
							downHandler.sendEmptyMessage(RESULT_DOWN_FAILED);
							e.printStackTrace();
						}
					};
				}.start();
				
			}
		});
		picURL = StringUtil.toString(WhawkApplication.userInfo.weixinQr);
		ImageUtil.simpleLoadImage(ctx, StringUtil.toString(WhawkApplication.userInfo.weixinQr),
				pic, ImageUtil.ImageType.ImageTypeNormal);
		LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) pic.getLayoutParams();
		// The square image side is the screen width minus 168 dp. For example, on a 1080 px wide
		// screen where 168 dp is 504 px, the image is 576×576 px.
		ivParams.height = NumberUtil.getScreenWidth(ctx) - NumberUtil.dip2px(ctx, 168);
		ivParams.width = NumberUtil.getScreenWidth(ctx) - NumberUtil.dip2px(ctx, 168);
		pic.setLayoutParams(ivParams);
		wx.setText(StringUtil.toString(WhawkApplication.userInfo.weixin));
		mCustomProgressDialog.show();
		isShowing = true;
	}
	
	/**
	 * Set by `showPopWin` and read by `downHandler`; it stays pointed at the last activity passed
	 * in.
	 */
	private static Activity mCurrentActivity;
	@SuppressLint("HandlerLeak")
	private static Handler downHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Only the two result codes are handled; any other message is ignored.
            switch(msg.what)
            {
                case RESULT_DOWN_SUCCESS:	
                	File tempFile = new File(Constants.SDCARD_IMG_PATH + "code.jpg");
                	// The file is rechecked before the media scanner is asked to index it so it
                	// shows in the gallery; the success toast is shown only if the file exists.
                	if (tempFile.exists()) {
                		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                		Uri uri = Uri.fromFile(tempFile);
                		intent.setData(uri);
                		mCurrentActivity.sendBroadcast(intent);
                		Toast.makeText(mCurrentActivity, "成功保存到相册",
    							Toast.LENGTH_LONG).show();
                	}
                	
                	// A scan of the external storage root is broadcast on every success message,
                	// whether or not the single-file scan above ran.
                	mCurrentActivity.sendBroadcast(new Intent(
    	 					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
    	 					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    break;
                    
                case RESULT_DOWN_FAILED:		
                	Toast.makeText(mCurrentActivity, "保存失败，请联系助理。",
							Toast.LENGTH_LONG).show();
                    break;
                    
            }
        }
    };

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * The null check lets the close tap and the cancel listener both call this without dismissing
	 * twice; `isShowing` is cleared either way.
	 */
	public void hideDiag() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}

		isShowing = false;
	}

	/**
	 * Opens a GET connection with a 5-second connect timeout and decodes the body into a Bitmap.
	 * It returns null when the status is not 200 or when `BitmapFactory` cannot decode the stream.
	 */
	public static Bitmap getImageBitmap(String url) throws Exception
	{
		URL myFileUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		Bitmap bitmap = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
		{
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		conn.disconnect();
		return bitmap;
	}
}
