// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): how many images one pick may
// take, and which are ticked when it opens.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Holds only the multi-select limit and the preselected photos; GalleryFinal's FunctionConfig also
 * has switches for camera, crop and edit, which this stub lacks.
 */
public class FunctionConfig {
    final int maxSize;
    final List<PhotoInfo> selected;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
        selected = builder.selected;
    }

    public static class Builder {
        private int maxSize = 9;
        private final List<PhotoInfo> selected = new ArrayList<>();

        public Builder setSelected(Collection<PhotoInfo> photos) {
            if (photos != null) selected.addAll(photos);
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
