package cn.tallatra.frame.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.tallatra.frame.R;
import cn.tallatra.frame.constants.Constants;

/**
 * Photo-source chooser: "拍照" starts the camera with REQUEST_CAMERA, writing the picture to
 * Constants.SDCARD_IMG_PATH + mTempName; "从相册选择" starts the gallery with REQUEST_GALLERY. The
 * chooser stays open until the caller's onActivityResult calls hidePhotoDiag (or the user cancels).
 */
public class PhotoUtil {
    /**
     * File name (in Constants.SDCARD_IMG_PATH) the camera writes the latest picture to.
     */
    public static String mTempName;

    public static final int REQUEST_CAMERA = 91;
    public static final int REQUEST_GALLERY = 92;
    /**
     * Longest side, in pixels, an image compressed by ImageZipStr may keep.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static Dialog mPhotoDialog;

    public static void initPhoto(Activity activity) {
        showPhotoDialog(activity, null);
    }

    /**
     * Shows the chooser. With a fragment the intents are started from it, so its own
     * onActivityResult receives the results; otherwise the activity's does.
     */
    static void showPhotoDialog(final Activity activity, final Fragment fragment) {
        hidePhotoDiag();
        mPhotoDialog = CommonUtil.bottomDialog(activity, R.layout.frame_photo_choose);

        mPhotoDialog.findViewById(R.id.frame_photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera needs the CAMERA permission the app declares; once it is granted the
                // user taps again.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA};
                    if (fragment != null) {
                        fragment.requestPermissions(permissions, REQUEST_CAMERA);
                    } else {
                        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CAMERA);
                    }
                    return;
                }
                File folder = new File(Constants.SDCARD_IMG_PATH);
                folder.mkdirs();
                mTempName = "camera_" + System.currentTimeMillis() + ".jpg";
                Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                        new File(folder, mTempName));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                start(activity, fragment, intent, REQUEST_CAMERA);
            }
        });
        mPhotoDialog.findViewById(R.id.frame_photo_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                start(activity, fragment, intent, REQUEST_GALLERY);
            }
        });
        mPhotoDialog.findViewById(R.id.frame_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePhotoDiag();
            }
        });
        mPhotoDialog.show();
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Does nothing when no chooser is open.
     */
    public static void hidePhotoDiag() {
        if (mPhotoDialog != null) {
            mPhotoDialog.dismiss();
            mPhotoDialog = null;
        }
    }

    /**
     * Resolves a picked image to a readable file. A file Uri gives its own path; the content of
     * any other Uri (what the gallery returns) is copied into Constants.SDCARD_IMG_PATH and that
     * copy's path is returned. Returns null when the image cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        File folder = new File(Constants.SDCARD_IMG_PATH);
        folder.mkdirs();
        File copy = new File(folder, "gallery_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            copy.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes the image at srcPath to destPath as a JPEG, scaled down by powers of two until its
     * longest side is at most MAX_SIDE pixels. Returns destPath, or null when the source cannot be
     * decoded or the copy cannot be written.
     */
    public static String ImageZipStr(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longest / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(out);
            bitmap.recycle();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
