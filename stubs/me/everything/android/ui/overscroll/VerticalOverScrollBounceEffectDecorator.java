// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// Over-scroll along y (a RecyclerView list); see OverScrollBounceEffectDecoratorBase.
package me.everything.android.ui.overscroll;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    /**
     * Unlike the library, this stub has no adapter-only constructor with default ratios.
     */
    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
            float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
        super(viewAdapter, false, touchDragRatioFwd, touchDragRatioBck, decelerateFactor);
    }
}
