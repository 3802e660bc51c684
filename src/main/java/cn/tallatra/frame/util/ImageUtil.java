/*
 * Configures the global Universal Image Loader once in init and then displays images through it.
 * Both display methods pass the url through fullUrl and build options from options(type); the
 * round variant only adds a circle displayer. getVideoThumbnail does not use the loader: it reads
 * one frame with MediaMetadataRetriever.
 */
package cn.tallatra.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.tallatra.frame.constants.Constants;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.util.HashMap;

/**
 * Image loading through Universal Image Loader. Urls with a scheme are loaded as given, absolute
 * paths as local files, and anything else is taken as relative to Constants.BASE_URL.
 */
public class ImageUtil {
    /**
     * Small decodes with fewer bytes per pixel (lists, heads), Normal keeps full colour (banners,
     * covers).
     */
    public enum ImageType {
        ImageTypeSmall, ImageTypeNormal
    }

    /**
     * 初始化图片加载，缓存在 Constants.IMG_CACHE_PATH
     */
    public static void init(Context context) {
        // The application context keeps the global loader from holding an Activity. Below-normal
        // thread priority favours the UI thread, and one decoded size per image is kept in memory.
        // The disk cache has no size limit and names its files by MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(new File(Constants.IMG_CACHE_PATH)))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // init must run before any displayImage call, because the loader throws
        // IllegalStateException when it is used unconfigured.
        ImageLoader.getInstance().init(config);
    }

    public static void simpleLoadImage(Context context, String url, ImageView imageView, ImageType type) {
        ImageLoader.getInstance().displayImage(fullUrl(url), imageView, options(type).build());
    }

    /**
     * 圆形显示
     */
    public static void loadRound2Image(Context context, String url, ImageView imageView, ImageType type) {
        ImageLoader.getInstance().displayImage(fullUrl(url), imageView,
                options(type).displayer(new CircleBitmapDisplayer()).build());
    }

    /**
     * 视频第一帧作为缩略图
     *
     * @param kind MediaStore.Images.Thumbnails.MINI_KIND (1) scales it to 512x384, any other kind
     *             keeps the frame's size
     * @return null when no frame can be read
     */
    public static Bitmap getVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network urls use the overload that takes request headers, here none; anything else
            // is handed over as a local path.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // A missing source or an unreadable frame throws or returns null, so the method
            // returns null instead of failing.
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs in finally so the native retriever is freed even when setDataSource
                // throws; its own exception is caught so it cannot replace the result.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // extractThumbnail scales and centre-crops to exactly 512x384, and
            // OPTIONS_RECYCLE_INPUT frees the full-size frame once the crop is made.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 512, 384, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    private static DisplayImageOptions.Builder options(ImageType type) {
        // Images are decoded down to the view's exact size and turned according to their EXIF
        // orientation. RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, but drops
        // transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(type == ImageType.ImageTypeSmall ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
    }

    private static String fullUrl(String url) {
        if (StringUtil.isEmpty(url) || url.contains("://")) {
            return url;
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return Constants.BASE_URL + url;
    }
}
