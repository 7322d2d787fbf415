// Stand-in for GSYVideoPlayer's VideoAllCallBack; objects are the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    default void onPrepared(String url, Object... objects) {}
    default void onAutoComplete(String url, Object... objects) {}
    default void onQuitFullscreen(String url, Object... objects) {}
    default void onPlayError(String url, Object... objects) {}
}
