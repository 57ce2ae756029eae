/*
 * Holds one set of access credentials: a key id, a key secret, a security token and a numeric
 * expiration. All four are set together by the constructor, and each can be read or replaced
 * through its getter and setter.
 */
package obroto.com.picmephotolivetest.Model;

public class AliOssToken {
	private long Expiration;
	private String SecurityToken;
	private String AccessKeyId;
	private String AccessKeySecret;

	/**
	 * The parameters come in a different order from the field declarations: key id, secret, token,
	 * then expiration.
	 */
	public AliOssToken(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
		this.AccessKeyId = accessKeyId;
		this.AccessKeySecret = accessKeySecret;
		this.SecurityToken = securityToken;
		this.Expiration = expiration;
	}

	public long getExpiration() {
		return Expiration;
	}

	public void setExpiration(long expiration) {
		Expiration = expiration;
	}

	public String getAccessKeyId() {
		return AccessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		AccessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return AccessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		AccessKeySecret = accessKeySecret;
	}

	public String getSecurityToken() {
		return SecurityToken;
	}

	public void setSecurityToken(String securityToken) {
		SecurityToken = securityToken;
	}
}
