/*
 * Checks how `Utils.api2PostRequest` maps each kind of failure into its result map, and that a
 * blank authorization type adds no credential header.
 */
package kd.ai.aicc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.HostTest;
import kd.ai.aicc.core.domain.Config;
import kd.ai.aicc.core.domain.Instance;
import kd.ai.aicc.core.domain.Task;
import org.junit.jupiter.api.Test;

class CoreTest extends HostTest {

    /**
     * Only the server URL is set, so both key headers carry null values.
     */
    private static Map<String, Object> post(String serverUrl) {
        Config config = new Config();
        config.setPublicCloudServerUrl(serverUrl);
        return Utils.api2PostRequest(config, "/kapi/v2/aicc/getAllService", "{}");
    }

    /**
     * An empty reason matches any message, so for such a call only the prefix and the non-zero
     * code are checked.
     */
    private static void failure(Map<String, Object> result, String reason) {
        assertNotEquals("0", result.get("errorCode"));
        assertTrue(result.get("message").toString().startsWith("请求公有云服务失败：")
                && result.get("message").toString().contains(reason), result.toString());
    }

    @Test
    void api2PostRequestFailures() throws Exception {
        // Port 1 is expected to refuse connections, so the exception text reaches the message.
        failure(post("http://localhost:1"), "Connect to localhost:1");
        List<String> bodies = new ArrayList<>();
        HttpServer down = server(503, "busy", bodies);
        failure(post("http://localhost:" + down.getAddress().getPort()), "HTTP 503 busy");
        HttpServer text = server(200, "not json", bodies);
        // A 200 reply that is not JSON fails while parsing, giving errorCode "-1".
        failure(post("http://localhost:" + text.getAddress().getPort()), "");
        down.stop(0);
        text.stop(0);
        // The first body comes from the 503 server and shows that "{}" was sent unchanged.
        assertEquals("{}", bodies.get(0));
    }

    @Test
    void noneAuthorizationSendsNoCredentials() {
        Instance instance = new Instance();
        instance.setAuthType(AuthorizationType.parse(""));
        instance.setModelUrl(url("/v1/chat/completions"));
        // A key is set so the test proves it is still left out for NONE.
        instance.setSecretKey("key");
        Task task = new Task();
        task.setRequestBody("{}");
        assertEquals(AuthorizationType.NONE, instance.getAuthType());
        assertNull(Authorization.createPost(instance, task).getFirstHeader("Authorization"));
    }
}
