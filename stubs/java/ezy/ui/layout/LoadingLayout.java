// Stand-in for LoadingLayout's LoadingLayout: a FrameLayout around its content child that shows
// either the content or one of three views built in code: loading, empty, or error with a retry
// text that calls the retry listener.
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.FrameLayout;

public class LoadingLayout extends FrameLayout {

    private final View loadingView;
    private final View emptyView;
    private final View errorView;
    private final TextView errorText;
    private final TextView retryText;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadingView = new ProgressBar(context);
        addStateView(loadingView);

        TextView empty = new TextView(context);
        empty.setText("暂无数据");
        emptyView = empty;
        addStateView(emptyView);

        LinearLayout error = new LinearLayout(context);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        errorText = new TextView(context);
        errorText.setText("加载失败");
        error.addView(errorText);
        retryText = new TextView(context);
        retryText.setText("点击重试");
        error.addView(retryText);
        errorView = error;
        addStateView(errorView);
    }

    private void addStateView(View view) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setRetryText(String text) {
        retryText.setText(text);
    }

    /** Called when the retry text of the error state is clicked. */
    public void setRetryListener(OnClickListener listener) {
        retryText.setOnClickListener(listener);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    // Shows stateView alone, or, when it is null, the content children alone.
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = child == loadingView || child == emptyView || child == errorView;
            boolean visible = stateView == null ? !isStateView : child == stateView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
