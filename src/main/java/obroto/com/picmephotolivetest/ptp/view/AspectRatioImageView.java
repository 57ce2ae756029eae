/*
 * Measures an ImageView to the full width it is offered and a height of that width times the
 * drawable's height-to-width ratio. It falls back to 2/3 when there is no drawable or the drawable
 * reports a size of zero or less, and it caps the height at any bounded height offered.
 */
package obroto.com.picmephotolivetest.ptp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as it is laid out, and as high as its picture's proportions make it
 * (3:2, a camera's, while it has none).
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        // A 1200x800 drawable gives 800/1200 = 0.667, so a width of 900 yields a height of 600.
        // That height is then cut to the offered height unless the height mode is UNSPECIFIED.
        float ratio = d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                ? (float) d.getIntrinsicHeight() / d.getIntrinsicWidth() : 2f / 3f;
        int height = (int) (width * ratio);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }
}
