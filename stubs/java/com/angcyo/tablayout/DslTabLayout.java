// Stand-in for DslTabLayout's DslTabLayout: a LinearLayout whose child views (from the layout)
// are the tabs. Clicking a tab selects it and tells the ViewPager2Delegate; the selected tab view
// gets setSelected(true), the others false.
package com.angcyo.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.angcyo.tablayout.delegate2.ViewPager2Delegate;

public class DslTabLayout extends LinearLayout {

    private ViewPager2Delegate delegate;
    private int currentIndex = -1;

    public DslTabLayout(Context context) {
        super(context);
    }

    public DslTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupViewPager(ViewPager2Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            int from = currentIndex;
            int to = indexOfChild(v);
            setCurrentItem(to);
            if (delegate != null) {
                delegate.onSetCurrentItem(from, to);
            }
        });
    }

    /** Marks the tab at index as selected, and every other tab as not selected. */
    public void setCurrentItem(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
