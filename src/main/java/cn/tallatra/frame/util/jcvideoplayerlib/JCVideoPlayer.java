package cn.tallatra.frame.util.jcvideoplayerlib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's standard player (thumbImageView, setUp, startPlayLogic, the static backPress,
 * releaseAllVideos, setJcBuriedPoint and JCAutoFullscreenListener) plus a listener told when
 * playback starts and stops.
 */
public class JCVideoPlayer extends fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard {

    public interface OnPlayingListener {
        /**
         * @param playing true when the video starts playing, false when it stops
         */
        void getValue(boolean playing);
    }

    private OnPlayingListener mOnPlayingListener;
    private boolean mPlaying;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmOnPlayingListener(OnPlayingListener onPlayingListener) {
        this.mOnPlayingListener = onPlayingListener;
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        // Buffering while playing still counts as playing.
        boolean playing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START;
        if (playing != mPlaying) {
            mPlaying = playing;
            if (mOnPlayingListener != null) {
                mOnPlayingListener.getValue(playing);
            }
        }
    }
}
