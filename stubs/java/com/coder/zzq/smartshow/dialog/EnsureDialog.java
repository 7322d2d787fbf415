// Stand-in for SmartShow's EnsureDialog: an AlertDialog with cancel and confirm.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import androidx.appcompat.app.*;

public class EnsureDialog extends SmartDialog<EnsureDialog> {
    private CharSequence title, message, cancelText, confirmText;
    private DialogBtnClickListener<? super EnsureDialog> onCancel, onConfirm;

    public EnsureDialog title(CharSequence title) { this.title = title; return this; }
    public EnsureDialog message(CharSequence message) { this.message = message; return this; }

    public EnsureDialog cancelBtn(String text, DialogBtnClickListener<? super EnsureDialog> listener) {
        cancelText = text;
        onCancel = listener;
        return this;
    }

    public EnsureDialog confirmBtn(String text, DialogBtnClickListener<? super EnsureDialog> listener) {
        confirmText = text;
        onConfirm = listener;
        return this;
    }

    @Override
    protected AppCompatDialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(cancelText, (d, which) -> click(onCancel, which))
                .setPositiveButton(confirmText, (d, which) -> click(onConfirm, which))
                .create();
    }

    private void click(DialogBtnClickListener<? super EnsureDialog> listener, int which) {
        if (listener != null) listener.onBtnClick(this, which, null);
    }
}
