// Stand-in for LoadingLayout: shows the content, an empty text or an error with retry.
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

public class LoadingLayout extends FrameLayout {
    private final TextView empty = text("暂无数据"), errorText = text("加载失败"), retryText = text("点击重试");
    private final LinearLayout error = new LinearLayout(getContext());

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Texts stay fixed because the stub reads none of the library's own XML attributes, which
        // there set the empty, error and retry views.
        error.setOrientation(LinearLayout.VERTICAL);
        error.addView(errorText);
        error.addView(retryText);
        for (View v : new View[] {error, empty}) {
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private TextView text(String s) {
        TextView view = new TextView(getContext());
        view.setText(s);
        return view;
    }

    public void setErrorText(String text) { errorText.setText(text); }
    public void setRetryText(String text) { retryText.setText(text); }
    public void setRetryListener(OnClickListener listener) { retryText.setOnClickListener(listener); }
    public void showEmpty() { show(empty); }
    public void showError() { show(error); }
    public void showContent() { show(null); }

    // Shows state alone, or with null the content alone.
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = state == null ? child != empty && child != error : child == state;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
