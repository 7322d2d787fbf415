// Stand-in for PhotoView: a plain image view, no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends androidx.appcompat.widget.AppCompatImageView {
    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }
}
