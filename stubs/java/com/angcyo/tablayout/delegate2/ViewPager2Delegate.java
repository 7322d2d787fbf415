// Stand-in for DslTabLayout's ViewPager2Delegate: tabs and pager move together.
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

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentItem(position);
    }

    /** A tab was picked; scrolls only to a neighbour. */
    public void onSetCurrentItem(int fromIndex, int toIndex) {
        viewPager.setCurrentItem(toIndex, Math.abs(toIndex - fromIndex) <= 1);
    }
}
