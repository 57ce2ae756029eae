/*
 * Renders the parts sample picture in native graphics mode on a fixed 360×640 dp mdpi screen and
 * checks where the image lands by reading pixels. The screen is opened from the parts screen's
 * card, and the drag-scale view is drawn into a bitmap. Synthetic gestures are then replayed
 * straight into its onTouchEvent: one drag and one two-finger pinch, each built by touch on a
 * shared, rising event clock. SAMPLE is the colour expected inside the image, and 0 (transparent)
 * outside it.
 */
package obroto.com.picmephotolivetest.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;

/**
 * Native mode makes view.draw produce real pixels, and the qualifiers fix the view size so the
 * computed bounds stay stable.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SvcPartsPictureSampleTest extends SvcTest {
    /**
     * The colour read back at every checked point inside the image.
     */
    static final int SAMPLE = 0xFF90A4AE;

    @Test
    public void theSampleOpensFittedAndCentredStaysInsideWhenDraggedAndZoomsByPinching() {
        Activity parts = Robolectric.setupActivity(LivePartsActivity.class);
        parts.findViewById(R.id.cardview).performClick();
        Intent next = shadowOf(parts).getNextStartedActivity();
        Activity sample = Robolectric.buildActivity(LivePartsPictureSample.class, next).setup().visible().get();

        View view = sample.findViewById(R.id.dragScaleView);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The image is taken as 320×240 and fitted to the width, so its height scales by 240/320:
        // a 360 px wide view gives 270 px, centred on middle.
        int middle = view.getHeight() / 2, imageHeight = 240 * view.getWidth() / 320;
        // Points just inside both side edges and 2 px inside the top edge are image, while points
        // 2 px beyond the top and bottom edges are empty. This shows a width fit, centred
        // vertically.
        assertEquals(SAMPLE, shot.getPixel(1, middle));
        assertEquals(SAMPLE, shot.getPixel(view.getWidth() - 2, middle));
        assertEquals(SAMPLE, shot.getPixel(view.getWidth() / 2, middle - imageHeight / 2 + 2));
        assertEquals(0, shot.getPixel(view.getWidth() / 2, middle - imageHeight / 2 - 2));
        assertEquals(0, shot.getPixel(view.getWidth() / 2, middle + imageHeight / 2 + 2));

        // The drag goes down 1000 px, far beyond the free space. The image must stop with its
        // bottom at the view's bottom instead of leaving the view.
        drag(view, middle, 1000);
        // Clearing to transparent before redrawing stops old pixels from passing as image.
        shot.eraseColor(0);
        view.draw(new Canvas(shot));
        assertEquals(SAMPLE, shot.getPixel(view.getWidth() / 2, view.getHeight() - 3));
        assertEquals(0, shot.getPixel(view.getWidth() / 2, view.getHeight() - imageHeight - 3));

        // The fingers spread from 60 to 160 px on each side, which zooms in enough to cover a
        // point 20 px above where the fitted top edge was.
        pinch(view, middle, 60, 160);
        shot.eraseColor(0);
        view.draw(new Canvas(shot));
        assertEquals(SAMPLE, shot.getPixel(view.getWidth() / 2, middle - imageHeight / 2 - 20));
    }

    /** Two fingers on a horizontal line through the middle, moving apart from one half-span to another. */
    private static void pinch(View view, int y, int fromHalfSpan, int toHalfSpan) {
        // Both fingers straddle the horizontal centre.
        int x = view.getWidth() / 2;
        touch(view, MotionEvent.ACTION_DOWN, 1, x, y, 0);
        // The second pointer goes down with pointer index 1 encoded in the action. From this event
        // on, the two pointers sit at x − half and x + half.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, fromHalfSpan);
        // Half-span grows in 10 px steps: from 60 to 160 that is 11 moves, with the span growing
        // from 120 to 320 px.
        for (int half = fromHalfSpan; half <= toHalfSpan; half += 10) touch(view, MotionEvent.ACTION_MOVE, 2, x, y, half);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, toHalfSpan);
        touch(view, MotionEvent.ACTION_UP, 1, x, y, 0);
    }

    private static void drag(View view, int y, int by) {
        int x = view.getWidth() / 2;
        touch(view, MotionEvent.ACTION_DOWN, 1, x, y, 0);
        // Ten equal moves, computed with integer division, so a 1000 px drag arrives in 100 px
        // steps before the release at the end point.
        for (int step = 1; step <= 10; step++) touch(view, MotionEvent.ACTION_MOVE, 1, x, y + by * step / 10, 0);
        touch(view, MotionEvent.ACTION_UP, 1, x, y + by, 0);
    }

    /**
     * Shared event clock: each event comes 20 ms after the previous one, so event times only grow
     * within the run.
     */
    private static long time = 1000;

    /**
     * Builds one MotionEvent with the given pointer count, putting pointer 0 halfSpan left of x
     * and pointer 1 halfSpan right of it. The event goes to onTouchEvent directly, bypassing
     * dispatch.
     */
    private static void touch(View view, int action, int fingers, int x, int y, int halfSpan) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -halfSpan : halfSpan);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // Down time is fixed at 1000 for every event. The trailing arguments are meta state,
        // button state, x and y precision 1, device id, edge flags, source and flags.
        view.onTouchEvent(MotionEvent.obtain(1000, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
