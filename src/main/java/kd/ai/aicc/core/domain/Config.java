/*
 * Holds the public cloud server base URL and the two keys that `Utils.api2PostRequest` sends with
 * each request.
 */
package kd.ai.aicc.core.domain;

/**
 * 公有云服务的地址及密钥
 */
public class Config {

    /**
     * Request paths are appended to this verbatim.
     */
    private String publicCloudServerUrl;
    /**
     * Sent as the aicc-secretkey header.
     */
    private String secretKey;
    /**
     * Sent as the aicc-usersecretkey header.
     */
    private String proxyUserSecretKey;

    public String getPublicCloudServerUrl() {
        return publicCloudServerUrl;
    }

    public void setPublicCloudServerUrl(String publicCloudServerUrl) {
        this.publicCloudServerUrl = publicCloudServerUrl;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getProxyUserSecretKey() {
        return proxyUserSecretKey;
    }

    public void setProxyUserSecretKey(String proxyUserSecretKey) {
        this.proxyUserSecretKey = proxyUserSecretKey;
    }
}
