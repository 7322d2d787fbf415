// Stand-in for DslTabLayout: a LinearLayout whose children are the tabs.
package com.angcyo.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import com.angcyo.tablayout.delegate2.ViewPager2Delegate;

public class DslTabLayout extends LinearLayout {
    private ViewPager2Delegate delegate;
    private int current = -1;

    public DslTabLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setupViewPager(ViewPager2Delegate delegate) { this.delegate = delegate; }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            int from = current;
            setCurrentItem(indexOfChild(v));
            if (delegate != null) delegate.onSetCurrentItem(from, current);
        });
    }

    /**
     * Selection only flips each child's selected flag; the library's DslTabLayout also draws a tab
     * indicator.
     */
    public void setCurrentItem(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == index);
    }
}
