/*
 * Serializable, cloneable description of one live room: times, location, images, watermark
 * settings, feature flags, payment state, tags, sponsors and flow entries. Most fields are public,
 * and the getters replace a null value with "" or 0. The string getters store that replacement in
 * the field, whereas getGuestUploadEnable only returns 0 and leaves the field null. clone yields a
 * shallow copy, so a copy shares its list instances with the original.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveRoomModel implements Serializable, Cloneable {

    /**
     * Object.clone copies each field value, so the tags, Sponsors, flows and flowDates lists are
     * shared between the original and the copy, and adding to a list in one is seen in the other.
     * Because the class implements Cloneable, the catch branch is not expected to run; if it did,
     * the method would return null.
     */
    @Override
    public Object clone() {// 该方法是object中的，核心就是调用父类的clone();
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Like most getters here, it turns a stored null into "" and writes it back, so the field
     * itself is non-null after the first call.
     */
    public String getLiveToken() {
        if (liveToken == null) {
            liveToken = "";
        }

        return liveToken;

    }

    /**
     * Plain accessors for isOpenPrint; the field is also public and can be set directly.
     */
    public int getIsOpenPrint() {
        return isOpenPrint;
    }

    public void setIsOpenPrint(int isOpenPrint) {
        this.isOpenPrint = isOpenPrint;
    }

    /**
     * Public fields can be read directly, which skips the null-to-"" conversion the getters apply,
     * so code reading them that way must handle null itself.
     */
    public int id;
    public String name;
    /**
     * startTime, endTime and createTime are numeric while startTimeStr and endtimeStr hold text.
     * The two forms are set independently, and nothing here keeps them in step.
     */
    public long startTime;
    public long endTime;
    public String startTimeStr = "";
    public String endtimeStr = "";
    public long createTime;
    public String storeTime = "";
    public long storeTimeFlag;
    public int userId;
    public int viewNum;
    public int viewNumBigPic;
    /**
     * These private fields are reached only through their getters and setters, and the getters
     * return "" in place of null.
     */
    private String watermarkStyleLocation;
    private String watermarkStyleLocation2;
    public String photographeruseridstr = "";
    public String watermarkImagePath = "";
    public String localwatermarkImagePath = "";
    private Integer isNeedWatermark2;
    private String watermarkImagePath2;
    public String img = "";
    public String localimg = "";
    public String minImg = "";
    public String localMinImg = "";
    public String liveToken = "";
    public String region = "";
    public String address = "";
    public String province = "";
    public String city = "";
    public String description = "";
    /**
     * Defaults to the text "0" rather than an empty string.
     */
    public String storeTimePrice = "0";
    public String storeTimePriceStr = "";
    public String orderNo;
    public int isTestRoom = 0;
    public int state;
    /**
     * Starts at -1, while every other int field here starts at 0.
     */
    public int type = -1;
    public int isPhotoAlbum;                                                                                //免费领取相册  0代表关闭 1代表开启
    public int autoFilter;
    public ArrayList<String> flowDates = new ArrayList<>();
    public int isBrandImage;                                                                                //品牌配图  0代表关闭  1代表开启
    public int isGame;                                                                               //游戏  0代表关闭  1代表开启
    public int isImageFunction;                                                                                //框内搜索  0代表关闭  1代表开启
    public int isNeedWatermark;                                                                             //查看图片去掉watermark  0代表去掉  1代表不去掉
    public int isLongTermStore;                                                                             //没有长期保存 0代表没有  1代表有
    public int isPictureNumAdd;                                                                             //对图片数量有多的要求 0代表没有  1代表有
    public int isPictureQulityEnhance;                                                                      //图片质量增强 0代表没有  1代表有
    public int isBackRetouch;                                                                               //后期是否需要人为处理 0代表没有 1代表有
    public int downloadNum;                                                                                 //可以下载的图片张数
    public int isOpenVideo = 0;                                                                             //是否开启视频转播
    private String shareText;                                                                               //分享直播
    private String shareImage;                                                                              //分享图片
    public int payType;                                                                                     //支付方式 0代表在线 1代表现金 2代表免费
    public int isOpenPrint = 0;                                                                                    //是否开启打印 0代表没有 1代表有
    public Integer yuyueId = 0;                                                                             //预约id -1代表没有预约
    public long wordSearchFlag;
    public long faceSearchFlag;
    public int payState;                                                                                    //支付状态 0代表未支付 1代表已支付  2代表现金未支付
    public String price;
    /**
     * tags, Sponsors and flows, like flowDates, start as empty lists, and clone shares them with
     * any copy.
     */
    public ArrayList<TagModel> tags = new ArrayList<TagModel>();
    public ArrayList<LiveAppSponsor> Sponsors = new ArrayList<LiveAppSponsor>();
    public ArrayList<FlowModel> flows = new ArrayList<FlowModel>();                                         //流程
    private String minImgRedirectUrl;
    /**
     * Kept boxed so a missing value can stay null; getGuestUploadEnable reports that case as 0.
     */
    private Integer guestUploadEnable;  //0关闭,1开启

    public String getWatermarkImagePath() {
        if (watermarkImagePath == null) {
            watermarkImagePath = "";
        }

        return watermarkImagePath;
    }

    public String getAddress() {
        if (address == null) {
            address = "";
        }

        return address;
    }

    public String getRegion() {
        if (region == null) {
            region = "";
        }

        return region;
    }

    public String getProvince() {
        if (province == null) {
            province = "";
        }

        return province;
    }

    public String getCity() {
        if (city == null) {
            city = "";
        }

        return city;
    }

    public String getDescription() {
        if (description == null) {
            description = "";
        }

        return description;
    }

    public String getPhotographeruseridstr() {
        if (photographeruseridstr == null) {
            photographeruseridstr = "";
        }

        return photographeruseridstr;
    }

    public String getWatermarkStyleLocation() {
        if (watermarkStyleLocation == null) {
            watermarkStyleLocation = "";
        }

        return watermarkStyleLocation;
    }

    public void setWatermarkStyleLocation(String watermarkStyleLocation) {
        this.watermarkStyleLocation = watermarkStyleLocation;
    }

    public String getWatermarkStyleLocation2() {
        if (watermarkStyleLocation2 == null) {
            watermarkStyleLocation2 = "";
        }

        return watermarkStyleLocation2;
    }

    public void setWatermarkStyleLocation2(String watermarkStyleLocation2) {
        this.watermarkStyleLocation2 = watermarkStyleLocation2;
    }

    public String getShareText() {
        if (shareText == null) {
            shareText = "";
        }

        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareImage() {
        if (shareImage == null) {
            shareImage = "";
        }

        return shareImage;
    }

    /**
     * If a null was assigned after construction, this restores "" and keeps it in the field.
     */
    public String getImg() {
        if (img == null) {
            img = "";
        }

        return img;
    }

    public String getMinImg() {
        if (minImg == null) {
            minImg = "";
        }

        return minImg;
    }

    /**
     * The field is private, so this getter is its only read path and always yields a non-null
     * string.
     */
    public String getMinImgRedirectUrl() {
        if (minImgRedirectUrl == null) {
            minImgRedirectUrl = "";
        }

        return minImgRedirectUrl;
    }

    public void setMinImgRedirectUrl(String minImgRedirectUrl) {
        this.minImgRedirectUrl = minImgRedirectUrl;
    }

    /**
     * Unlike getGuestUploadEnable, this stores 0 into the field on a null, so later reads see 0 as
     * well.
     */
    public Integer getIsNeedWatermark2() {
        if (isNeedWatermark2 == null) {
            isNeedWatermark2 = 0;
        }
        return isNeedWatermark2;
    }

    public void setIsNeedWatermark2(Integer isNeedWatermark2) {
        this.isNeedWatermark2 = isNeedWatermark2;
    }

    public String getWatermarkImagePath2() {
        if (watermarkImagePath2 == null) {
            watermarkImagePath2 = "";
        }
        return watermarkImagePath2;
    }

    public void setWatermarkImagePath2(String watermarkImagePath2) {
        this.watermarkImagePath2 = watermarkImagePath2;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    /**
     * Returns 0 for null without writing it back, so the field stays null until the setter assigns
     * a value.
     */
    public Integer getGuestUploadEnable() {
        if (guestUploadEnable == null) {
            return 0;
        } else {
            return guestUploadEnable;
        }

    }

    public void setGuestUploadEnable(Integer guestUploadEnable) {
        this.guestUploadEnable = guestUploadEnable;
    }
}
