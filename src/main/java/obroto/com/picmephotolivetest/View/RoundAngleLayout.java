/*
 * Clips a FrameLayout's children to rounded corners by drawing them into an offscreen layer and
 * then erasing the area outside each corner's arc. The constructor reads the radii from the
 * RoundAngleFrameLayout styleable. dispatchDraw saves a layer, lets the children draw, calls the
 * four corner methods and restores the layer to composite the result. Each corner method draws
 * only for a positive radius, so corners left at zero stay square.
 */
package obroto.com.picmephotolivetest.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import obroto.com.picmephotolivetest.R;

//圆角Layout

public class RoundAngleLayout extends FrameLayout {

    /**
     * With DST_OUT, every pixel this paint covers has its alpha removed from the layer, so only
     * the paint's full opacity matters, not its white colour.
     */
    private Paint maskPaint;
    private Paint layerPaint;//layer paint
    private float topLeftRadius;//左上角半径
    private float topRightRadius;//右上角半径
    private float bottomLeftRadius;//左下角半径
    private float bottomRightRadius;//右下角半径

    public RoundAngleLayout(Context context) {
        this(context, null);
    }

    public RoundAngleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性，存在xml中自定义属性的名字前面需要加“app:”
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // radius is the shared default used by the four corner reads below.
            float roundRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_radius, 0);//获取自定义属性的默认值
            // Each corner falls back to radius when its own attribute is absent, so radius=8dp
            // with topLeftRadius=0 gives three 8dp corners and one square one; without attributes
            // all four stay 0.
            topLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_topLeftRadius, roundRadius);
            topRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_topRightRadius, roundRadius);
            bottomLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_bottomLeftRadius, roundRadius);
            bottomRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_bottomRightRadius, roundRadius);
            //注意如果使用TypedArray，必须要调用recycle
            ta.recycle();
        }

        //遮罩画笔
        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        //用于创建屏幕外缓冲屏及
        layerPaint = new Paint();
        // A null xfermode means the layer is blended back with ordinary source-over when restore
        // runs.
        layerPaint.setXfermode(null);
    }

    /**
     * The layer confines the DST_OUT erasing to the children's pixels; drawn straight onto the
     * canvas, the masks would also punch through whatever lies beneath this view. The masks must
     * come after super.dispatchDraw, because before it there is nothing to erase.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        //把接下来需要绘制的内容绘制到屏幕外的一个buffer中
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        //绘制完内容
        super.dispatchDraw(canvas);
        //绘制4个角的遮罩
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        //把屏幕外的buffer绘制上去
        canvas.restore();
    }

    private void drawTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            //顶点
            path.moveTo(0, topLeftRadius);
            //左上角
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            //中间圆弧
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

    private void drawTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            //顶点
            path.moveTo(width - topRightRadius, 0);
            //右上角
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            //中间圆弧
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            //顶点
            path.moveTo(0, height - bottomLeftRadius);
            //左下角
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            //中间圆弧
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            //顶点
            path.moveTo(width - bottomRightRadius, height);
            //右下角
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            //中间圆弧
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

}
