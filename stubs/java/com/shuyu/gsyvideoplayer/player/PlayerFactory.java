// Stand-in for GSYVideoPlayer's PlayerFactory: the engine choice is accepted and ignored, since
// the stand-in player always plays on android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private PlayerFactory() {
    }

    /** Accepts the engine class (e.g. Exo2PlayerManager); there is only one engine here. */
    public static void setPlayManager(Class<?> playManager) {
    }
}
