// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// Told each time the over-scroll state (IOverScrollState) changes.
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
