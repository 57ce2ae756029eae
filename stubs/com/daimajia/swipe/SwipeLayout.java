// Stand-in for daimajia's SwipeLayout (com.daimajia.swipe), which no registry here serves: a row whose
// surface (its last child) slides left under a horizontal drag to reveal the bottom view (its first
// child, placed at the end), and settles open or closed when let go.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        offset(getChildCount() < 2 ? 0 : getChildAt(getChildCount() - 1).getTranslationX());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        if (getChildCount() < 2) return false;
        View surface = getChildAt(getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = surface.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) offset(startOffset + dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int width = getChildAt(0).getWidth();
                    offset(-surface.getTranslationX() * 2 > width ? -width : 0);
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    /** Moves the surface by x (between minus the bottom view's width and 0); PullOut moves the bottom view with it. */
    private void offset(float x) {
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        float clamped = Math.max(-bottom.getWidth(), Math.min(0, x));
        getChildAt(getChildCount() - 1).setTranslationX(clamped);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? bottom.getWidth() + clamped : 0);
    }
}
