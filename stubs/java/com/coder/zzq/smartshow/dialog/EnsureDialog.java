// Stand-in for SmartShow's EnsureDialog: a title, a message and a cancel and a confirm button,
// built in code. Clicking a button calls its listener; the listener decides whether to dismiss.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public class EnsureDialog extends SmartDialog<EnsureDialog> {

    private CharSequence title;
    private CharSequence message;
    private String cancelText;
    private DialogBtnClickListener<? super EnsureDialog> cancelListener;
    private String confirmText;
    private DialogBtnClickListener<? super EnsureDialog> confirmListener;

    public EnsureDialog title(CharSequence title) {
        this.title = title;
        return this;
    }

    public EnsureDialog message(CharSequence message) {
        this.message = message;
        return this;
    }

    public EnsureDialog cancelBtn(String text, DialogBtnClickListener<? super EnsureDialog> listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public EnsureDialog confirmBtn(String text, DialogBtnClickListener<? super EnsureDialog> listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    @Override
    protected AppCompatDialog createDialog(Activity activity) {
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        root.addView(titleView);

        TextView messageView = new TextView(activity);
        messageView.setTextSize(15);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        messageView.setText(message);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(activity, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE));
        buttons.addView(button(activity, confirmText, confirmListener, DialogInterface.BUTTON_POSITIVE));
        root.addView(buttons);

        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    private View button(Activity activity, String text, DialogBtnClickListener<? super EnsureDialog> listener, int which) {
        Button button = new Button(activity);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBtnClick(this, which, null);
            }
        });
        return button;
    }
}
