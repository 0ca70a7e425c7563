/*
 * Drives the aicc_service form's connection test through scripted host commands and checks the
 * messages it reports for HTTP and WebSocket model URLs, for each authentication type, and for
 * non-LLM model types. Each test builds one LLM service with a single entry row through service(),
 * then changes fields of row 0 and runs op connecttest again, so settings from earlier steps carry
 * into later ones. Failures are matched by message kind and a fragment of text, because the full
 * text carries details from the failing call.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kd.ai.aicc.HostTest;
import org.junit.jupiter.api.Test;

class ConnectionTest extends HostTest {

    /**
     * Opens a new service, makes it an LLM of llmtype 1, adds one entry row with the given model
     * URL and selects it; the trailing 0 in each set command addresses row 0.
     */
    private static void service(String modelUrl) {
        run("open aicc_service", "set modeltype LLM", "set llmtype 1", "op newentry", "set modelurl " + modelUrl + " 0",
                "select 0");
    }

    /**
     * Passes when any output line is a failed-test message of the given kind (tip or error) that
     * contains text; an empty text accepts any such message. The whole line list is the assertion
     * message.
     */
    private static void failed(List<String> lines, String kind, String text) {
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("aicc_service: " + kind + " 测试失败：") && l.contains(text)),
                lines.toString());
    }

    @Test
    void httpTestPerAuthType() {
        service(url("/v1/chat/completions"));
        has(run("set authtype APIKEY 0", "set secretkey key 0", "op connecttest"), "aicc_service: success 测试成功");
        // The row keeps APIKEY auth and only the key changes, so the failure is down to the key.
        failed(run("set secretkey wrong 0", "op connecttest"), "tip", "invalid_api_key");
        // BAIDU auth takes a token from authurl using clientid and secretkey; the secret is set in
        // the next run, together with the test.
        run("set authtype BAIDU 0", "set authurl " + url("/oauth/token") + " 0", "set clientid client 0");
        has(run("set secretkey secret 0", "op connecttest"), "aicc_service: success 测试成功");
        failed(run("set clientid other 0", "op connecttest"), "tip", "获取access_token失败");
        // Nothing listens on port 1, so the request itself fails instead of getting a reply.
        failed(run("set authtype APIKEY 0", "set modelurl http://localhost:1/v1 0", "op connecttest"), "tip",
                "请求localhost失败：");
    }

    @Test
    void bodyTakesMissingCustomParamsAndModelForEachRow() throws Exception {
        List<String> bodies = new ArrayList<>();
        HttpServer server = server(200, "{}", bodies);
        String modelUrl = "http://localhost:" + server.getAddress().getPort() + "/chat";
        service(modelUrl);
        // Row 0 gets stream and temperature as custom params but no model, so its body takes
        // configmodel m1; row 1 names model m2 in its own params. With both rows selected, one
        // request is posted per row.
        run("set configmodel m1", "set customparam {\"stream\":true,\"temperature\":0.3} 0", "op newentry",
                "set modelurl " + modelUrl + " 1", "set customparam {\"model\":\"m2\"} 1", "select 0 1", "op connecttest");
        // The bodies list holds the body of each request the server received.
        server.stop(0);
        assertEquals(2, bodies.size());
        JSONObject first = JSON.parseObject(bodies.get(0));
        // The request is sent with stream false even though the custom param says true.
        assertEquals(false, first.get("stream"));
        assertEquals(0.3, first.getDoubleValue("temperature"));
        assertEquals("m1", first.get("model"));
        // The fixed prompt goes in as the content of the first message.
        assertEquals("你好", first.getJSONArray("messages").getJSONObject(0).get("content"));
        assertEquals("m2", JSON.parseObject(bodies.get(1)).get("model"));
    }

    @Test
    void webSocketTest() {
        // usersecretkey is checked by the WebSocket endpoint, so a wrong one below gives an
        // authorization error.
        service("ws://localhost:" + WS.getPort() + "/v1/chat");
        has(run("set secretkey key 0", "set usersecretkey wssecret 0", "op connecttest"),
                "aicc_service: success 测试成功，连接正常。");
        has(run("set usersecretkey wrong 0", "op connecttest"), "aicc_service: error 测试失败：授权错误：密钥无效");
        // The preemptive timeout aborts the run if connecting to the unreachable ws URL hangs for
        // more than 20 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () ->
                failed(run("set modelurl ws://localhost:1/v1/chat 0", "op connecttest"), "error", ""));
    }

    @Test
    void otherModelTypesAreNotTested() {
        service(url("/v1/chat/completions"));
        // Only modeltype changes and the LLM row stays, yet EMBEDDING is not tested: a tip and an
        // error appear and no success.
        List<String> lines = run("set modeltype EMBEDDING", "op connecttest");
        has(lines, "aicc_service: tip 暂不支持该模型类型测试", "aicc_service: error 暂不支持该模型类型测试");
        hasNo(lines, "aicc_service: success");
    }
}
