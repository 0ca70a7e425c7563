/*
 * Holds the single HTTP client shared by this module, with a 5 s connect timeout and a 60 s socket
 * timeout. It reads the deploy mode and product code from system properties and the tenant from
 * the request context. It also posts to the public cloud service. `api2PostRequest` never throws:
 * a connection error, a non-200 status or an unparseable reply each becomes a map with errorCode
 * and a localized message, so callers branch on errorCode alone.
 */
package kd.ai.aicc.core;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.ai.aicc.core.domain.Config;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class Utils {

    /**
     * Also used by Authorization through `getClient`; it is not closed here, so it serves every
     * request for the life of the class.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.custom().setDefaultRequestConfig(
            RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(60000).build()).build();

    /**
     * 当前租户的部署方式，由宿主配置（aicc.deploymethod），默认私有云
     */
    public static DeployMethod checkLicenseType() {
        // `valueOf` needs an exact constant name, so a property such as "private" throws
        // IllegalArgumentException instead of falling back to the default.
        return DeployMethod.valueOf(System.getProperty("aicc.deploymethod", DeployMethod.PRIVATE_CLOUND.name()));
    }

    public static String getTenantID() {
        return RequestContext.get().getTenantId();
    }

    /**
     * Empty string when the property is unset.
     */
    public static String getProdInstCode() {
        return System.getProperty("aicc.prodinstcode", "");
    }

    public static CloseableHttpClient getClient() {
        return CLIENT;
    }

    /**
     * 带公有云密钥POST请求公有云服务，返回应答的JSON；任何失败都返回errorCode非"0"及失败原因message
     */
    public static Map<String, Object> api2PostRequest(Config config, String url, String body) {
        // The outer catch turns any exception into errorCode "-1"; an unreachable port yields a
        // message containing "Connect to localhost:1", as CoreTest checks.
        try {
            // The path is appended verbatim, so a server URL without a trailing slash needs a path
            // beginning with "/", such as "/kapi/v2/aicc/getAllService".
            HttpPost post = new HttpPost(config.getPublicCloudServerUrl() + url);
            post.setHeader("aicc-secretkey", config.getSecretKey());
            post.setHeader("aicc-usersecretkey", config.getProxyUserSecretKey());
            post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
            try (CloseableHttpResponse response = CLIENT.execute(post)) {
                int status = response.getStatusLine().getStatusCode();
                String text = EntityUtils.toString(response.getEntity(), "UTF-8");
                // A 503 reply "busy" becomes errorCode "503" with the message prefix followed by
                // "HTTP 503 busy".
                if (status != 200) {
                    return failure(String.valueOf(status), "HTTP " + status + " " + text);
                }
                // fastjson returns null for empty text, hence the fallback; a reply that is not
                // JSON throws instead and lands in the outer catch.
                Map<String, Object> result = JSON.parseObject(text);
                return result != null ? result : failure("-1", text);
            }
        } catch (Exception e) {
            return failure("-1", e.getMessage());
        }
    }

    /**
     * The reason is appended after the localized prefix; a null exception message appears as the
     * text "null".
     */
    private static Map<String, Object> failure(String errorCode, String reason) {
        Map<String, Object> result = new HashMap<>();
        result.put("errorCode", errorCode);
        result.put("message", ResManager.loadKDString("请求公有云服务失败：", "Utils_0", "ai-aicc-core", new Object[0]) + reason);
        return result;
    }
}
