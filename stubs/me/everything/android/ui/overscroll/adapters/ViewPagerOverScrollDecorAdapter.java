// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// A ViewPager is at its start on the first page and at its end on the last, when no page is half scrolled.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerOverScrollDecorAdapter implements IOverScrollDecoratorAdapter, ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private float pageOffset;

    public ViewPagerOverScrollDecorAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public View getView() {
        return viewPager;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return viewPager.getCurrentItem() == 0 && pageOffset == 0f;
    }

    @Override
    public boolean isInAbsoluteEnd() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter, this stub treats page 0 as the end; the library calls getCount without
        // a null check.
        int last = adapter == null ? 0 : adapter.getCount() - 1;
        return viewPager.getCurrentItem() >= last && pageOffset == 0f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
