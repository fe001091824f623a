// Stand-in for overscroll-decor (me.everything.android.ui.overscroll, not served by any registry).
// Written from the app's callers (PageImageFragment, the reader).
// Sets itself as the decorated view's OnTouchListener. When a drag goes on past the start (or end) of the
// view's content, it takes the touch moves over: the view is translated by the dragged distance (divided by
// touchDragRatioFwd while pulling further out, touchDragRatioBck while pushing back), the state becomes
// DRAG_START_SIDE (or DRAG_END_SIDE) and each offset goes to the update listener (positive at the start
// side, negative at the end). On release the state becomes BOUNCE_BACK (reported while the offset is still
// the pulled one), the view animates back to 0 reporting the offsets, then the state returns to IDLE.
// decelerateFactor is accepted but unused: this stand-in has no fling-into-the-edge effect.
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * The library's decorator also has detach(), which gives the view back its own touch listener and
 * over-scroll mode; this stub never undoes either once the constructor has set them.
 */
public abstract class OverScrollBounceEffectDecoratorBase implements IOverScrollDecor, View.OnTouchListener {
    /**
     * The bounce-back always takes this long here, while the library scales its duration with how
     * far the view was pulled.
     */
    private static final long BOUNCE_BACK_MS = 250;

    private final IOverScrollDecoratorAdapter viewAdapter;
    private final boolean horizontal;
    private final float touchDragRatioFwd;
    private final float touchDragRatioBck;
    private IOverScrollStateListener stateListener;
    private IOverScrollUpdateListener updateListener;
    private int state = IOverScrollState.STATE_IDLE;
    private float offset;
    private float lastTouch;
    private long gestureDownTime = -1;

    protected OverScrollBounceEffectDecoratorBase(IOverScrollDecoratorAdapter viewAdapter, boolean horizontal,
            float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
        this.viewAdapter = viewAdapter;
        this.horizontal = horizontal;
        this.touchDragRatioFwd = touchDragRatioFwd;
        this.touchDragRatioBck = touchDragRatioBck;
        getView().setOnTouchListener(this);
        getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView() {
        return viewAdapter.getView();
    }

    @Override
    public int getCurrentState() {
        return state;
    }

    @Override
    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (state == IOverScrollState.STATE_BOUNCE_BACK) {
            return false;
        }
        // Screen coordinates: the view's own ones shift as it is translated.
        float pos = horizontal ? event.getRawX() : event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureDownTime = event.getDownTime();
                lastTouch = pos;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (gestureDownTime != event.getDownTime()) {
                    // The first event of this gesture the view passes on to us.
                    gestureDownTime = event.getDownTime();
                    lastTouch = pos;
                    return false;
                }
                return onMove(pos - lastTouch, pos);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureDownTime = -1;
                if (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE) {
                    bounceBack();
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(float delta, float pos) {
        lastTouch = pos;
        if (state == IOverScrollState.STATE_IDLE) {
            if (delta > 0 && viewAdapter.isInAbsoluteStart()) {
                changeState(IOverScrollState.STATE_DRAG_START_SIDE);
            } else if (delta < 0 && viewAdapter.isInAbsoluteEnd()) {
                changeState(IOverScrollState.STATE_DRAG_END_SIDE);
            } else {
                return false;
            }
        }
        boolean outward = state == IOverScrollState.STATE_DRAG_START_SIDE ? delta > 0 : delta < 0;
        float ratio = outward ? touchDragRatioFwd : touchDragRatioBck;
        offset += ratio > 0 ? delta / ratio : delta;
        boolean backInside = state == IOverScrollState.STATE_DRAG_START_SIDE ? offset <= 0 : offset >= 0;
        if (backInside) {
            moveTo(0f);
            changeState(IOverScrollState.STATE_IDLE);
            return false;
        }
        moveTo(offset);
        return true;
    }

    private void bounceBack() {
        changeState(IOverScrollState.STATE_BOUNCE_BACK);
        ValueAnimator animator = ValueAnimator.ofFloat(offset, 0f);
        animator.setDuration(BOUNCE_BACK_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                moveTo(0f);
                changeState(IOverScrollState.STATE_IDLE);
            }
        });
        animator.start();
    }

    private void moveTo(float value) {
        offset = value;
        if (horizontal) {
            getView().setTranslationX(value);
        } else {
            getView().setTranslationY(value);
        }
        if (updateListener != null) {
            updateListener.onOverScrollUpdate(this, state, value);
        }
    }

    private void changeState(int newState) {
        int old = state;
        state = newState;
        if (stateListener != null) {
            stateListener.onOverScrollStateChange(this, old, newState);
        }
    }
}
