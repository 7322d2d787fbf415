/*
 * The course video player: GSYSampleADVideoPlayer plus what the course screens need. Seeking can
 * be forbidden (a refused drag of the seek bar snaps back to the playing position), playback can
 * be blocked while another kind of act is open, a black cover can hide the picture, and at the end
 * of a video an overlay offers "重新播放" (posts video_replay) and "下一个" (posts video_next). A
 * finished, allowed drag of the seek bar posts update_video_bar so the new position is saved.
 */
package com.app.yitong.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuyu.gsyvideoplayer.video.GSYSampleADVideoPlayer
import java.io.File

class CustomVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GSYSampleADVideoPlayer(context, attrs) {

    private var mSeekAble = true
    private var mCanPlay = true
    private var mNeedShowDone = false

    /** Covers the picture but not the controls; see showBlack and hideBlack. */
    private val blackView = View(context).apply {
        setBackgroundColor(Color.BLACK)
        visibility = View.GONE
    }

    /** The end-of-video overlay; each button hides it before posting its event. */
    private val doneLayout = LinearLayout(context).apply {
        setBackgroundColor(0x99000000.toInt())
        visibility = View.GONE
        addView(Button(context).apply {
            text = "重新播放"
            setOnClickListener {
                setDoneDismiss()
                LiveEventBus.get("video_replay", Boolean::class.java).post(true)
            }
        })
        addView(Button(context).apply {
            text = "下一个"
            setOnClickListener {
                setDoneDismiss()
                LiveEventBus.get("video_next", Boolean::class.java).post(true)
            }
        })
    }

    init {
        // Index 1 is just above the base player's picture (child 0) and below its controls.
        addView(blackView, 1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(doneLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Sets up the clip at index of models, titled with its name, whose request carries header.
     * Caching is not supported, so cacheWithPlay and cachePath have no effect.
     */
    fun setAdUp(
        models: ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel>,
        cacheWithPlay: Boolean,
        index: Int,
        cachePath: File?,
        header: Map<String, String>
    ) {
        val model = models[index]
        setUp(model.url, cacheWithPlay, cachePath, header, model.name)
    }

    /** False refuses seeking: a drag of the seek bar snaps back to the playing position. */
    fun setSeekAble(seekAble: Boolean) {
        mSeekAble = seekAble
    }

    /** False makes startPlayLogic do nothing until it is set back to true. */
    fun setCanPlay(canPlay: Boolean) {
        mCanPlay = canPlay
    }

    /** True shows the end overlay when the current video plays to its end. */
    fun setNeedShowDone(needShowDone: Boolean) {
        mNeedShowDone = needShowDone
    }

    /** Hides the end overlay. */
    fun setDoneDismiss() {
        doneLayout.visibility = View.GONE
    }

    fun showBlack() {
        blackView.visibility = View.VISIBLE
    }

    fun hideBlack() {
        blackView.visibility = View.GONE
    }

    override fun startPlayLogic() {
        if (!mCanPlay) {
            return
        }
        super.startPlayLogic()
    }

    override fun onAutoCompletion() {
        if (mNeedShowDone) {
            doneLayout.visibility = View.VISIBLE
        }
        super.onAutoCompletion()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (!mSeekAble) {
            seekBar.progress = getCurrentPositionWhenPlaying()
            return
        }
        super.onStopTrackingTouch(seekBar)
        LiveEventBus.get("update_video_bar", Boolean::class.java).post(true)
    }
}
