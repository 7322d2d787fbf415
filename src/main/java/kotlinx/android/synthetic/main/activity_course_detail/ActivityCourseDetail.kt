package kotlinx.android.synthetic.main.activity_course_detail

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.app.yitong.R
import com.app.yitong.view.CustomVideoPlayer

/** The views of activity_course_detail, looked up by their ids. */
val Activity.viewPager: ViewPager2 get() = findViewById(R.id.viewPager)
val Activity.tabLayout: DslTabLayout get() = findViewById(R.id.tabLayout)
val Activity.videoPlayer: CustomVideoPlayer get() = findViewById(R.id.videoPlayer)
