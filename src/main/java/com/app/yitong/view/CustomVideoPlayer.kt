// The course player: seek lock, play lock, a black cover and an end overlay (replay / next).
package com.app.yitong.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.*
import android.widget.*
import com.app.yitong.app.Constants
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuyu.gsyvideoplayer.video.GSYSampleADVideoPlayer
import java.io.File

class CustomVideoPlayer(context: Context, attrs: AttributeSet?) : GSYSampleADVideoPlayer(context, attrs) {

    private var seekAble = true
    private var canPlay = true
    private var needShowDone = false
    private val blackView = View(context)
    private val doneLayout = LinearLayout(context)

    init {
        blackView.setBackgroundColor(Color.BLACK)
        blackView.visibility = GONE
        addView(blackView, 1) // above the picture (child 0), below the controls
        doneLayout.setBackgroundColor(0x99000000.toInt())
        doneLayout.visibility = GONE
        doneLayout.addView(doneButton("重新播放", Constants.video_replay))
        doneLayout.addView(doneButton("下一个", Constants.video_next))
        addView(doneLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun doneButton(label: String, event: String) = Button(context).apply {
        text = label
        setOnClickListener {
            setDoneDismiss()
            LiveEventBus.get(event, Boolean::class.java).post(true)
        }
    }

    fun setAdUp(models: ArrayList<GSYADVideoModel>, cache: Boolean, index: Int, path: File?, header: Map<String, String>) =
        setUp(models[index].url, cache, path, header, models[index].name)

    fun setSeekAble(b: Boolean) { seekAble = b }
    fun setCanPlay(b: Boolean) { canPlay = b } // false: startPlayLogic does nothing
    fun setNeedShowDone(b: Boolean) { needShowDone = b }
    fun setDoneDismiss() { doneLayout.visibility = GONE }
    fun showBlack() { blackView.visibility = VISIBLE }
    fun hideBlack() { blackView.visibility = GONE }

    override fun startPlayLogic() { if (canPlay) super.startPlayLogic() }

    override fun onAutoCompletion() {
        if (needShowDone) doneLayout.visibility = VISIBLE
        super.onAutoCompletion()
    }

    // A refused drag snaps back; an allowed one is reported for saving.
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (!seekAble) {
            seekBar.progress = currentPositionWhenPlaying
            return
        }
        super.onStopTrackingTouch(seekBar)
        LiveEventBus.get(Constants.update_video_bar, Boolean::class.java).post(true)
    }
}
