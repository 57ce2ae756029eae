package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;

/**
 * One sponsor image of a live room with its link; the live/info "sponsors" array holds these.
 */
public class LiveAppSponsor implements Serializable {
    public int id;
    public int liveId;
    public String img = "";
    public String url = "";

    public LiveAppSponsor(int liveId, String img, String url) {
        this.liveId = liveId;
        this.img = img;
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
