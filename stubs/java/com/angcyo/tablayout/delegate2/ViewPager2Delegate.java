// Stand-in for DslTabLayout's ViewPager2Delegate: keeps a DslTabLayout and a ViewPager2 on the
// same index both ways. A page change selects the tab; a tab click sets the page.
package com.angcyo.tablayout.delegate2;

import androidx.viewpager2.widget.ViewPager2;

import com.angcyo.tablayout.DslTabLayout;

public class ViewPager2Delegate extends ViewPager2.OnPageChangeCallback {

    private final ViewPager2 viewPager;
    private final DslTabLayout tabLayout;

    public ViewPager2Delegate(ViewPager2 viewPager, DslTabLayout tabLayout) {
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        viewPager.registerOnPageChangeCallback(this);
    }

    /** The pager is on position: select the matching tab. */
    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentItem(position);
    }

    /** A tab moved the selection from fromIndex to toIndex: show that page (scrolling only to a neighbour). */
    public void onSetCurrentItem(int fromIndex, int toIndex) {
        viewPager.setCurrentItem(toIndex, Math.abs(toIndex - fromIndex) <= 1);
    }
}
