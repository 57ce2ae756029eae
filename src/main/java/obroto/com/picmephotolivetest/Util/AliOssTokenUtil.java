package obroto.com.picmephotolivetest.Util;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.AliOssToken;

/**
 * Fetches the STS token that OSS uploads are signed with. It blocks, so it is called from worker
 * threads.
 */
public class AliOssTokenUtil {

    /**
     * Reads AccessKeyId, AccessKeySecret, SecurityToken and Expiration from the answer's "data"
     * object (or from the answer itself when it has none). Returns null when the fetch or the parse
     * fails.
     */
    public static AliOssToken fetchToken(int userId) {
        String body = NetworkUtil.fetchSync(ApiUrls.baseUrl + ApiUrls.aliAppTokenGetPath + "?userId=" + userId);
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (data == null) data = json;
            return new AliOssToken(data.getString("AccessKeyId"), data.getString("AccessKeySecret"),
                    data.getString("SecurityToken"), data.optLong("Expiration"));
        } catch (JSONException e) {
            RemoteLog.logError("AliOssTokenUtil", "no token: " + e.getMessage());
            return null;
        }
    }
}
