// Stand-in for GSYVideoPlayer's GSYVideoManager: only backFromWindowFull, which brings a player
// that startWindowFullscreen moved into the activity's content view back to its place.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private GSYVideoManager() {
    }

    /** Returns true when a player was fullscreen in this activity and has left fullscreen. */
    public static boolean backFromWindowFull(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof StandardGSYVideoPlayer && ((StandardGSYVideoPlayer) child).quitWindowFullscreen()) {
                return true;
            }
        }
        return false;
    }
}
