/*
 * Shows the given text in a two-button dialog built from dialog_learn_update; cancel only closes
 * it, while confirm posts true on the Constants.update_video channel and then closes it. Each view
 * lookup and listener uses ?., so a view missing from the layout is skipped.
 */
package com.app.yitong.ui.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.allen.library.SuperButton
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.jeremyliao.liveeventbus.LiveEventBus

class LearnUpdateDialog(val content: String) : NormalDialog<LearnUpdateDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)

        val sbCancel = contentView?.findViewById<SuperButton>(R.id.sbCancel)
        val sbConfirm = contentView?.findViewById<SuperButton>(R.id.sbConfirm)
        val tvContent = contentView?.findViewById<TextView>(R.id.tvContent)

        tvContent?.text = content

        sbCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        sbConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The event is posted before dismiss(), so LiveEventBus subscribers to
                // update_video get it even though the dialog closes right after.
                LiveEventBus.get(Constants.update_video, Boolean::class.java).post(true)
                dismiss()
            }
        })
    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_learn_update
    }
}
