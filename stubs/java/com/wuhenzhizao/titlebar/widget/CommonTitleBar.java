// Stand-in for CommonTitleBar: a back button (ACTION_LEFT_BUTTON) and a centre text.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.*;

public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_BUTTON = 2;

    private final TextView centerTextView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are ignored and a back image button is always built, whereas the library sets
        // its bar up from XML attributes.
        ImageButton left = new ImageButton(context);
        left.setImageResource(android.R.drawable.ic_menu_revert);
        left.setBackground(null);
        left.setOnClickListener(v -> {
            if (listener != null) listener.onClicked(v, ACTION_LEFT_BUTTON, null);
        });
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        centerTextView = new TextView(context);
        centerTextView.setTextSize(17);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(centerTextView, params);
    }

    public TextView getCenterTextView() { return centerTextView; }
    public void setListener(OnTitleBarListener listener) { this.listener = listener; }

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }
}
