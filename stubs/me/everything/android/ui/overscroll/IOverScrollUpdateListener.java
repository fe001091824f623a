// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// Told the over-scroll offset in pixels as it changes: positive past the start edge, negative past the end.
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
