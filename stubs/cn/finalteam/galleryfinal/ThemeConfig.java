// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal): the picker's colours and back icon.
package cn.finalteam.galleryfinal;

import android.graphics.Color;

/**
 * This stub has fewer colours than GalleryFinal's ThemeConfig and no default back icon: iconBack
 * stays 0 unless set, and the picker then leaves the back button empty, where the library draws
 * its own arrow.
 */
public class ThemeConfig {
    final int titleBarBgColor, titleBarTextColor, titleBarIconColor, fabNormalColor, fabPressedColor, checkNormalColor, checkSelectedColor, iconBack;

    private ThemeConfig(Builder b) {
        titleBarBgColor = b.titleBarBgColor;
        titleBarTextColor = b.titleBarTextColor;
        titleBarIconColor = b.titleBarIconColor;
        fabNormalColor = b.fabNormalColor;
        fabPressedColor = b.fabPressedColor;
        checkNormalColor = b.checkNormalColor;
        checkSelectedColor = b.checkSelectedColor;
        iconBack = b.iconBack;
    }

    public static class Builder {
        private int titleBarBgColor = Color.DKGRAY, titleBarTextColor = Color.WHITE, titleBarIconColor = Color.WHITE;
        private int fabNormalColor = Color.DKGRAY, fabPressedColor = Color.BLACK, checkNormalColor = Color.LTGRAY, checkSelectedColor = Color.DKGRAY;
        private int iconBack;

        public Builder setTitleBarBgColor(int color) { titleBarBgColor = color; return this; }
        public Builder setTitleBarTextColor(int color) { titleBarTextColor = color; return this; }
        public Builder setTitleBarIconColor(int color) { titleBarIconColor = color; return this; }
        public Builder setFabNornalColor(int color) { fabNormalColor = color; return this; }
        public Builder setFabPressedColor(int color) { fabPressedColor = color; return this; }
        public Builder setCheckNornalColor(int color) { checkNormalColor = color; return this; }
        public Builder setCheckSelectedColor(int color) { checkSelectedColor = color; return this; }
        public Builder setIconBack(int drawableId) { iconBack = drawableId; return this; }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
