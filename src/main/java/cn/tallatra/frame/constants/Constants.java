package cn.tallatra.frame.constants;

import android.content.Context;

import cn.tallatra.frame.R;

import java.io.File;

public class Constants {
    /**
     * 服务器地址，接口路径直接拼在后面
     */
    public static final String BASE_URL = "https://app-server.example/";

    /**
     * 返回按钮图片（BaseListActivity）
     */
    public static int back = R.mipmap.nav_back;
    /**
     * 列表无数据时的图片
     */
    public static int no_data = R.mipmap.no_result;

    // The folders below are set by init (called when the application starts) and end with "/",
    // since callers append file names directly.
    /**
     * 图片加载缓存目录
     */
    public static String IMG_CACHE_PATH;
    /**
     * 下载目录
     */
    public static String SDCARD_DOWNLOAD_PATH;
    /**
     * 升级安装包（文件，不是目录）
     */
    public static String SDCARD_DOWNLOAD_PATH_APK;
    /**
     * 拍照、裁剪、压缩、保存的图片目录
     */
    public static String SDCARD_IMG_PATH;
    /**
     * 下载的视频目录
     */
    public static String SDCARD_VIDEO_PATH;

    /**
     * Places every folder under the app's external files folder (the internal one when there is no
     * external storage) and creates them.
     */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String root = base.getAbsolutePath() + "/";
        IMG_CACHE_PATH = root + "imgCache/";
        SDCARD_DOWNLOAD_PATH = root + "download/";
        SDCARD_DOWNLOAD_PATH_APK = SDCARD_DOWNLOAD_PATH + "update.apk";
        SDCARD_IMG_PATH = root + "img/";
        SDCARD_VIDEO_PATH = root + "video/";
        new File(IMG_CACHE_PATH).mkdirs();
        new File(SDCARD_DOWNLOAD_PATH).mkdirs();
        new File(SDCARD_IMG_PATH).mkdirs();
        new File(SDCARD_VIDEO_PATH).mkdirs();
    }
}
