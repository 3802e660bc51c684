package cn.tallatra.frame.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * PhotoUtil for fragments: the camera and gallery intents are started from the fragment,
 * so the fragment's own onActivityResult receives them. mTempName, getPath, ImageZipStr and
 * hidePhotoDiag are PhotoUtil's.
 */
public class PhotoFragmentUtil extends PhotoUtil {

    public static void initPhoto(Fragment fragment, Activity activity) {
        showPhotoDialog(activity, fragment);
    }
}
