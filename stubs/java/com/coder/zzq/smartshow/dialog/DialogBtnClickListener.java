// Stand-in for SmartShow's DialogBtnClickListener: called when a dialog button is clicked, with
// the dialog, which button (DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE) and no data.
package com.coder.zzq.smartshow.dialog;

public interface DialogBtnClickListener<D> {

    void onBtnClick(D smartDialog, int which, Object data);
}
