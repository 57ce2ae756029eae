/*
 * Shows one bitmap that the user can pinch to zoom and drag to pan. The image is fitted to the
 * view once the view has a size, either when a resource is set or at the first draw. After that,
 * the gesture listeners change the shared scale and offset fields and ask for a redraw. Each draw
 * clamps the offsets and then scales the canvas about the image centre.
 */
package obroto.com.picmephotolivetest.Service.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class DragScaleView extends View {
    private Bitmap image;
    private Paint paint;
    /**
     * Set to true only once fitToView sees a non-zero view size, so onDraw keeps retrying the fit
     * until layout has happened.
     */
    private boolean initialized;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private float scale;
    private float fitHeightScale;
    private float fitWidthScale;
    /**
     * Top-left corner of the unscaled bitmap in view pixels; scaling is applied around the
     * bitmap's centre, not this corner.
     */
    private float offsetX, offsetY;
    private int viewWidth, viewHeight;
    private int imageWidth, imageHeight;

    public DragScaleView(Context context) {
        super(context);
        paint = new Paint();
        scale = 1;
        initDetectors(context);
    }


    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        scale = 1;
        initDetectors(context);
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        scale = 1;
        initDetectors(context);
    }

    //初始化监听事件
    private void initDetectors(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        gestureDetector = new GestureDetector(context, new PanListener());
    }

    //////////////////界面控制方法//////////////////////////
    public void setImageResource(int imageResId) {
        image = BitmapFactory.decodeResource(getResources(), imageResId);
        // 设置图片大小
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // If this runs before layout, getWidth is 0 and fitToView does nothing, so the fit is done
        // later in onDraw.
        fitToView();
        invalidate();
    }

    //绘制视图的内容
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        if (!initialized) {
            fitToView();
        }
        canvas.save();
        // 防止拖过头
        clampOffsets();

        //使整个画面能够缩放
        canvas.scale(scale, scale, offsetX + imageWidth / 2, offsetY + imageHeight / 2);
        canvas.drawBitmap(image, offsetX, offsetY, paint);
        canvas.restore();
    }
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to both detectors.
        return true;
    }
    /**
     * A scaled image reaches (scale-1)*w/2 past its unscaled edges. When it is wider than the
     * view, it must cover the view edge to edge; when narrower, it must stay inside. Example:
     * w=200, view 400, scale 3 gives offsetX limited to [0, 200].
     */
    private void clampOffsets() {
        if (scale > fitWidthScale) {
            offsetX = Math.min(offsetX, (scale - 1) * (imageWidth / 2));
            offsetX = Math.max(offsetX, viewWidth - imageWidth - (scale - 1) * (imageWidth / 2));
        } else {
            offsetX = Math.max(offsetX, (scale - 1) * (imageWidth / 2));
            offsetX = Math.min(offsetX, viewWidth - imageWidth - (scale - 1) * (imageWidth / 2));
        }
        if (scale > fitHeightScale) {
            offsetY = Math.min(offsetY, (scale - 1) * (imageHeight / 2));
            offsetY = Math.max(offsetY, viewHeight - imageHeight - (scale - 1) * (imageHeight / 2));
        } else {
            offsetY = Math.max(offsetY, (scale - 1) * (imageHeight / 2));
            offsetY = Math.min(offsetY, viewHeight - imageHeight - (scale - 1) * (imageHeight / 2));
        }
    }
    /**
     * Example: view 1080x1920 and image 540x480 give fit scales 2 and 4, so scale is 2 and the
     * offsets are 270 and 720.
     */
    private void fitToView() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            initialized = true;
            fitWidthScale = viewWidth * 1.0f / imageWidth;
            fitHeightScale = viewHeight * 1.0f / imageHeight;
            scale = Math.min(fitWidthScale, fitHeightScale);
            offsetX = viewWidth / 2 - imageWidth / 2;
            offsetY = viewHeight / 2 - imageHeight / 2;
        }
    }
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous event, so it is multiplied in; a fit scale
            // above 3 drops to 3 on the first pinch.
            scale *= detector.getScaleFactor();
            // 设置缩放的上下限
            scale = Math.max(0.3f, Math.min(scale, 3f));
            invalidate();
            return true;
        }
    }
    private class PanListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // distanceX is the old position minus the new one, so subtracting it moves the image
            // with the finger; the next draw clamps the result.
            offsetX -= distanceX;
            offsetY -= distanceY;
            invalidate();
            return true;
        }
    }
}
