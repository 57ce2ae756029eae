package obroto.com.picmephotolivetest.Util.popup;

import android.view.View;

public class PopupPositionHelper {

    /**
     * Screen position {x, y} for a popup of this content: right-aligned with the anchor, below it,
     * or above it when the space below is too small.
     */
    public static int[] calculatePopupPosition(View anchor, View popupContent) {
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        popupContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = popupContent.getMeasuredWidth();
        int height = popupContent.getMeasuredHeight();
        int x = Math.max(0, Math.min(anchorLocation[0] + anchor.getWidth() - width, screenWidth - width));
        boolean below = screenHeight - anchorLocation[1] - anchor.getHeight() >= height;
        int y = below ? anchorLocation[1] + anchor.getHeight() : anchorLocation[1] - height;
        return new int[]{x, y};
    }
}
