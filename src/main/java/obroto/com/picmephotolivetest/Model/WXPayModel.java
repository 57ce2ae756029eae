/*
 * Payment fields that Gson reads from the prepay response; packageValue is filled separately
 * because its JSON key is package.
 */
package obroto.com.picmephotolivetest.Model;

public class WXPayModel {
    public String appid;

    public String partnerid;

    public String prepayid;

    public String packageValue;

    public String noncestr;

    public String sign;

    public long timestamp;

    public String outTradeNo;
}
