// Stand-in for GSYVideoPlayer's GSYSampleADVideoPlayer: the player (see StandardGSYVideoPlayer)
// plus the GSYADVideoModel that describes one clip, a title ad or the normal video.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

public class GSYSampleADVideoPlayer extends StandardGSYVideoPlayer {

    public GSYSampleADVideoPlayer(Context context) {
        super(context);
    }

    public GSYSampleADVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One clip to play. The type (TYPE_NORMAL or TYPE_AD) is accepted; both play the same way here. */
    public static class GSYADVideoModel {

        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_AD = 1;

        private final String url;
        private final String name;

        public GSYADVideoModel(String url, String name, int type) {
            this.url = url;
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
