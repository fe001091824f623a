// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// Over-scroll along x (a ViewPager); see OverScrollBounceEffectDecoratorBase.
package me.everything.android.ui.overscroll;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Unlike the library, this stub has no adapter-only default-ratio constructor.
 */
public class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
            float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
        super(viewAdapter, true, touchDragRatioFwd, touchDragRatioBck, decelerateFactor);
    }
}
