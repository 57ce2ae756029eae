/*
 * Serializable record of one print image, with ids, a state, a print count and three file or image
 * strings. The string setters trim their input. equals, hashCode and toString all work over the
 * same eight fields through the getters, so two records are equal exactly when every field
 * matches, nulls included.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;

public class LiveAppPrintImage implements Serializable {
    /**
     * Fixed serialization id; toString prints it as well.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;

    private Integer liveId;

    private Integer imageId;

    private Integer state;

    private Integer printNum;

    private String fileName;

    private String imgMin;

    private String img;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLiveId() {
        return liveId;
    }

    public void setLiveId(Integer liveId) {
        this.liveId = liveId;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getPrintNum() {
        return printNum;
    }

    public void setPrintNum(Integer printNum) {
        this.printNum = printNum;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // Null stays null and other values lose leading and trailing whitespace, so " a.jpg " is
        // stored as "a.jpg".
        this.fileName = fileName == null ? null : fileName.trim();
    }

    public String getImgMin() {
        return imgMin;
    }

    public void setImgMin(String imgMin) {
        this.imgMin = imgMin == null ? null : imgMin.trim();
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img == null ? null : img.trim();
    }

    /**
     * Requires exactly the same class, so a subclass instance is never equal to a plain
     * LiveAppPrintImage. It then compares each of the eight fields null-safely: two nulls match,
     * while a null and a value do not.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (getClass() != that.getClass()) {
            return false;
        }
        LiveAppPrintImage other = (LiveAppPrintImage) that;
        return (this.getId() == null ? other.getId() == null : this.getId().equals(other.getId()))
            && (this.getLiveId() == null ? other.getLiveId() == null : this.getLiveId().equals(other.getLiveId()))
            && (this.getImageId() == null ? other.getImageId() == null : this.getImageId().equals(other.getImageId()))
            && (this.getState() == null ? other.getState() == null : this.getState().equals(other.getState()))
            && (this.getPrintNum() == null ? other.getPrintNum() == null : this.getPrintNum().equals(other.getPrintNum()))
            && (this.getFileName() == null ? other.getFileName() == null : this.getFileName().equals(other.getFileName()))
            && (this.getImgMin() == null ? other.getImgMin() == null : this.getImgMin().equals(other.getImgMin()))
            && (this.getImg() == null ? other.getImg() == null : this.getImg().equals(other.getImg()));
    }

    /**
     * Mixes the eight fields in a fixed order with the multiplier 31, using 0 for null, so equal
     * objects get equal hashes. For example, id 5 gives 31*1+5 = 36, and a null liveId then gives
     * 36*31 = 1116. Large values wrap around in int arithmetic.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        result = prime * result + ((getLiveId() == null) ? 0 : getLiveId().hashCode());
        result = prime * result + ((getImageId() == null) ? 0 : getImageId().hashCode());
        result = prime * result + ((getState() == null) ? 0 : getState().hashCode());
        result = prime * result + ((getPrintNum() == null) ? 0 : getPrintNum().hashCode());
        result = prime * result + ((getFileName() == null) ? 0 : getFileName().hashCode());
        result = prime * result + ((getImgMin() == null) ? 0 : getImgMin().hashCode());
        result = prime * result + ((getImg() == null) ? 0 : getImg().hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output looks like LiveAppPrintImage [Hash = ..., id=..., serialVersionUID=1]. The hash
        // is derived from the fields, so it changes whenever a field changes.
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        sb.append(", liveId=").append(liveId);
        sb.append(", imageId=").append(imageId);
        sb.append(", state=").append(state);
        sb.append(", printNum=").append(printNum);
        sb.append(", fileName=").append(fileName);
        sb.append(", imgMin=").append(imgMin);
        sb.append(", img=").append(img);
        sb.append(", serialVersionUID=").append(serialVersionUID);
        sb.append("]");
        return sb.toString();
    }
}
