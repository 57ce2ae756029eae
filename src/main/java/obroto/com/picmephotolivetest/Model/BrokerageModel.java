/*
 * Public-field record for one brokerage entry with order, live room, amount and account totals;
 * the Integer fields may be null while the float fields default to zero.
 */
package obroto.com.picmephotolivetest.Model;

public class BrokerageModel {
    public Integer id;
    public Integer orderUserId;
    public String orderNo;
    public String liveName;
    public float money;
    public Integer state;
    public String createTime;
    public String refInvitationCode;
    public String orderUserName;
    public float waitAccount;
    public float historyAccount;
}
