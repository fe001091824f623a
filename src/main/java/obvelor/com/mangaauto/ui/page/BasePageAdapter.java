/*
 * Base ViewPager adapter in which each page is a plain View. Subclasses build the view in
 * createItemView. instantiateItem adds that view to the container and returns it as the page key,
 * and destroyItem removes it after the optional destroyItemView hook.
 */
package obvelor.com.mangaauto.ui.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePageAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        destroyItemView(container, position, view);
        container.removeView(view);
    }

    protected void destroyItemView(ViewGroup container, int position, View view) {

    }

    protected abstract View createItemView(ViewGroup container, int currentPosition);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only because the key returned by instantiateItem is the view
        // itself.
        return view == object;
    }
}
