// Stand-in for GSYVideoPlayer's GSYVideoType: the render type is accepted and ignored, since the
// stand-in player always renders into a TextureView.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    private GSYVideoType() {
    }

    /** Accepts the render type (0 = TextureView, the only one here). */
    public static void setRenderType(int type) {
    }
}
