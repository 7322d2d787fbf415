// Stand-in for SmartShow's NormalDialog: a SmartDialog whose content is the subclass's layout,
// handed to initView once inflated.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

public abstract class NormalDialog<D> extends SmartDialog<D> {

    /** The layout resource of the dialog's content. */
    protected abstract int provideContentLayout();

    /** Called once, after the content layout is inflated into the dialog. */
    protected void initView(AppCompatDialog dialog, View contentView) {
    }

    @Override
    protected AppCompatDialog createDialog(Activity activity) {
        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated against a throwaway parent so the layout's own size attributes are kept.
        View contentView = LayoutInflater.from(activity)
                .inflate(provideContentLayout(), new FrameLayout(activity), false);
        dialog.setContentView(contentView);
        initView(dialog, contentView);
        return dialog;
    }
}
