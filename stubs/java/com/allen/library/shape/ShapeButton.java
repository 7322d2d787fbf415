// Stand-in for SuperTextView's ShapeButton: a plain button.
package com.allen.library.shape;

import android.content.Context;
import android.util.AttributeSet;

public class ShapeButton extends androidx.appcompat.widget.AppCompatButton {
    public ShapeButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
