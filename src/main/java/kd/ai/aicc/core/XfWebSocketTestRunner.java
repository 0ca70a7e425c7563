/*
 * Tests a WebSocket model endpoint: it connects with the instance's keys as headers, sends the
 * task body once the handshake opens, and stores one outcome in the local "aicc" cache under
 * "wsTest_" plus the task ID. `connect` returns at once and the callbacks run later on the
 * socket's thread, so readers must poll the cache for the entry. `record` keeps only the first
 * outcome, so the `onClose` that follows a reply cannot overwrite it.
 */
package kd.ai.aicc.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import kd.ai.aicc.core.domain.Instance;
import kd.ai.aicc.core.domain.Task;
import kd.ai.aicc.core.util.EngineCacheUtil;
import kd.bos.cache.LocalMemoryCache;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket连接测试：发送任务请求体，结果记入本地缓存aicc的wsTest_任务ID，任何失败也记录
 */
public class XfWebSocketTestRunner {

    public void run(Executor.TaskRunner runner) {
        Task task = runner.getTask();
        Instance instance = runner.getInstance();
        LocalMemoryCache cache = EngineCacheUtil.getLocalCache("aicc");
        String tag = "wsTest_" + task.getId();
        Map<String, String> headers = new HashMap<>();
        // `String.valueOf` sends the literal text "null" when a key is unset.
        headers.put("X-Api-Key", String.valueOf(instance.getSecretKey()));
        headers.put("X-Api-Secret", String.valueOf(instance.getProxyUserSecretKey()));
        try {
            new WebSocketClient(new URI(instance.getModelUrl()), headers) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // The body is sent only after the handshake, never before.
                    send(task.getRequestBody());
                }

                @Override
                public void onMessage(String message) {
                    // A header with code 0 records success. Any other code records the header's
                    // message, and a reply without a header records the whole reply text.
                    JSONObject header = JSON.parseObject(message).getJSONObject("header");
                    if (header != null && header.getIntValue("code") == 0) {
                        record(cache, tag, null);
                    } else {
                        record(cache, tag, header == null ? message : header.getString("message"));
                    }
                    // Closing triggers `onClose`, whose record is ignored because a result already
                    // exists.
                    close();
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // This becomes the stored result only when the connection closes before any
                    // reply or error was recorded.
                    record(cache, tag, "连接关闭：" + code + " " + reason);
                }

                @Override
                public void onError(Exception ex) {
                    record(cache, tag, String.valueOf(ex.getMessage()));
                }
            }.connect();
        } catch (Exception e) {
            // Reached for failures raised on the calling thread, such as a model URL that is not a
            // valid URI.
            record(cache, tag, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 只记第一个结果：errMsg为空即成功
     */
    private static synchronized void record(LocalMemoryCache cache, String tag, String errMsg) {
        if (cache.get(tag) != null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("result", errMsg == null ? "success" : "fail");
        result.put("errMsg", errMsg);
        cache.put(tag, result.toJSONString());
    }
}
