// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a FrameLayout that plays one URL on
// android.media.MediaPlayer into a TextureView, with a top bar (back button, title), a centre
// play button, a bottom bar (seek bar, fullscreen button) and "window fullscreen" done by moving
// the player into the activity's content view.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_ERROR = 5;

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!trackingSeekBar) {
                seekBar.setProgress(getCurrentPositionWhenPlaying());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private ImageView startButton;
    private ImageView backButton;
    private TextView titleView;
    private SeekBar seekBar;
    private ImageView fullscreenButton;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean trackingSeekBar;

    private String url;
    private Map<String, String> headers;
    private String title;
    private long seekOnStart;
    private VideoAllCallBack callBack;

    // Where the player sat before startWindowFullscreen moved it; normalParent is null when the
    // player is not fullscreen.
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private Activity fullscreenActivity;
    private boolean hidActionBar;
    private boolean hidStatusBar;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // Builds the views in code. The TextureView stays child 0, so subclasses can put covers just
    // above the picture and below the controls.
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        textureView.setOnClickListener(v -> togglePlay());
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> togglePlay());
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        topBar.addView(backButton);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        topBar.addView(titleView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                trackingSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                trackingSeekBar = false;
                StandardGSYVideoPlayer.this.onStopTrackingTouch(bar);
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bottomBar.addView(fullscreenButton);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Remembers what to play; startPlayLogic plays it. Caching is not supported, so cacheWithPlay
     * and cachePath are ignored. headers go out with the media request.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> headers, String title) {
        this.url = url;
        this.headers = headers;
        this.title = title;
        titleView.setText(title);
    }

    /** Drops any current playback and prepares the URL from setUp; playing starts once prepared. */
    public void startPlayLogic() {
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer) {
                onMediaPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                onAutoCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                onMediaError();
            }
            return true;
        });
        setState(STATE_PREPARING);
        try {
            player.setDataSource(getContext(), Uri.parse(url), headers);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // A null or unreadable URL, or a refused data source.
            onMediaError();
        }
    }

    private void onMediaPrepared() {
        if (seekOnStart > 0) {
            mediaPlayer.seekTo((int) seekOnStart);
            seekOnStart = 0;
        }
        mediaPlayer.start();
        setState(STATE_PLAYING);
        seekBar.setMax(getDuration());
        if (callBack != null) {
            callBack.onPrepared(url, title, this);
        }
    }

    /** Called when the media plays to its end; subclasses may add to it. */
    protected void onAutoCompletion() {
        setState(STATE_COMPLETE);
        seekBar.setProgress(seekBar.getMax());
        if (callBack != null) {
            callBack.onAutoComplete(url, title, this);
        }
    }

    private void onMediaError() {
        setState(STATE_ERROR);
        if (callBack != null) {
            callBack.onPlayError(url, title, this);
        }
    }

    /** Called when a drag of the seek bar ends: seeks to where it was let go. */
    protected void onStopTrackingTouch(SeekBar seekBar) {
        if (isPrepared()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void onVideoResume() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void release() {
        releasePlayer();
        seekBar.setProgress(0);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setState(STATE_IDLE);
    }

    // The centre button and a tap on the picture: pause, resume, or (re)start.
    private void togglePlay() {
        if (state == STATE_PLAYING) {
            onVideoPause();
        } else if (state == STATE_PAUSED) {
            onVideoResume();
        } else if (state != STATE_PREPARING) {
            startPlayLogic();
        }
    }

    private void setState(int newState) {
        state = newState;
        startButton.setVisibility(state == STATE_PLAYING || state == STATE_PREPARING ? GONE : VISIBLE);
        handler.removeCallbacks(progressUpdater);
        if (state == STATE_PLAYING) {
            handler.post(progressUpdater);
        }
    }

    private boolean isPrepared() {
        return mediaPlayer != null
                && (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETE);
    }

    /** Duration in milliseconds, or 0 before the media is prepared. */
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    /** Position in milliseconds, or 0 before the media is prepared. */
    public int getCurrentPositionWhenPlaying() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** True only while the media is actually playing (not paused, ended or failed). */
    public boolean isInPlayingState() {
        return state == STATE_PLAYING;
    }

    /** Position in milliseconds to start the next prepared media at; used once. */
    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Moves the player into the activity's content view at full size, optionally hiding the
     * action bar and the status bar, until quitWindowFullscreen puts it back.
     */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (normalParent != null || !(context instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        Activity activity = (Activity) context;
        ViewGroup content = activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenActivity = activity;

        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        hidActionBar = actionBar && bar != null && bar.isShowing();
        if (hidActionBar) {
            bar.hide();
        }
        int windowFlags = activity.getWindow().getAttributes().flags;
        hidStatusBar = statusBar && (windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        if (hidStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Puts a fullscreen player back where it was and calls onQuitFullscreen. Returns false when
     * the player was not fullscreen.
     */
    public boolean quitWindowFullscreen() {
        if (normalParent == null) {
            return false;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        normalParams = null;

        if (hidActionBar) {
            ((AppCompatActivity) fullscreenActivity).getSupportActionBar().show();
        }
        if (hidStatusBar) {
            fullscreenActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fullscreenActivity = null;

        if (callBack != null) {
            callBack.onQuitFullscreen(url, title, this);
        }
        return true;
    }

    /** Follows a rotation: landscape goes window fullscreen, portrait comes back from it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitWindowFullscreen();
        }
    }

    // Options of the library's player whose features (pause cover, touch gestures, automatic
    // rotation, landscape lock, fullscreen animation, Wi-Fi tip, lock button) this stand-in does
    // not have; they are accepted and have no effect.

    public void setShowPauseCover(boolean showPauseCover) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }
}
