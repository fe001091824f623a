// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// A RecyclerView is at its start/end when it cannot scroll further that way, along its layout manager's axis.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    private final RecyclerView recyclerView;

    /**
     * Unlike the library, which throws unless the layout manager is linear or staggered-grid, this
     * stub accepts any layout manager, or none.
     */
    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    private boolean horizontal() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        return lm != null && lm.canScrollHorizontally();
    }

    @Override
    public boolean isInAbsoluteStart() {
        return horizontal() ? !recyclerView.canScrollHorizontally(-1) : !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return horizontal() ? !recyclerView.canScrollHorizontally(1) : !recyclerView.canScrollVertically(1);
    }
}
