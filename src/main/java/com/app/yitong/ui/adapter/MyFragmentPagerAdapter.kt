/*
 * Feeds a ViewPager2 from a fixed fragment list, with one constructor for an activity host and one
 * for a fragment host, so pages can also live inside another fragment.
 */
package com.app.yitong.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MyFragmentPagerAdapter : FragmentStateAdapter {
    private var mFragments: List<Fragment>

    constructor(fragmentActivity: FragmentActivity, fragments: List<Fragment>) : super(fragmentActivity) {
        mFragments = fragments
    }

    constructor(fragment: Fragment, fragments: List<Fragment>) : super(fragment) {
        mFragments = fragments
    }

    override fun getItemCount(): Int {
        return mFragments.size
    }

    /**
     * Hands out the list's own instance for the position rather than building a new fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }
}
