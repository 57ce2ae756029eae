/*
 * Plain holder of a video's string fields. Fields start as "", and setters store whatever they
 * get, including null; the getters map null back to "" through orEmpty.
 */
package obroto.com.picmephotolivetest.Model;

/**
 * One video of a live room, as video/list sends it and video/save takes it. The getters never
 * return null.
 */
public class LiveVideoModel {
    private String id = "";
    private String name = "";
    private String type = "";
    private String videoUrl = "";
    private String videoIdVod = "";
    /**
     * Kept as a string like the other fields; nothing here reads it as a boolean.
     */
    private String isShowBannerLocation = "";

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getId() {
        return orEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return orEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return orEmpty(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return orEmpty(videoUrl);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoIdVod() {
        return orEmpty(videoIdVod);
    }

    public void setVideoIdVod(String videoIdVod) {
        this.videoIdVod = videoIdVod;
    }

    public String getIsShowBannerLocation() {
        return orEmpty(isShowBannerLocation);
    }

    public void setIsShowBannerLocation(String isShowBannerLocation) {
        this.isShowBannerLocation = isShowBannerLocation;
    }
}
