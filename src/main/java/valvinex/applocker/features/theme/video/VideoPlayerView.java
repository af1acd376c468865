/*
 * A TextureView-based view that plays a muted, looping video from a path or an asset file
 * descriptor and scales it using the parent's scale type. Construction reads an optional scale
 * type attribute and registers the view as its own texture listener. Each setDataSource call frees
 * the previous player, builds a new MediaPlayer and prepares it asynchronously; onPrepared then
 * starts playback. The player and the texture can become ready in either order, so attachSurface
 * runs from both setDataSource and onSurfaceTextureAvailable, and whichever comes second connects
 * them. Reported video sizes feed the content size and transform, and detaching from the window
 * releases the player.
 */
package valvinex.applocker.features.theme.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import valvinex.applocker.R;

import java.io.IOException;

/**
 * Use interface {@code SurfaceTextureListener}, play video with mediaplayer
 */
public class VideoPlayerView extends ScalableTextureView implements TextureView.SurfaceTextureListener {
    /**
     * Used only by logTag; it is public and not final, so other code can change the log tag.
     */
    public String TAG = "SingleVideoPlayerView";

    /**
     * Null until setDataSource runs and again after release; each setDataSource replaces it, and
     * onPrepared starts this field rather than its callback argument.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Optional; it is called only for rendering-start info events and may be null.
     */
    public PlayBackListener playBackListener;

    /**
     * With null attributes no scale type is found, so the default stays, but the texture listener
     * is still registered.
     */
    public VideoPlayerView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    /**
     * In edit mode (layout preview) this returns before registering the listener, so previews have
     * no playback wiring.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
        // videoScaleType must name a ScaleType constant exactly. valueOf throws on
        // an unknown name; a missing one keeps the default scale type.
        String scaleType = attributes.getString(R.styleable.VideoPlayerView_videoScaleType);
        if (scaleType != null) {
            setScaleType(ScaleType.valueOf(scaleType));
        }
        attributes.recycle();

        // Listen to texture updates
        super.setSurfaceTextureListener(this);
    }

    /**
     * Does nothing unless a player and a texture both exist; a missing one is handled when the
     * other event later calls this again.
     */
    private void attachSurface() {
        // Get surface
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        // Set surface to media player
        if (mediaPlayer != null && surfaceTexture != null) {
            // Set player surface. The player keeps its own reference, so this one is released.
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player on detach, so a view attached again shows nothing until setDataSource
        // is called once more.
        release();
    }

    // The view always listens to its own texture; outside listeners are ignored
    @Override
    public final void setSurfaceTextureListener(SurfaceTextureListener listener) {
    }

    //==============================================================================================
    // ON SURFACE AVAILABLE
    //==============================================================================================
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        attachSurface();
    }

    //==============================================================================================
    // ON SURFACE SIZE CHANGED
    //==============================================================================================
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    //==============================================================================================
    // ON SURFACE DESTROYED
    //==============================================================================================
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The texture is released here, and returning false tells TextureView not to release it as
        // well.
        surfaceTexture.release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The null check lets this run repeatedly; after the first call the field is null and later
     * calls do nothing.
     */
    public void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * prepareAsync returns at once and playback begins in onPrepared. If setDataSource throws
     * IOException, the trace is printed and the field keeps the new unprepared player, which a
     * later release frees.
     */
    public void setDataSource(String path) {
        try {
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            VideoPlayerListener videoPlayerListener = new VideoPlayerListener();
            mediaPlayer.setOnPreparedListener(videoPlayerListener);
            mediaPlayer.setOnCompletionListener(videoPlayerListener);
            mediaPlayer.setOnErrorListener(videoPlayerListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoPlayerListener);
            mediaPlayer.setOnInfoListener(videoPlayerListener);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.prepareAsync();
            attachSurface();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays only the region given by the descriptor's start offset and length, which lets a file
     * packed with other data be read; otherwise it matches the path overload.
     */
    public void setDataSource(AssetFileDescriptor fd) {
        try {
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            VideoPlayerListener videoPlayerListener = new VideoPlayerListener();
            mediaPlayer.setOnPreparedListener(videoPlayerListener);
            mediaPlayer.setOnCompletionListener(videoPlayerListener);
            mediaPlayer.setOnErrorListener(videoPlayerListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoPlayerListener);
            mediaPlayer.setOnInfoListener(videoPlayerListener);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.prepareAsync();
            attachSurface();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPlayBackListener(PlayBackListener playBackListener) {
        this.playBackListener = playBackListener;
    }

    @Override
    public String toString() {
        // Gives the simple class name plus hashCode, for example VideoPlayerView@12345, instead of
        // field values.
        return VideoPlayerView.class.getSimpleName() + "@" + hashCode();
    }

    //==============================================================================================
    // SUBSCRIBER
    //==============================================================================================
    public class VideoPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false means the error is not handled here, so MediaPlayer goes on to call
            // onCompletion, which is empty.
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the rendering-start event reaches playBackListener; every event, including this
            // one, is still passed to logTag.
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                if (null != playBackListener) {
                    playBackListener.onInfo();
                }
            }
            logTag(what);
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts whatever player the field holds at callback time, not necessarily the mp
            // argument.
            mediaPlayer.start();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // A zero width or height is ignored so the content size never gets a zero dimension.
            // For example, 1280 by 720 stores those values and updateTransform recomputes scaling
            // for the current scale type.
            if (width == 0 || height == 0) {
                return;
            }
            setContentWidth(width);
            setContentHeight(height);

            updateTransform();
        }

        /**
         * Logs only the listed info codes by name; any other code is dropped without a log line.
         */
        private void logTag(int what) {
            if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
                Log.i(TAG, "onInfo, MEDIA_INFO_UNKNOWN");
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.i(TAG, "onInfo, MEDIA_INFO_VIDEO_RENDERING_START");
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                Log.i(TAG, "onInfo, MEDIA_INFO_VIDEO_TRACK_LAGGING");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                Log.i(TAG, "onInfo, MEDIA_INFO_BUFFERING_START");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                Log.i(TAG, "onInfo, MEDIA_INFO_BUFFERING_END");
            } else if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
                Log.i(TAG, "onInfo, MEDIA_INFO_BAD_INTERLEAVING");
            } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                Log.i(TAG, "onInfo, MEDIA_INFO_NOT_SEEKABLE");
            } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
                Log.i(TAG, "onInfo, MEDIA_INFO_METADATA_UPDATE");
            } else if (what == MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE) {
                Log.i(TAG, "onInfo, MEDIA_INFO_UNSUPPORTED_SUBTITLE");
            } else if (what == MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT) {
                Log.i(TAG, "onInfo, MEDIA_INFO_SUBTITLE_TIMED_OUT");
            }
        }
    }

    /**
     * Implemented by callers through setPlayBackListener; onInfo takes no arguments, so it only
     * signals that rendering started.
     */
    public interface PlayBackListener {
        void onInfo();
    }
}
