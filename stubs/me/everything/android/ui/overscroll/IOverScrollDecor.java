// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// The decorator as its listeners see it.
package me.everything.android.ui.overscroll;

import android.view.View;

/**
 * Lacks the library's detach() method.
 */
public interface IOverScrollDecor {
    View getView();

    int getCurrentState();

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
