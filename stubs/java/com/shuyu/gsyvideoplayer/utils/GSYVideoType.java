// Stand-in for GSYVideoPlayer's GSYVideoType: ignored (always a TextureView).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;

    public static void setRenderType(int type) {}
}
