/*
 * Order record that ConsumeRecordFragment fills from JSON rows through Gson. The fields are
 * private with getters only, so their values come from Gson's reflection rather than from setters.
 */
package obroto.com.picmephotolivetest.Model;

public class LiveRoomPriceModel {
    private Integer id;

    /**
     * Starts as "", so a row without liveName keeps an empty string, because Gson leaves absent
     * keys at their initialised values when a no-argument constructor exists.
     */
    private String liveName = "";

    private Integer userId;

    private int liveId;

    private Integer state;

    /**
     * Returns 0 when orderType is null, leaving the field itself null.
     */
    public Integer getOrderType() {
        if(orderType == null)
        {
            return 0;
        }
        return orderType;
    }

    private Integer orderType;

    private Integer payType;

    private String payItems;

    private String description;

    private Integer mobileInterface;

    private Integer cameraInterface;

    private Integer cameraStandType;

    private Integer cameraPartsNum;

    private Integer addressId;

    private Integer photographerNum;

    /**
     * The long and double fields are primitive and read as 0 when unset, while the Integer fields
     * can be null and their getters pass that null through.
     */
    private long liveStartTime;

    private Integer usedNum;

    private Integer packageType;

    private long packageYearStartTime;

    private long packageYearEndTime;

    private double money;

    private Integer couponId;

    private long createTime;

    private String no;

    private Integer storeTimeFlag;

    public String getPayItems() {
        return payItems;
    }

    public Integer getState() {
        return state;
    }

    public String getLiveName() {
        return liveName;
    }

    public double getMoney() {
        return money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getNo() {
        return no;
    }

    public Integer getMobileInterface() {
        return mobileInterface;
    }

    public Integer getCameraInterface() {
        return cameraInterface;
    }

    public Integer getCameraStandType() {
        return cameraStandType;
    }

    public Integer getAddressId() {
        return addressId;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public int getLiveId() {
        return liveId;
    }

    public Integer getCameraPartsNum() {
        return cameraPartsNum;
    }

    public Integer getUserId() {
        return userId;
    }
}
