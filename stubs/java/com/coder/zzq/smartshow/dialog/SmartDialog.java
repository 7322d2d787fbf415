// Stand-in for SmartShow's SmartDialog: a builder around an androidx AppCompatDialog that a
// subclass creates on first show. D is the subclass, so builder calls keep its type.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDialog;

public abstract class SmartDialog<D> {

    private boolean cancelable = true;
    private boolean cancelableOnTouchOutside = true;
    private AppCompatDialog dialog;

    /** Whether the back key closes the dialog. */
    public D cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /** Whether a touch outside the dialog closes it. */
    public D cancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        return self();
    }

    /** Shows the dialog over activity, creating it on the first call; does nothing if the activity is going away. */
    public void showInActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            dialog = createDialog(activity);
        }
        // setCanceledOnTouchOutside(true) also turns cancelable on, so it goes first.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Builds the dialog with its views. */
    protected abstract AppCompatDialog createDialog(Activity activity);

    @SuppressWarnings("unchecked")
    private D self() {
        return (D) this;
    }
}
