// Stand-in for SmartShow's NormalDialog: shows the subclass's layout.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.view.*;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatDialog;

public abstract class NormalDialog<D> extends SmartDialog<D> {
    protected abstract int provideContentLayout();

    protected void initView(AppCompatDialog dialog, View contentView) {}

    @Override
    protected AppCompatDialog createDialog(Activity activity) {
        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // A throwaway parent keeps the layout's own size.
        View view = LayoutInflater.from(activity).inflate(provideContentLayout(), new FrameLayout(activity), false);
        dialog.setContentView(view);
        initView(dialog, view);
        return dialog;
    }
}
