/*
 * Collects small static helpers for network checks, dialogs, installing a package, clearing cached
 * images and videos, and file sizes. The update dialog is kept in one static field:
 * showUpdateCancel2 replaces it and hideDiag dismisses it and clears the field. cleanAllCache and
 * cleanAllVideo share deleteChildren, which empties the configured folders but keeps the folders
 * themselves. bottomDialog builds the bottom sheet that other screens fill with their own layout.
 */
package cn.tallatra.frame.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.constants.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CommonUtil {
    /**
     * The dialog opened by showUpdateCancel2, closed by hideDiag.
     */
    private static AlertDialog dialog;

    /**
     * @return 是否有可用网络
     */
    public static boolean isOpenNetwork(Context context) {
        // getActiveNetworkInfo gives null when no network is active, so a device in airplane mode
        // returns false here instead of throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 无网络时提示：去设置，或者退出应用
     */
    public static void setNetworkMethod(final Context context, final WhawkApplication app) {
        // The dialog cannot be cancelled, so the user must pick either settings or exit; the
        // settings button leaves the dialog open.
        new AlertDialog.Builder(context)
                .setTitle("网络设置提示")
                .setMessage("网络连接不可用，是否进行设置？")
                .setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // NEW_TASK lets the settings screen start even when the context is not an
                        // Activity, such as an application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        app.exit();
                    }
                })
                .show();
    }

    /**
     * 升级提示框。The buttons do not close it: each listener calls hideDiag itself.
     */
    public static void showUpdateCancel2(Context context, String title, String msg,
                                         View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Closing any earlier dialog first keeps the static field pointing at the only open one;
        // otherwise the old dialog would stay on screen with nothing able to dismiss it.
        hideDiag();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("立即升级", null)
                .setNegativeButton("以后再说", null)
                .create();
        // The buttons only exist after show, and replacing their click listeners afterwards
        // bypasses AlertDialog's own handler, which would otherwise dismiss the dialog on every
        // tap.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(okListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
    }

    public static void hideDiag() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so no reference to it or
        // its context is kept.
        dialog = null;
    }

    /**
     * 安装下载好的安装包
     */
    public static void insertSoftWare(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes the view intent to the system installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasSdcard() {
        // Only a fully mounted card counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 文本形式的资源id转int，如 "2131230720"
     */
    public static int objectToInteger(Object obj) {
        // The text must be a plain integer. For example, a Double from a Gson map gives "12.0" and
        // throws NumberFormatException, and null gives "null", which throws too.
        return Integer.parseInt(String.valueOf(obj));
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    public static void showKeyboard(final EditText editText) {
        // Focusability is forced on first so that requestFocus succeeds even when the layout
        // turned it off.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Delayed so the window has focus when the keyboard is asked for.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * @return 文件或目录（含子目录）的总字节数，不存在时为 0
     */
    public static long getFileSize(File file) {
        // For example, a folder holding a 10-byte file and a subfolder with a 5-byte file gives
        // 15.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, so that folder adds 0 instead of
        // throwing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 清除图片缓存：图片加载的内存与磁盘缓存，以及保存的图片目录
     */
    public static void cleanAllCache() {
        ImageLoader loader = ImageLoader.getInstance();
        // The loader's caches are cleared only once ImageUtil.init has configured it; the folder
        // deletions below run either way.
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
        deleteChildren(new File(Constants.IMG_CACHE_PATH));
        deleteChildren(new File(Constants.SDCARD_IMG_PATH));
    }

    /**
     * 清除下载的视频
     */
    public static void cleanAllVideo() {
        deleteChildren(new File(Constants.SDCARD_VIDEO_PATH));
    }

    // 删除目录下的内容，目录本身保留
    private static void deleteChildren(File dir) {
        // A folder that is missing, or is not a directory, gives null, and there is nothing to
        // delete.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory is emptied before its own delete, because File.delete does not remove a
            // non-empty directory.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            // The result of delete is ignored, so a file that cannot be removed is left in place
            // without any error.
            child.delete();
        }
    }

    /**
     * A white dialog of the given layout along the bottom of the screen (the pickers and the
     * photo chooser).
     */
    public static Dialog bottomDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        // This must come before setContentView; the platform rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The window spans the full width and is only as tall as its content, and the gravity
        // below pins it to the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
