/*
 * Shows the first-launch agreement and reports the answer over LiveEventBus under
 * protocol_refresh. Only agreeing writes the "Policy" flag in SPUtils. Both buttons post a Boolean
 * and then close the dialog.
 */
package com.app.yitong.ui.dialog

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.allen.library.SuperButton
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.blankj.utilcode.util.SPUtils
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The user agreement and privacy policy on first launch. Agree stores "Policy" and posts
 * "protocol_refresh" true; disagree posts false.
 */
class ProtocolDialog : NormalDialog<ProtocolDialog>() {

    /**
     * With a null content view no button gets a listener.
     */
    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)

        contentView?.findViewById<SuperButton>(R.id.sbAgree)?.setOnClickListener {
            // The flag is written before posting, so a listener that checks "Policy" already sees
            // true.
            SPUtils.getInstance().put("Policy", true)
            LiveEventBus.get(Constants.protocol_refresh, Boolean::class.java).post(true)
            dismiss()
        }
        contentView?.findViewById<SuperButton>(R.id.sbDisagree)?.setOnClickListener {
            // Disagreeing leaves "Policy" unwritten, so the agreement is still pending on later
            // launches.
            LiveEventBus.get(Constants.protocol_refresh, Boolean::class.java).post(false)
            dismiss()
        }
    }

    override fun provideContentLayout(): Int = R.layout.dialog_protocol
}
