/*
 * Checks a server-reported Android version number against the installed versionCode and, when the
 * server's is higher, asks the user to upgrade, downloads the APK on a worker thread and hands it
 * to the installer. update() reads the installed PackageInfo, then sends a VersionRequest whose
 * success callback stores the VersionBean and runs check(). check() either calls the
 * UpdateListener's doNext() or opens the upgrade dialog. UpgradeRunnable streams the file and
 * reaches the main thread only through its Handler, which shares progressNum and the progress
 * dialog with the outer object. The request error, empty version, not-newer and declined paths all
 * end in doNext().
 */
package cn.tallatra.frame.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.data.VersionBean;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.VersionRequest;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateUtil
{
    /**
     * Message codes sent from the download thread to downHandler and matched in its switch.
     */
    private static final int RESULT_DOWN_PROGRESS = 3;
    private static final int RESULT_DOWN_SUCCESS  = 4;
    private static final int RESULT_DOWN_FAIL     = 5;

    /**
     * Set in update() before the version request is sent, so check() can read versionCode when the
     * reply arrives.
     */
    private PackageInfo      packageInfo          = null;

    /**
     * Latest download percentage, written by the worker thread and read by downHandler when a
     * progress message is handled. The dialog therefore shows whatever value is current at that
     * moment, not one value per message.
     */
    private int              progressNum          = 0;
    /**
     * Server reply stored in onSuccess; check(), the dialog text and the download URL all read it.
     */
    private VersionBean      version;
    /**
     * Optional; while it is null every doNext() call is skipped.
     */
    private UpdateListener mListener;
    /**
     * Held weakly so this helper does not keep the context alive; each use calls get() again.
     */
    private WeakReference<Context> mContext;

    /**
     * Created only when the user accepts the upgrade, before the download thread starts, which is
     * what downHandler's progress updates rely on.
     */
    public ProgressDialog    progress;

    public UpdateUtil(Context context){
        // The caller's own context is kept, not the application: the update dialogs need an
        // Activity for their window.
        mContext= new WeakReference<Context>(context);
    }

    /**
     * Call setUpdateListener() before this if doNext() is needed, since the request callbacks read
     * mListener only when they fire.
     */
    public void update(){
        try
        {
            packageInfo = mContext.get().getPackageManager()
                    .getPackageInfo(mContext.get().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Any request error skips the update and goes straight to doNext().
        VersionRequest request=
                new VersionRequest(mContext.get(), new BaseRequest.CallBack<VersionBean>()
                {
                    @Override
                    public void onSuccess(VersionBean obj){
                        version = obj;
                        check();
                    }

                    @Override
                    public void onError(int code, Object message){
                        if (mListener!=null) {
                            mListener.doNext();
                        }
                    }
                });
        request.getVersion();
    }

    public void setUpdateListener(UpdateListener listener){
        mListener=listener;
    }

    /**
     * Example: server version "12" with installed versionCode 11 opens the upgrade dialog; "11" or
     * "10" calls doNext(). A null bean or an empty version string also calls doNext().
     */
    private void check(){
        if (version==null||StringUtil.isEmpty(version.getAndVersion())){
            if (mListener!=null) {
                mListener.doNext();
            }
            return;
        }
        // The version string is parsed as a decimal integer so it can be compared with the integer
        // versionCode.
        if (Integer.parseInt(version.getAndVersion()) <= packageInfo.versionCode){
            if (mListener!=null) {
                mListener.doNext();
            }
        }
        else{
            softWareUpdate();
        }
    }

    /**
     * Builds a two-button dialog from the bean's name and update description. Accepting replaces
     * it with a non-cancelable horizontal progress dialog, clears the stored login, logs out of
     * RongIM and starts the download thread; declining hides the dialog and calls doNext().
     */
    private void softWareUpdate(){
        String msg="\u66f4\u65b0\u63d0\u793a\uff1a";
        msg+="\r\n"+version.getAndUpdateDescription();
        CommonUtil.showUpdateCancel2(mContext.get(),
                "\u8f6f\u4ef6\u5347\u7ea7(" + version.getAndName() + ")", msg,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v){
                        CommonUtil.hideDiag();
                        progress = new ProgressDialog(mContext.get());
                        progress.setTitle("\u6b63\u5728\u4e0b\u8f7d");
                        progress.setMessage("\u8bf7\u7a0d\u5019...");
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setProgress(100);
                        progress.setIndeterminate(false);
                        progress.setCancelable(false);
                        // This button's listener only calls doNext().
                        progress.setButton("\u53d6\u6d88",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which){
                                        if (mListener!=null) {
                                            mListener.doNext();
                                        }
                                    }
                                });
                        progress.show();

                        // 清空用户数据
                        WhawkApplication.userInfo.loginKey = null;
                        // Saved at once, before any byte is downloaded, so the cleared key
                        // persists whatever the download's outcome.
                        WhawkApplication.userInfo.save();
                        RongIM.getInstance().logout();// 退出融云

                        // UpgradeRunnable is constructed here, inside a click handler on the main
                        // thread, so its Handler field binds to the main looper.
                        new Thread(new UpgradeRunnable()).start();
                    }
                },new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v){
                        CommonUtil.hideDiag();
                        if (mListener!=null) {
                            mListener.doNext();
                        }
                    }
                });
    }

    /**
     * Called when the update flow has nothing more to do for the caller: a request error, no newer
     * version, or the user declining or cancelling.
     */
    public interface UpdateListener{
        public void doNext();
    }

    /**
     * Returns true only when the APK at apkPath declares this app's package name and carries an
     * equal signature array, compared element by element in order. An unreadable archive, one
     * without signatures, or a failed lookup of the installed package gives false.
     */
    private boolean isSignedLikeInstalled(String apkPath){
        Context context = mContext.get();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Runs off the main thread: builds the URL, streams the response into the fixed APK path and
     * reports through downHandler. Any exception thrown here, such as a malformed URL or an I/O
     * error, becomes a RESULT_DOWN_FAIL message.
     */
    class UpgradeRunnable implements Runnable
    {

        @Override
        public void run(){
            try
            {
                // 创建URL
                String downloadUrl=Constants.BASE_URL+version.getAndDown();
                // 完整地址时直接使用
                if(version.getAndDown()!=null&&(version.getAndDown().indexOf("http://")!=-1||version.getAndDown().indexOf("https://")!=-1)){
					// indexOf accepts the scheme anywhere in the value, not only at its start; a
					// value without one is appended to BASE_URL instead.
					downloadUrl = version.getAndDown();
				}
                URL url = new URL(downloadUrl);
                // 打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获得长度
                int length = conn.getContentLength();

                // 获得输入流
                InputStream in = conn.getInputStream();

                // The download directory is created before the storage check, so this runs even
                // when no SD card is reported.
                File downloadDir = new File(Constants.SDCARD_DOWNLOAD_PATH);
                if (!downloadDir.exists())
                {
                    downloadDir.mkdirs();
                }
                if (CommonUtil.hasSdcard())
                {
                    File file = new File(Constants.SDCARD_DOWNLOAD_PATH_APK);
                    if (file.exists())
                    {
                        file.delete();
                    }

                    // 获得文件
                    FileOutputStream out = new FileOutputStream(file);

                    int downloaded = 0;
                    int readCount;
                    byte buf[] = new byte[1024];
                    while (true)
                    {
                        readCount = in.read(buf);
                        downloaded += readCount;
                        // Bytes so far over Content-Length as a percentage: 512000 of 1024000
                        // gives 50. Float division keeps the fraction until the cast truncates it.
                        progressNum = (int) (((float) downloaded / length) * 100);
                        // One progress message per read of up to 1024 bytes; the handler reads
                        // progressNum whenever it runs.
                        downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);
                        // read() returns -1 at end of stream; the success message is sent before
                        // the streams are closed.
                        if (readCount < 0)
                        {
                            downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
                            break;
                        }
                        out.write(buf, 0, readCount);
                    }
                    out.close();
                    in.close();

                }
                else
                {
                    // A toast needs the main thread's looper.
                    downHandler.post(new Runnable()
                    {
                        @Override
                        public void run(){
                            Toast.makeText(mContext.get(), "\u63d0\u793a\uff1a\u624b\u673a\u5b58\u50a8\u5361\u5b58\u5728\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u3002"
,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            catch (Exception e)
            {
                downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
            }
        }

        /**
         * Initialised when UpgradeRunnable is constructed; a Handler built without a Looper
         * argument attaches to the constructing thread's looper, the main one here, so toasts and
         * dialog updates run on the UI thread.
         */
        private Handler downHandler = new Handler()
                                    {
                                        @Override
                                        public void handleMessage(Message msg){
                                            switch (msg.what)
                                            {
                                                case RESULT_DOWN_PROGRESS: // 提示进度
                                                    progress.setProgress(progressNum);
                                                    break;

                                                case RESULT_DOWN_SUCCESS: // 下载完成
                                                    // Installation goes ahead only if storage is still
                                                    // present and the APK matches this app's package
                                                    // name and signatures.
                                                    File downloadDir = new File(
                                                            Constants.SDCARD_DOWNLOAD_PATH);
                                                    if (CommonUtil.hasSdcard()
                                                            && downloadDir.exists())
                                                    {
                                                        if (isSignedLikeInstalled(Constants.SDCARD_DOWNLOAD_PATH_APK))
                                                        {
                                                            // After the APK is handed to the installer, the
                                                            // application's onTerminate() is called directly.
                                                            CommonUtil
                                                                    .insertSoftWare(mContext.get(),
                                                                            Constants.SDCARD_DOWNLOAD_PATH_APK);
                                                            ((WhawkApplication) mContext.get()
                                                                    .getApplicationContext()).onTerminate();
                                                        }
                                                        else
                                                        {
                                                            // A mismatching file is deleted and a fresh
                                                            // RESULT_DOWN_FAIL message sends the flow through
                                                            // the failure branch below.
                                                            new File(Constants.SDCARD_DOWNLOAD_PATH_APK).delete();
                                                            sendEmptyMessage(RESULT_DOWN_FAIL);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(mContext.get(),
                                                                "\u63d0\u793a\uff1a\u624b\u673a\u5b58\u50a8\u5361\u5b58\u5728\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u3002",
                                                                Toast.LENGTH_SHORT).show();
                                                    }

                                                    break;

                                                // Failure shows a toast and calls the application's
                                                // onTerminate(), so this path ends without doNext().
                                                case RESULT_DOWN_FAIL: // 下载失败
                                                    Toast.makeText(mContext.get(),
                                                            "\u5347\u7ea7\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d",
                                                            Toast.LENGTH_SHORT).show();
                                                    ((WhawkApplication) mContext.get()
                                                            .getApplicationContext()).onTerminate();
                                                    break;
                                            }
                                        }
                                    };

    }

}
