// Stand-in for an AI model provider's HTTP API: client-credentials token and chat completions.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers token and chat-completion requests with canned data: the chat reply only echoes the last
 * message's content rather than generating text, and issued tokens stay valid until the process
 * exits, because nothing removes them from the set despite the advertised expires_in of 3600.
 */
public class ModelProviderServer extends JsonHttpServer {
    private final String apiKey;
    private final String clientId;
    private final String clientSecret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public ModelProviderServer(int port, String apiKey, String clientId, String clientSecret)
            throws IOException {
        super(port);
        this.apiKey = apiKey;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        if (path.equals("/oauth/token")) {
            // fields of body and query string, each wrapped in '&'
            String query = ex.getRequestURI().getRawQuery();
            String form = "&" + URLDecoder.decode(body + "&" + query, "UTF-8") + "&";
            if (form.contains("&grant_type=client_credentials&")
                    && form.contains("&client_id=" + clientId + "&")
                    && form.contains("&client_secret=" + clientSecret + "&")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(ex, 200, obj("access_token", token, "expires_in", 3600));
            } else {
                send(ex, 401, obj("error", "invalid_client", "error_description", "wrong client"));
            }
        } else if (path.equals("/v1/chat/completions")) {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String bearer = auth.startsWith("Bearer ") ? auth.substring(7) : "";
            JSONObject req = parse(body);
            if (!bearer.equals(apiKey) && !tokens.contains(bearer)) {
                send(ex, 401, error("invalid_api_key", "API Key 无效"));
            } else if (req == null) {
                send(ex, 400, error("invalid_request", "请求体不是 JSON"));
            } else {
                Object last = at(req, "$.messages[-1].content");
                String content = last == null ? "你好，有什么可以帮你？" : "收到：" + last;
                JSONObject choice = obj("index", 0, "message", obj("role", "assistant", "content", content));
                send(ex, 200, obj("id", UUID.randomUUID().toString(), "model", req.getOrDefault("model", ""),
                        "choices", Collections.singletonList(choice)));
            }
        } else {
            send(ex, 404, error("not_found", "接口不存在"));
        }
    }

    private static JSONObject error(String code, String message) {
        return obj("error", obj("code", code, "message", message));
    }
}
