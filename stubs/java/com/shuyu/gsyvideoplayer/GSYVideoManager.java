// Stand-in for GSYVideoPlayer's GSYVideoManager: only backFromWindowFull.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.*;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    /** False if no player of the activity was in window fullscreen. */
    public static boolean backFromWindowFull(Context context) {
        return context instanceof Activity && quit(((Activity) context).findViewById(android.R.id.content));
    }

    private static boolean quit(View view) {
        if (view instanceof StandardGSYVideoPlayer) return ((StandardGSYVideoPlayer) view).quitWindowFullscreen();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (quit(group.getChildAt(i))) return true;
        }
        return false;
    }
}
