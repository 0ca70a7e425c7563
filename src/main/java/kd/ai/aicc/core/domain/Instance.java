/*
 * Describes one model service instance: where requests go, how they are authorized, and its
 * parallel settings. Authorization reads the auth type, model URL, auth URL, client ID and secret
 * key. `XfWebSocketTestRunner` also sends the proxy user secret key. `getHost` derives a short
 * host name from the model URL.
 */
package kd.ai.aicc.core.domain;

import java.net.URI;

import kd.ai.aicc.core.AuthorizationType;

/**
 * 服务实例：模型地址、认证及并发
 */
public class Instance {

    /**
     * Must be set before `Authorization.createPost` is called.
     */
    private AuthorizationType authType;
    private String modelUrl;
    /**
     * Used only for BAIDU and XMINDAI to obtain the access token.
     */
    private String authUrl;
    private String clientId;
    /**
     * Sent as the Bearer token for APIKEY, as client_secret in the token exchange, and as
     * X-Api-Key in the WebSocket test.
     */
    private String secretKey;
    private String proxyUserSecretKey;
    private String parallelType;
    private int maxParallel;

    public AuthorizationType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthorizationType authType) {
        this.authType = authType;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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

    public void setParallelType(String parallelType) {
        this.parallelType = parallelType;
    }

    public void setMaxParallel(int maxParallel) {
        this.maxParallel = maxParallel;
    }

    /**
     * 模型地址的主机名，地址无法解析时为地址本身
     */
    public String getHost() {
        try {
            return new URI(modelUrl).getHost();
        } catch (Exception e) {
            return modelUrl;
        }
    }
}
