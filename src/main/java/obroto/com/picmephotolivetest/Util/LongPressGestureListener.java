/*
 * Adapts GestureDetector's gesture callbacks to a single long-press callback. Every other gesture
 * is ignored and reported as not consumed by returning false. Callers set the public listener
 * field; while it is null, a long press does nothing.
 */
package obroto.com.picmephotolivetest.Util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class LongPressGestureListener implements GestureDetector.OnGestureListener {
    public LongPressCallback listener;
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        if(listener!=null){
            listener.onLongPress();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface LongPressCallback{
        public void onLongPress();
    }
}
