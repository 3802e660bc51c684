package cn.tallatra.frame.util.jcvideoplayerlib.customview;

import android.content.Context;
import android.util.AttributeSet;

import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;

/**
 * The player the layouts use. The (Context) constructor is the one the library calls when it
 * opens the fullscreen copy.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
