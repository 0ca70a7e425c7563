/*
 * Builds the HTTP POST that carries a task's JSON request body to its instance's model URL, with a
 * Bearer credential chosen by the instance's authorization type. For BAIDU and XMINDAI the token
 * comes from a client-credentials form exchange with the instance's auth URL. That exchange uses
 * the shared client from Utils, so `createPost` makes one extra blocking round trip before it
 * returns. Any failed exchange surfaces as `KDBizException` carrying a localized prefix.
 */
package kd.ai.aicc.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kd.ai.aicc.core.domain.Instance;
import kd.ai.aicc.core.domain.Task;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Authorization {

    /**
     * 构造模型请求：APIKEY以密钥作Bearer令牌；BAIDU、XMINDAI先以客户端ID和密钥从认证URL换取access_token
     */
    public static HttpPost createPost(Instance instance, Task task) {
        HttpPost post = new HttpPost(instance.getModelUrl());
        post.setEntity(new StringEntity(task.getRequestBody(), ContentType.APPLICATION_JSON));
        // NONE falls to default and the post leaves with no Authorization header, as CoreTest
        // checks; a null auth type would make this switch throw NullPointerException.
        switch (instance.getAuthType()) {
            case APIKEY:
                post.setHeader("Authorization", "Bearer " + instance.getSecretKey());
                break;
            case BAIDU:
            case XMINDAI:
                post.setHeader("Authorization", "Bearer " + accessToken(instance));
                break;
            default:
        }
        return post;
    }

    private static String accessToken(Instance instance) {
        HttpPost post = new HttpPost(instance.getAuthUrl());
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
                new BasicNameValuePair("grant_type", "client_credentials"),
                new BasicNameValuePair("client_id", instance.getClientId()),
                new BasicNameValuePair("client_secret", instance.getSecretKey())), StandardCharsets.UTF_8));
        // Loaded once so that both failure paths below put the same localized prefix before their
        // detail.
        String failed = ResManager.loadKDString("获取access_token失败：", "Authorization_0", "ai-aicc-core", new Object[0]);
        try (CloseableHttpResponse response = Utils.getClient().execute(post)) {
            String text = EntityUtils.toString(response.getEntity(), "UTF-8");
            // A non-200 status skips parsing, so the raw reply body becomes the error text; a 200
            // reply without access_token fails the same way.
            JSONObject json = response.getStatusLine().getStatusCode() == 200 ? JSON.parseObject(text) : null;
            if (json == null || json.getString("access_token") == null) {
                throw new KDBizException(failed + text);
            }
            return json.getString("access_token");
        } catch (IOException e) {
            throw new KDBizException(failed + e.getMessage());
        }
    }
}
