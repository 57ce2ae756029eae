package obroto.com.picmephotolivetest.ManualUpload;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Pauses Glide's requests for the gallery picker while its grid scrolls or flings, as chosen, and
 * resumes them when it stops.
 */
public class GalleryScrollListener extends PauseOnScrollListener {

    public GalleryScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void pause() {
        Glide.with(getActivity()).pauseRequests();
    }
}
