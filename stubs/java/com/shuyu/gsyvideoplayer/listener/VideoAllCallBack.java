// Stand-in for GSYVideoPlayer's VideoAllCallBack: the player's playback callbacks, limited to the
// events the app listens to. objects holds the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
