/*
 * Helpers for handing video to another app through ACTION_VIEW intents, deleting one file, and
 * computing MD5 digests of a file or string as lowercase hex. Failures while hashing are printed
 * and give an empty string instead of an exception.
 */
package cn.tallatra.frame.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    public static void playLocalVideo(Context ctx, String localUrl) {
        File file = new File(localUrl);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("video/*");/*设置资源类型为视频*/
        // setType clears any data URI, so this call is what actually sets both URI and type and
        // must come after it.
        intent.setDataAndType(uri, "video/*");
        ctx.startActivity(intent);
    }
    public static void playOnlineVideo(Context ctx, String url) {
        // Any URL not starting with "http" is treated as relative and gets a fixed host prefix;
        // http and https URLs pass through unchanged.
        if(!url.startsWith("http")) {
            url = "https://video.example/" + url;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("video/*");/*设置资源类型为视频*/
        intent.setDataAndType(uri, "video/*");
        ctx.startActivity(intent);
    }
    public static boolean deleteFile(String path) {
        boolean deleted = false;
        File file = new File(path);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            deleted = true;
        }
        return deleted;
    }

    public static String getFileMD5(String path) {
        String result = "";
        File file = new File(path);
        if (file != null && file.isFile() && file.exists()) {
            byte[] buffer = new byte[8192];
            MessageDigest md5 = null;
            int len;
            FileInputStream inStream = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                inStream = new FileInputStream(file);
                // Reading in 8 KB chunks feeds the digest without loading the whole file into
                // memory.
                while ((len = inStream.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }
                byte[] bytes = md5.digest();
                for (byte b : bytes) {
                    // Masking with 0xff keeps the byte unsigned, and the zero pad makes each byte
                    // two digits, e.g. 0x0A becomes "0a", so a full digest is 32 characters.
                    String temp = Integer.toHexString(b & 0xff);
                    if (temp.length() == 1) {
                        temp = "0" + temp;
                    }
                    result += temp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    public static String getEncoderByMd5(String str) {
        String md5 = "";
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(str)) {
            return md5;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] bytes = digest.digest(str.getBytes());
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5 += temp;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

}
