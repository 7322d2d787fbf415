// Stand-in for GSYVideoPlayer's PlayerFactory: ignored (always MediaPlayer).
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    public static void setPlayManager(Class<?> playManager) {}
}
