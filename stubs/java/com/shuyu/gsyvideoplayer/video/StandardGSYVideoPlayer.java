// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: MediaPlayer on a TextureView, few controls.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import java.io.File;
import java.util.Map;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;

public class StandardGSYVideoPlayer extends FrameLayout
        implements TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener {

    // From PLAYING on the media is prepared; preparing and errors are IDLE.
    private static final int IDLE = 0, PLAYING = 1, PAUSED = 2, COMPLETE = 3;

    private final ImageView backButton = new ImageView(getContext());
    private final ImageView fullscreenButton = new ImageView(getContext());
    private final SeekBar seekBar = new SeekBar(getContext());
    private final Runnable ticker = this::tick;

    private MediaPlayer player;
    private Surface surface;
    private int state = IDLE;
    private String url, title;
    private Map<String, String> headers;
    private long seekOnStart;
    private VideoAllCallBack callBack;
    private Activity fullscreen; // while in window fullscreen

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture); // child 0, below everything
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout bar = new LinearLayout(context);
        seekBar.setOnSeekBarChangeListener(this);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bar.addView(fullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * cacheWithPlay and cachePath are ignored, so nothing is cached, unlike the library, which
     * caches the stream while playing when cacheWithPlay is true.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> headers, String title) {
        this.url = url;
        this.headers = headers;
        this.title = title;
    }

    /** Prepares the URL from setUp and plays it once prepared. */
    public void startPlayLogic() {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> onMediaPrepared());
        player.setOnCompletionListener(mp -> onAutoCompletion());
        player.setOnErrorListener((mp, what, extra) -> {
            onMediaError();
            return true;
        });
        try {
            player.setDataSource(getContext(), Uri.parse(url), headers);
            if (surface != null) player.setSurface(surface);
            player.prepareAsync();
        } catch (Exception e) {
            onMediaError();
        }
    }

    private void onMediaPrepared() {
        if (seekOnStart > 0) player.seekTo((int) seekOnStart);
        seekOnStart = 0;
        player.start();
        setState(PLAYING);
        seekBar.setMax(getDuration());
        if (callBack != null) callBack.onPrepared(url, title, this);
    }

    protected void onAutoCompletion() {
        setState(COMPLETE);
        seekBar.setProgress(seekBar.getMax());
        if (callBack != null) callBack.onAutoComplete(url, title, this);
    }

    private void onMediaError() {
        setState(IDLE);
        if (callBack != null) callBack.onPlayError(url, title, this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (state >= PLAYING) player.seekTo(bar.getProgress());
    }

    @Override public void onStartTrackingTouch(SeekBar bar) {}
    @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}
    @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {}

    public void onVideoPause() {
        if (state != PLAYING) return;
        player.pause();
        setState(PAUSED);
    }

    public void onVideoResume() {
        if (state != PAUSED) return;
        player.start();
        setState(PLAYING);
    }

    public void release() {
        if (player != null) player.release();
        player = null;
        setState(IDLE);
        seekBar.setProgress(0);
    }

    // While playing, the seek bar follows the position.
    private void setState(int state) {
        this.state = state;
        removeCallbacks(ticker);
        if (state == PLAYING) post(ticker);
    }

    private void tick() {
        if (!seekBar.isPressed()) seekBar.setProgress(getCurrentPositionWhenPlaying());
        postDelayed(ticker, 500);
    }

    public int getDuration() { return state >= PLAYING ? player.getDuration() : 0; }
    public int getCurrentPositionWhenPlaying() { return state >= PLAYING ? player.getCurrentPosition() : 0; }
    public boolean isInPlayingState() { return state == PLAYING; }
    public void setSeekOnStart(long ms) { seekOnStart = ms; }
    public void setVideoAllCallBack(VideoAllCallBack callBack) { this.callBack = callBack; }
    public ImageView getBackButton() { return backButton; }
    public ImageView getFullscreenButton() { return fullscreenButton; }

    /** Only hides the status bar; the caller turns the screen. */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        fullscreen = (Activity) context;
        if (statusBar) fullscreen.getWindow().addFlags(FLAG_FULLSCREEN);
    }

    /** Calls onQuitFullscreen; false if not fullscreen. */
    public boolean quitWindowFullscreen() {
        if (fullscreen == null) return false;
        fullscreen.getWindow().clearFlags(FLAG_FULLSCREEN);
        fullscreen = null;
        if (callBack != null) callBack.onQuitFullscreen(url, title, this);
        return true;
    }

    public void onConfigurationChanged(Activity activity, Configuration config, OrientationUtils utils,
            boolean actionBar, boolean statusBar) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) startWindowFullscreen(activity, actionBar, statusBar);
        else quitWindowFullscreen();
    }

    // Options of features this stand-in lacks.
    public void setShowPauseCover(boolean b) {}
    public void setIsTouchWiget(boolean b) {}
    public void setRotateViewAuto(boolean b) {}
    public void setLockLand(boolean b) {}
    public void setShowFullAnimation(boolean b) {}
    public void setNeedShowWifiTip(boolean b) {}
    public void setNeedLockFull(boolean b) {}
}
