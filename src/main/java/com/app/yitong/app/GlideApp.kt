/*
 * Gives screens one call into Glide, bound to the given activity's lifecycle.
 */
package com.app.yitong.app

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The app's entry to Glide. */
object GlideApp {
    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)
}
