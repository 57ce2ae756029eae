/*
 * Read-only record of a reservation: its fields start null, it has no setters, and each getter
 * except getId passes its field through orEmpty.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;

/**
 * One reservation (yuyue). getId returns null for one not saved yet; the other getters never
 * return null.
 */
public class ReserveInfomationModel implements Serializable {
    private String id;
    private String name;
    private String mobile;
    private String weixin;
    private String description;
    private String tag;
    private String headImage;
    private String bannerImage;

    /**
     * null becomes ""; every other string is returned as is.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Left raw, so a missing id stays apart from an empty one.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return orEmpty(name);
    }

    public String getMobile() {
        return orEmpty(mobile);
    }

    public String getWeixin() {
        return orEmpty(weixin);
    }

    public String getDescription() {
        return orEmpty(description);
    }

    /** Tags joined by commas. */
    public String getTag() {
        return orEmpty(tag);
    }

    public String getHeadImage() {
        return orEmpty(headImage);
    }

    public String getBannerImage() {
        return orEmpty(bannerImage);
    }
}
