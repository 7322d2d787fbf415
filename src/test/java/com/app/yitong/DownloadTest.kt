/*
 * Robolectric tests for the learning-material download screen and a few nearby screens: the
 * file-size text, the picture viewer's default image, the recording player and the app update
 * flow. Each download test opens LearnDownLoadActivity with FileName, FileType and FileUrl extras
 * that point under /files/ on the test server. It then taps the sbDownLoad button and reads the
 * outcome from that button's text, the status line, the progress bar or toasts. Before every test
 * the storage-write permission is granted and FileDownloader's service is bound and started by
 * hand. After every test the downloader is set up afresh, so the slowed connection that one test
 * installs does not carry into the next.
 */
package com.app.yitong

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.allen.library.shape.ShapeButton
import com.app.yitong.ui.LearnDownLoadActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.PhotoLookActivity
import com.app.yitong.ui.RecordPlayActivity
import com.app.yitong.util.FileSizeUtils
import com.app.yitong.view.CustomVideoPlayer
import com.github.chrisbanes.photoview.PhotoView
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.liulishuo.filedownloader.services.FileDownloadService
import com.liulishuo.filedownloader.util.FileDownloadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.FilterInputStream
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class DownloadTest : AppTest() {

    @Before
    fun downloaderService() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions granted on the shadow application count as held, so checks for
        // WRITE_EXTERNAL_STORAGE succeed in every test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The downloader starts its service and waits for it, which Android would then create.
        FileDownloader.getImpl().unBindService()
        FileDownloader.getImpl().bindService()
        // buildService takes the Intent that bindService just started and runs the service's
        // onCreate, then onStartCommand with flags 0 and start id 1, so this must follow the bind.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
    }

    @After
    fun plainNetwork() {
        // Replaces any connection creator a test installed, such as the slowed reads of
        // pausedDownloadShowsItsSize, with the default setup before the next test runs.
        FileDownloader.setupOnApplicationOnCreate(RuntimeEnvironment.getApplication())
    }

    /**
     * Launches the download screen through create, start and resume; for example, open("guide",
     * "PDF", "guide.pdf") asks for <baseUrl>/files/guide.pdf.
     */
    private fun open(name: String, type: String, file: String): LearnDownLoadActivity {
        val intent = Intent().putExtra("FileName", name).putExtra("FileType", type).putExtra("FileUrl", "${server.baseUrl()}/files/$file")
        return Robolectric.buildActivity(LearnDownLoadActivity::class.java, intent).setup().get()
    }

    /**
     * The tests read the download state from this button's text.
     */
    private fun button(activity: LearnDownLoadActivity) = activity.findViewById<ShapeButton>(R.id.sbDownLoad)

    @Test
    fun downloadCompletesAndStaysCompleted() {
        var activity = open("guide", "PDF", "guide.pdf")
        assertEquals("guide.pdf", activity.findViewById<TextView>(R.id.tvName).text)
        button(activity).performClick()
        waitFor { button(activity).text == "用其他应用打开" }
        // The downloader's database marks itself once per JVM here, into an earlier test's data folder;
        // mark this one and let it be read afresh, as the next launch of the app would.
        FileDownloadUtils.markConverted(RuntimeEnvironment.getApplication())
        // The field is static, so set takes null as its receiver.
        FileDownloadUtils::class.java.getDeclaredField("filenameConverted").apply { isAccessible = true }.set(null, null)
        // A new activity for the same name and type must find the finished file by itself, because
        // no tap comes before these checks.
        activity = open("guide", "PDF", "guide.pdf")
        assertEquals("用其他应用打开", button(activity).text)
        assertTrue(activity.findViewById<TextView>(R.id.tvStatus).text.startsWith("已下载完成"))
        button(activity).performClick()
        // Intent.createChooser wraps the target intent in EXTRA_INTENT, so the MIME type is read
        // from the wrapped intent rather than from the started one.
        val chooser = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", chooser.type)

        // A picture takes another path once downloaded: the same button then opens
        // PhotoLookActivity inside the app instead of a chooser.
        activity = open("cover", "PNG", "cover.png")
        button(activity).performClick()
        waitFor { button(activity).text == "查看图片" }
        button(activity).performClick()
        assertEquals(PhotoLookActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun pausedDownloadShowsItsSize() {
        // A slow network: each read waits a little, so the tap on cancel comes mid-download.
        FileDownloader.setupOnApplicationOnCreate(RuntimeEnvironment.getApplication()).connectionCreator { url ->
            object : FileDownloadUrlConnection(url) {
                // FilterInputStream.read(byte[]) also goes through this three-argument read, so
                // every bulk read is slowed by 10 ms after it returns.
                override fun getInputStream(): InputStream = object : FilterInputStream(super.getInputStream()) {
                    override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, len).also { Thread.sleep(10) }
                }
            }
        }
        var activity = open("slides", "ZIP", "slides.zip")
        val bar = activity.findViewById<ProgressBar>(R.id.progressBar)
        button(activity).performClick()
        // Waiting for some progress makes the cancel tap land after bytes have arrived, not before
        // the download starts.
        waitFor { bar.progress > 0 }
        activity.findViewById<View>(R.id.ivCancel).performClick()
        waitFor { button(activity).text == "下载暂停" }
        // A value below 100 shows that the pause came before the end of the file.
        assertTrue(bar.progress < 100)
        // Downloaded and remaining add up to the 6 MB file, each rounded to two places.
        val shown = { Regex("已下载([0-9.]+)([KM]?)B，剩余([0-9.]+)([KM]?)B").matchEntire(activity.findViewById<TextView>(R.id.tvStatus).text)!!.groupValues
            .let { g -> (1..3 step 2).sumOf { g[it].toDouble() * Math.pow(1024.0, listOf("", "K", "M").indexOf(g[it + 1]).toDouble()) } } }
        // shown parses the status line on each call. Groups 1 and 3 are the two numbers and groups
        // 2 and 4 their units, and each unit's place in ["", K, M] is the power of 1024. For
        // example, "2.5MB" and "3.5MB" give 2.5 × 1,048,576 + 3.5 × 1,048,576 = 6,291,456.
        // Rounding to two places can be off by 0.005 MB, about 5,243 bytes, per value, so the two
        // together stay under the 12,000 tolerance.
        assertEquals(6_291_456.0, shown(), 12_000.0)
        // shown reads the activity variable when it is called, so after this reassignment it
        // parses the reopened screen, which must show the same paused sizes.
        activity = open("slides", "ZIP", "slides.zip")
        assertEquals(6_291_456.0, shown(), 12_000.0)
    }

    @Test
    fun failingOrEscapingDownloadIsRefused() {
        var activity = open("missing", "PDF", "missing.pdf")
        button(activity).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "下载出错，请稍后重试" }
        assertEquals("下载", button(activity).text)

        // Clearing the toasts makes the next assertion prove that the second case raised its own
        // toast and is not seeing the first case's.
        ShadowToast.reset()
        activity = open("../../escape", "PDF", "guide.pdf")
        button(activity).performClick()
        // This is checked at once, with no waiting: the name "../../escape" is refused on the tap
        // itself, although its URL, guide.pdf, downloads fine in the first test.
        assertEquals("下载出错，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateDownloadsAndInstalls() {
        // The expression is evaluated only for its getter's side effect; its value is discarded.
        server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.mViewModel.mUpdateModel.value?.showEnd == true }
        // The update dialog is taken as the most recently shown dialog; tapping its sbUpdate
        // button leads to the install Intent awaited next.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.sbUpdate).performClick()
        waitFor { nextStarted()?.type == "application/vnd.android.package-archive" }
    }

    @Test
    fun sizeText() {
        assertEquals("512B", FileSizeUtils.getNetFileSizeDescription(512))
        assertEquals("1.5KB", FileSizeUtils.getNetFileSizeDescription(1536))
        assertEquals("3MB", FileSizeUtils.getNetFileSizeDescription(3L * 1024 * 1024))
        // 2 GiB is 2,147,483,648, one past Int.MAX_VALUE, so these sizes are built as Long. 1536 =
        // 1.5 × 1024 shows one decimal, while whole values such as 3MB show none.
        assertEquals("2GB", FileSizeUtils.getNetFileSizeDescription(2L * 1024 * 1024 * 1024))
    }

    @Test
    fun pictureWithoutUrlShowsDefault() {
        val activity = Robolectric.buildActivity(PhotoLookActivity::class.java).setup().get()
        val drawable = activity.findViewById<PhotoView>(R.id.photoView).drawable
        // With no URL extra the viewer shows R.mipmap.icon_default, which Robolectric's drawable
        // shadow records as the resource the drawable was created from.
        assertEquals(R.mipmap.icon_default, shadowOf(drawable).createdFromResId)
    }

    @Test
    fun recordingPlaysWithTwoTabs() {
        val played = ArrayList<DataSource>()
        // Robolectric's MediaPlayer shadow asks this provider about each data source it is given;
        // each one is recorded and reported as 60,000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val url = "${server.baseUrl()}/files/lesson1.mp4"
        val intent = Intent().putExtra("VideoUrl", url).putExtra("Title", "回放")
        val activity = Robolectric.buildActivity(RecordPlayActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<CustomVideoPlayer>(R.id.videoPlayer).isInPlayingState() }
        // Exactly one source was played, and it is the VideoUrl extra; the pager behind the tabs
        // must hold two pages.
        assertEquals(listOf(DataSource.toDataSource(url)), played)
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount)
    }
}
