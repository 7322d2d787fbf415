/*
 * Shows a new version's name and notes with two choices. Ignore writes a true flag in MMKV keyed
 * by the version number. Update downloads the APK with FileDownloader, tracks the bytes in a
 * progress bar, and hands the finished file to the system installer. Download errors re-enable the
 * button so the user can retry.
 */
package com.app.yitong.ui.dialog

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.allen.library.SuperButton
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.UpdateBean
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.mmkv.MMKV

/**
 * A new version and its notes. Update downloads the APK into Constants.downLoadPath and installs
 * it; ignore keeps MMKV true under the version number, so MainActivity asks no more for it.
 */
class UpdateDialog(val bean: UpdateBean) : NormalDialog<UpdateDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)
        // Without a content view nothing is filled and no button works.
        val view = contentView ?: return
        // A null versionName leaves only the prefix text.
        view.findViewById<TextView>(R.id.tvVersion).text = "发现新版本 " + bean.versionName.orEmpty()
        view.findViewById<TextView>(R.id.tvContent).text = bean.content
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val sbUpdate = view.findViewById<SuperButton>(R.id.sbUpdate)

        view.findViewById<SuperButton>(R.id.sbIgnore).setOnClickListener {
            // The key is the number as text: version 12 is stored under "12".
            MMKV.defaultMMKV().encode(bean.versionNumber.toString(), true)
            dismiss()
        }
        sbUpdate.setOnClickListener {
            // Disabled so a second tap cannot start another download while one runs. Only the
            // error callback enables it again.
            sbUpdate.isEnabled = false
            progressBar.visibility = View.VISIBLE
            // Makes the folder first so the download has somewhere to write.
            FileUtils.createOrExistsDir(Constants.downLoadPath)
            // For version 12 the file is downLoadPath/yitong_12.apk.
            FileDownloader.getImpl().create(bean.downloadUrl)
                .setPath("${Constants.downLoadPath}/yitong_${bean.versionNumber}.apk")
                .setListener(object : FileDownloadSampleListener() {
                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        // max is set on every callback because the total is known only once the
                        // download reports it.
                        progressBar.max = totalBytes
                        progressBar.progress = soFarBytes
                    }

                    // The dialog closes before the installer opens.
                    override fun completed(task: BaseDownloadTask) {
                        dismiss()
                        AppUtils.installApp(task.targetFilePath)
                    }

                    // The dialog stays open with the progress shown, and the button works again.
                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        Toast.makeText(view.context, "下载出错，请稍后重试", Toast.LENGTH_SHORT).show()
                        sbUpdate.isEnabled = true
                    }
                })
                .start()
        }
    }

    override fun provideContentLayout(): Int = R.layout.dialog_update
}
