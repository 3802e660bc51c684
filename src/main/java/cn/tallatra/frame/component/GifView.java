/*
 * Animates a GIF by redrawing it every frame once its bytes arrive. readGifFromNet downloads on a
 * new thread and posts the decode back to the view, so the movie, frame and movieStart fields are
 * written and read only on the UI thread. onDraw prefers the still frame when one is set;
 * otherwise it draws the Movie at the time elapsed since its first draw and schedules the next
 * frame.
 */
package cn.tallatra.frame.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays an animated GIF, scaled to fit and centred. readGifFromNet downloads the file on a
 * background thread and starts the animation on the UI thread; a failed download shows nothing.
 * Where Movie cannot decode the file (it has no decoder on some systems), its first frame is shown
 * still.
 */
public class GifView extends View {
    private Movie movie;
    private long movieStart;
    private Bitmap frame;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie does not draw on a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void readGifFromNet(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, where Android rejects network access.
                final byte[] bytes = download(url);
                // On failure nothing is posted, so the view keeps whatever it was already showing.
                if (bytes == null) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                        // Zero makes the next onDraw take the current time as the start, so a new
                        // GIF plays from its first frame.
                        movieStart = 0;
                        // The bitmap fallback is decoded only when Movie fails; otherwise frame is
                        // cleared, because onDraw checks frame before the movie.
                        frame = movie == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                        invalidate();
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts bound how long the download thread can wait.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            // Fit-and-centre: a 300x200 view with a 100x100 image gives scale 2, a 200x200 drawing
            // shifted 50px right.
            float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
            canvas.save();
            canvas.translate((getWidth() - frame.getWidth() * scale) / 2f, (getHeight() - frame.getHeight() * scale) / 2f);
            canvas.scale(scale, scale);
            canvas.drawBitmap(frame, 0, 0, null);
            canvas.restore();
            return;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A single-frame GIF reports duration 0; 1000 is used instead so the modulo never divides
        // by zero. With 2500ms elapsed and 1000ms duration the movie shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame so the animation keeps going; the still-frame path returns
        // before this and is drawn only once.
        postInvalidateOnAnimation();
    }
}
