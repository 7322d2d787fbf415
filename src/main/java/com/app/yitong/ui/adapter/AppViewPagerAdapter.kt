/*
 * Feeds a ViewPager2 in an activity from a fixed fragment list, one page per entry, handing back
 * the list's own fragment instances.
 */
package com.app.yitong.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class AppViewPagerAdapter(
    fragmentActivity: FragmentActivity, private val mFragments: List<Fragment>
): FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount() = mFragments.size

    override fun createFragment(position: Int) = mFragments[position]

}
