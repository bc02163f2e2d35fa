/*
 * Draws one equal-width TextView tab for each page of a ViewPager inside a horizontally scrollable
 * strip. setViewPager rebuilds the strip from the adapter's page titles and wires each tab's click
 * to its page. It also adds a page-change listener that marks the selected page's tab, then marks
 * the current page at once. The pager must already have its adapter when this is called.
 */
package com.dorrono.naoentreaki.ui.layouts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.naoentreaki.R;

/**
 * A strip of tabs, one per page title of a ViewPager: a tab opens its page, and the tab of the
 * page shown is marked.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewPager(final ViewPager viewPager) {
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Converts twelve density-independent pixels to pixels; at density 2.0 every side gets 24
        // px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(getResources().getColor(R.color.white));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width equally, so with four tabs each takes
            // a quarter.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        markTab(viewPager.getCurrentItem());
    }

    /**
     * Only the tab at position gets the selected state and the pressed colour. All others are
     * reset, so at most one tab is marked.
     */
    private void markTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
            mTabStrip.getChildAt(i).setBackgroundColor(getResources().getColor(i == position ? R.color.primary_pressed : R.color.transparent));
        }
    }
}
