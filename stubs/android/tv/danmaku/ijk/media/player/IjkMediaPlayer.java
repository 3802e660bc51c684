/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), which no registry serves:
 * the members jiecaovideoplayer's JCMediaManager and JCVideoPlayer call, each handed to an
 * android.media.MediaPlayer, which plays the video (shadowed under Robolectric).
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * Each call goes to one private android.media.MediaPlayer, and each listener setter wraps the
 * given listener so callbacks name this object instead of the MediaPlayer; playback, state rules
 * and error codes are therefore those of MediaPlayer, not of ijkplayer's native FFmpeg player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (headers == null || headers.isEmpty()) {
            mediaPlayer.setDataSource(path);
        } else {
            mediaPlayer.setDataSource(path, headers);
        }
    }

    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(long msec) {
        // Unlike ijkplayer's seekTo, which keeps the long, this casts to int, so a position above
        // Integer.MAX_VALUE milliseconds is cut to its low 32 bits.
        mediaPlayer.seekTo((int) msec);
    }

    /**
     * Like ijkplayer, answers false instead of throwing once the player is released.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    /**
     * MediaPlayer reports no sample aspect ratio; square pixels (1:1) are passed on.
     */
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }
}
