/*
 * Shows one learning file passed in through intent extras and lets the user download it, pause it,
 * and open it afterwards. On start, initView derives the displayed file name from the name and
 * type extras, and builds the local path from that name. It asks FileDownloader for that path's
 * current status to choose the first label of the action button. The button's text then acts as
 * the page state. A click either opens the finished file, shows the image, or requests storage
 * permission and starts downLoad. The download listener writes its progress, pause, finish and
 * error results back into the same views.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.allen.library.shape.ShapeButton
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ext.getApiDomain
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.FileOpenUtils
import com.app.yitong.util.FileSizeUtils
import com.app.yitong.vm.LearnDownLoadViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.math.BigDecimal

/**
 * Shows one file download, keyed by the file URL and the path built from tvName.
 */
class LearnDownLoadActivity : BaseVMActivity<LearnDownLoadViewModel>(){

    override fun initVM(): LearnDownLoadViewModel {
        return getViewModel<LearnDownLoadViewModel>()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_learn_down_load
    }

    override fun initData() {

    }

    /**
     * Lazily read from the extras written by startActivity, so the key strings must match that
     * method. Each value is null when the extra is missing.
     */
    private val mFileName by lazy { intent.extras?.getString("FileName") }
    private val mFileType by lazy { intent.extras?.getString("FileType") }
    private val mFileUrl by lazy { intent.extras?.getString("FileUrl") }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView.text = mFileName
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { view, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        // Uppercasing makes the match case-insensitive: "pdf" and "Pdf" both pick the PDF branch.
        // A null type falls to else, where the template prints "name.null".
        when (mFileType?.uppercase()) {
            "WORD" -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.docx)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.docx"
            }
            "PDF" -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.pdf)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.pdf"
            }
            "PPT" -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.ppt)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.pptx"
            }
            "EXCEL" -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.xisx)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.xlsx"
            }
            "ZIP" -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.zip)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.zip"
            }
            "MP4" -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.zip)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.mp4"
            }
            else -> {
                findViewById<ImageView>(R.id.ivFileType).setImageResource(R.mipmap.zip)
                findViewById<TextView>(R.id.tvName).text = "${mFileName}.${mFileType}"
            }
        }

        // The tvName text set above is the one source of the file name. The same path expression
        // is rebuilt in the paused branch, the click handler, downLoad and completed, so all of
        // them must stay in step.
        val filePath = "${Constants.downLoadPath}/${findViewById<TextView>(R.id.tvName).text}"
        // A path that resolves outside the download directory is never queried. It gets
        // INVALID_STATUS and so lands in the plain "download" branch below.
        val status = if (isInDownLoadDir(filePath)) {
            FileDownloader.getImpl().getStatus(mFileUrl, filePath)
        } else {
            FileDownloadStatus.INVALID_STATUS
        }
        when (status) {
            FileDownloadStatus.completed -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                when (mFileType?.uppercase()) {
                    "JPG", "JPEG", "PNG", "WEBP" -> {
                        findViewById<TextView>(R.id.tvStatus).text = "已下载完成，已经保存在您的相册"
                        findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
                        findViewById<ShapeButton>(R.id.sbDownLoad).text = "查看图片"
                    }
                    else -> {
                        findViewById<TextView>(R.id.tvStatus).text = "已下载完成，文件保存在：/sdcard/YiTongApp/download"
                        findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
                        findViewById<ShapeButton>(R.id.sbDownLoad).text = "用其他应用打开"
                    }
                }
            }
            FileDownloadStatus.paused -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                // This task is built only to obtain its id from the same URL and path. The id is
                // then used to read the stored byte counts of the paused download.
                val fileImpl = FileDownloader.getImpl().create(mFileUrl)
                    .setPath("${Constants.downLoadPath}/${findViewById<TextView>(R.id.tvName).text}")
                val id: Int = fileImpl.getId()
                val soFar = FileDownloader.getImpl().getSoFar(id)
                // Remaining equals total minus so far. For example, a total of 10 MB with 4 MB
                // done shows 4 MB downloaded and 6 MB left.
                val remainText = FileSizeUtils.getNetFileSizeDescription(FileDownloader.getImpl().getTotal(id) - soFar)
                val soFarText = FileSizeUtils.getNetFileSizeDescription(soFar)
                findViewById<TextView>(R.id.tvStatus).text = "已下载${soFarText}，剩余${remainText}"
                findViewById<ShapeButton>(R.id.sbDownLoad).text = "下载暂停"
            }
            else -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.INVISIBLE
                findViewById<ShapeButton>(R.id.sbDownLoad).text = "下载"
            }
        }

        // The branch is chosen by comparing the button's current label, so any change to those
        // label strings must be made here and at every place that sets them. Any other label, such
        // as "下载" or "下载暂停", starts or resumes the download.
        findViewById<ShapeButton>(R.id.sbDownLoad).setOnClickListener {
            if("用其他应用打开" == findViewById<ShapeButton>(R.id.sbDownLoad).text) {
                FileOpenUtils.openFile(this, FileUtils.getFileByPath("${Constants.downLoadPath}/${findViewById<TextView>(R.id.tvName).text}"))
            } else if("查看图片" == findViewById<ShapeButton>(R.id.sbDownLoad).text) {
                PhotoLookActivity.startActivity(this, mFileUrl)
            } else {
                // The progress row is shown and the button hidden before the permission result
                // arrives. downLoad, completed or error later restore the button.
                findViewById<LinearLayout>(R.id.llProgress).visibility = View.VISIBLE
                findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.GONE
                authPermission()
            }
        }

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            findViewById<LinearLayout>(R.id.llProgress).visibility = View.INVISIBLE
            findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
            // pauseAll pauses every task of the shared FileDownloader instance, not only this
            // file. The paused callback in downLoad then writes the so-far and remaining text.
            FileDownloader.getImpl().pauseAll()
        }
    }

    override fun startObserve() {

    }

    /**
     * Asks for external storage write access before any file is written. On grant, the app root
     * folder is created before the download folder inside it, and then downLoad runs.
     */
    private fun authPermission() {
        XXPermissions.with(this)
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    FileUtils.createOrExistsDir(Constants.appRootPath)
                    FileUtils.createOrExistsDir(Constants.downLoadPath)
                    downLoad()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    // Only a permanent denial gets a response. The dialog's confirm button opens
                    // the permission settings page for the denied permissions, while an ordinary
                    // denial does nothing here.
                    if (doNotAskAgain) {
                        val dialog = EnsureDialog()
                        dialog.title("授权提醒").message("为了下载文件，请给予APP相应权限").cancelBtn("拒绝",
                            DialogBtnClickListener { _, _, _ -> dialog.dismiss() })
                            .confirmBtn("去授权", DialogBtnClickListener { _, _, _ ->
                                dialog.dismiss()
                                XXPermissions.startPermissionActivity(
                                    this@LearnDownLoadActivity, permissions
                                )
                            })
                            .showInActivity(this@LearnDownLoadActivity)
                    }
                }
            })
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved before the prefix test. Adding
     * the separator means a sibling folder whose name only starts with the download folder's name
     * does not match. Any failure while resolving the path counts as outside.
     */
    private fun isInDownLoadDir(path: String): Boolean {
        return try {
            val baseDir = File(Constants.downLoadPath).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(baseDir.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Starts or resumes the task for mFileUrl at the path built from tvName. It refuses, and
     * resets the views to the plain download state, when that path is outside the download
     * directory.
     */
    internal fun downLoad() {
        val downloadUrl = mFileUrl
        val filePath = "${Constants.downLoadPath}/${findViewById<TextView>(R.id.tvName).text}"
        if (!isInDownLoadDir(filePath)) {
            showToast("下载出错，请稍后重试")
            findViewById<LinearLayout>(R.id.llProgress).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvStatus).visibility = View.INVISIBLE
            findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
            findViewById<ShapeButton>(R.id.sbDownLoad).text = "下载"
            return
        }
        // The Referer header carries the value of getApiDomain. setCallbackProgressTimes caps the
        // number of progress callbacks over the whole download at 500.
        FileDownloader.getImpl().create(downloadUrl)
            .addHeader("Referer", getApiDomain())
            .setPath(filePath)
            .setCallbackProgressTimes(500)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // The ratio is rounded half-up to two decimals and then scaled to 0–100. For
                    // example, 1536 of 4096 bytes gives 0.375, which becomes 0.38 and then 38.
                    val downloadArg = soFarBytes.toDouble() / totalBytes.toDouble()
                    val bigDecimal = BigDecimal(downloadArg).setScale(2, BigDecimal.ROUND_HALF_UP)
                    val doubleValue = bigDecimal.toDouble()
                    findViewById<ProgressBar>(R.id.progressBar).max = 100
                    findViewById<ProgressBar>(R.id.progressBar).progress = Math.round(doubleValue*100).toInt()
                }

                // Non-image types return early from the else branch, so only JPG, JPEG, PNG and
                // WEBP reach the gallery update below.
                override fun completed(task: BaseDownloadTask?) {
                    findViewById<LinearLayout>(R.id.llProgress).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                    when (mFileType?.uppercase()) {
                        "JPG", "JPEG", "PNG", "WEBP" -> {
                            findViewById<TextView>(R.id.tvStatus).text = "已下载完成，已经保存在您的相册"
                            findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
                            findViewById<ShapeButton>(R.id.sbDownLoad).text = "查看图片"
                        }
                        else -> {
                            findViewById<TextView>(R.id.tvStatus).text = "已下载完成，文件保存在：/sdcard/YiTongApp/download"
                            findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
                            findViewById<ShapeButton>(R.id.sbDownLoad).text = "用其他应用打开"
                            return
                        }
                    }
                    // 更新系统相册
                    try {
                        val file = File("${Constants.downLoadPath}/${findViewById<TextView>(R.id.tvName).text}")
                        // Adds the downloaded image to the system image store under mFileName. A
                        // scanner broadcast for the file's URI follows; any exception in either
                        // step is only printed.
                        MediaStore.Images.Media.insertImage(
                            contentResolver,
                            "${Constants.downLoadPath}/${findViewById<TextView>(R.id.tvName).text}",
                            mFileName.toString(),
                            null)
                        val uri = Uri.fromFile(file)
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = uri
                        sendBroadcast(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Byte counts arrive as Int and are widened to Long for the size formatter. The
                // label "下载暂停" later routes a click back into authPermission and downLoad.
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                    val soFarText = FileSizeUtils.getNetFileSizeDescription(soFarBytes.toLong())
                    val remainText = FileSizeUtils.getNetFileSizeDescription((totalBytes - soFarBytes).toLong())
                    findViewById<TextView>(R.id.tvStatus).text = "已下载${soFarText}，剩余${remainText}"
                    findViewById<ShapeButton>(R.id.sbDownLoad).text = "下载暂停"
                }

                // Restores the same view state as the refused-path case at the top of downLoad, so
                // the user can retry from the download button.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    showToast("下载出错，请稍后重试")
                    findViewById<LinearLayout>(R.id.llProgress).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvStatus).visibility = View.INVISIBLE
                    findViewById<ShapeButton>(R.id.sbDownLoad).visibility = View.VISIBLE
                    findViewById<ShapeButton>(R.id.sbDownLoad).text = "下载"
                }

                override fun warn(task: BaseDownloadTask?) {

                }

            })
            .start()
    }

    companion object {
        // Intent跳转专属方法
        fun startActivity(context: Context, fileName: String, fileType: String, fileUrl: String) {
            val intent = Intent(context, LearnDownLoadActivity::class.java)
            val bundle = Bundle()
            bundle.putString("FileName", fileName) // 文件名
            bundle.putString("FileType", fileType) // 文件格式
            bundle.putString("FileUrl", fileUrl)  // 文件地址
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
}
