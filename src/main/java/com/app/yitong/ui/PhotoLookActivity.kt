/*
 * Shows a single image in a zoomable PhotoView, reading its URL from the "ImgUrl" extra that the
 * companion startActivity puts into the intent.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.app.yitong.R
import com.app.yitong.app.GlideApp
import com.app.yitong.ui.base.BaseActivity
import com.blankj.utilcode.util.ActivityUtils
import com.github.chrisbanes.photoview.PhotoView

class PhotoLookActivity : BaseActivity() {
    companion object {
        /**
         * The context is used only to build the intent, and ActivityUtils starts it. A null URL is
         * passed along unchanged and leads to the default icon.
         */
        fun startActivity(context:Context, imgUrl:String?) {
            val intent = Intent(context, PhotoLookActivity::class.java)
            val bundle = Bundle()
            bundle.putString("ImgUrl", imgUrl)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
    /**
     * Read from the intent extras the first time initView uses it.
     */
    private val mImgUrl by lazy {
        intent.extras?.getString("ImgUrl")
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_photo_look
    }

    override fun initView(savedInstanceState: Bundle?) {
        val photoView: PhotoView = findViewById(R.id.photoView)
        // A null or empty URL shows the default icon without calling Glide. With a URL, Glide
        // falls back to the same icon if the load fails or the model is null.
        if (mImgUrl.isNullOrEmpty()) {
            photoView.setImageResource(R.mipmap.icon_default)
        } else {
            GlideApp.with(this)
                .load(mImgUrl)
                .fallback(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(photoView)
        }
    }

    override fun initData() {
    }
}
