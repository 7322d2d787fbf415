// Stand-in for SmartShow's SmartDialog: a builder; the dialog is made on first show.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import androidx.appcompat.app.AppCompatDialog;

@SuppressWarnings("unchecked")
public abstract class SmartDialog<D> {
    private boolean cancelable = true;
    private boolean touchOutside = true;
    private AppCompatDialog dialog;

    protected abstract AppCompatDialog createDialog(Activity activity);

    public D cancelable(boolean cancelable) { this.cancelable = cancelable; return (D) this; }
    public D cancelableOnTouchOutside(boolean touchOutside) { this.touchOutside = touchOutside; return (D) this; }

    public void showInActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (dialog == null) dialog = createDialog(activity);
        dialog.setCanceledOnTouchOutside(touchOutside); // may turn cancelable on, so first
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() { if (dialog != null) dialog.dismiss(); }
}
