// Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal): the screen the picker opens
// over, the app's image loader, theme, default pick settings and scroll listener.
package cn.finalteam.galleryfinal;

import android.content.Context;

/**
 * The FunctionConfig kept here is never read by this stub, whose openGalleryMuti fails when given
 * no FunctionConfig; GalleryFinal itself falls back to this global one.
 */
public class CoreConfig {
    final Context context;
    final ImageLoader imageLoader;
    final ThemeConfig themeConfig;
    final FunctionConfig functionConfig;
    final PauseOnScrollListener pauseOnScrollListener;
    final boolean noAnimation;

    private CoreConfig(Builder b) {
        context = b.context;
        imageLoader = b.imageLoader;
        themeConfig = b.themeConfig;
        functionConfig = b.functionConfig;
        pauseOnScrollListener = b.pauseOnScrollListener;
        noAnimation = b.noAnimation;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private PauseOnScrollListener pauseOnScrollListener;
        private boolean noAnimation;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig config) { functionConfig = config; return this; }
        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) { pauseOnScrollListener = listener; return this; }
        public Builder setNoAnimcation(boolean noAnimation) { this.noAnimation = noAnimation; return this; }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
