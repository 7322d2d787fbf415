// Stand-in for GSYVideoPlayer's GSYSampleADVideoPlayer, with GSYADVideoModel.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

public class GSYSampleADVideoPlayer extends StandardGSYVideoPlayer {
    public GSYSampleADVideoPlayer(Context context, AttributeSet attrs) { super(context, attrs); }

    // Ads play like videos here.
    public static class GSYADVideoModel {
        public static final int TYPE_NORMAL = 0, TYPE_AD = 1;
        public final String url, name;

        /**
         * The type argument is dropped; the library's model keeps it.
         */
        public GSYADVideoModel(String url, String name, int type) {
            this.url = url;
            this.name = name;
        }
    }
}
