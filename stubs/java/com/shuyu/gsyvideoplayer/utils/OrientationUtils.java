// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity; no sensor.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) { this.activity = activity; }

    /**
     * Always asks for landscape; the library's resolveByClick toggles between landscape and
     * portrait.
     */
    public void resolveByClick() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void backToProtVideo() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // No sensor here.
    public void setEnable(boolean enable) {}
    public void setRotateWithSystem(boolean rotateWithSystem) {}
    public void releaseListener() {}
}
