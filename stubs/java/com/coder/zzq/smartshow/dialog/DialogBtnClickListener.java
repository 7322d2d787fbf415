// Stand-in for SmartShow's DialogBtnClickListener; which is DialogInterface.BUTTON_*.
package com.coder.zzq.smartshow.dialog;

public interface DialogBtnClickListener<D> {
    void onBtnClick(D smartDialog, int which, Object data);
}
