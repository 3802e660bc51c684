package cn.tallatra.frame.util.jcvideoplayerlib;

import android.util.Log;

import fm.jiecao.jcvideoplayer_lib.JCBuriedPointStandard;

/**
 * Receives the player's user-action events (start, pause, seek, fullscreen, ...) and logs them.
 */
public class MyJCBuriedPointStandard implements JCBuriedPointStandard {
    private static final String TAG = "JCBuriedPoint";

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        Log.i(TAG, "event " + type + " screen " + screen + " url " + url);
    }
}
