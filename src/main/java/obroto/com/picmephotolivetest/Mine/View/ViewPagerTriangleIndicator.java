/*
 * Lays out one equal-width title per page and draws a triangle on the bottom edge that follows the
 * pager's scroll position. setPageTitle builds the tabs, and setViewPagerWithIndicator links the
 * pager both ways. The page listener updates offset and the tab colours, and dispatchDraw places
 * the triangle from offset.
 */
package obroto.com.picmephotolivetest.Mine.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obroto.com.picmephotolivetest.R;

/**
 * A row of page titles with a small triangle under the current one. Tapping a title turns the
 * pager to that page, and turning the pager moves the triangle.
 */
public class ViewPagerTriangleIndicator extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private int triangleWidth;
    /**
     * Pager position in pages, fractional while scrolling: 1.25 is a quarter of the way from page
     * 1 to page 2.
     */
    private float offset;
    private ViewPager viewPager;

    public ViewPagerTriangleIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerTriangleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.black));
        // 12dp turned into pixels; the triangle's base is this wide and its height is half of it.
        triangleWidth = (int) (12 * getResources().getDisplayMetrics().density);
    }

    /**
     * One tab per title, in page order.
     */
    public void setPageTitle(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives every tab the same share, which is what
            // dispatchDraw's width divided by count assumes.
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab);
        }
        highlight(0);
    }

    /**
     * The pager may still be without its adapter here.
     */
    public void setViewPagerWithIndicator(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated on every scroll step and then redrawn, so the triangle slides with the
                // finger instead of jumping on page change.
                offset = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // Starting offset at the current page places the triangle before any scroll happens.
        offset = pager.getCurrentItem();
        highlight(pager.getCurrentItem());
    }

    private void highlight(int position) {
        // Every child is cast to TextView, which holds as long as setPageTitle is the only code
        // adding children.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.black : R.color.grayText_a));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the triangle sits on top of the tabs.
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getChildCount();
        // Example: width 900 with 3 tabs gives tabWidth 300, and offset 1.5 puts centerX at 600,
        // halfway between the centres of tabs 1 and 2 at 450 and 750.
        float centerX = tabWidth * (offset + 0.5f);
        triangle.reset();
        triangle.moveTo(centerX - triangleWidth / 2f, getHeight());
        triangle.lineTo(centerX + triangleWidth / 2f, getHeight());
        triangle.lineTo(centerX, getHeight() - triangleWidth / 2f);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
