// Stand-in for SuperTextView's SuperButton: a plain button.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;

public class SuperButton extends androidx.appcompat.widget.AppCompatButton {
    public SuperButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
