// Stand-in for the public-cloud aicc service: tenant registration and service catalogue.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PublicCloudServer {
    private final HttpServer server;
    private final String secretKey;
    private final String userSecretKey;
    private final JSONObject catalogue;
    // tenatCode -> tenantId (requests are handled one at a time)
    private final Map<String, Long> tenants = new HashMap<>();

    public PublicCloudServer(int port, String secretKey, String userSecretKey) throws IOException {
        this.secretKey = secretKey;
        this.userSecretKey = userSecretKey;
        catalogue = parse(read(getClass().getResourceAsStream("/stubs/aicc-catalogue.json")));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!secretKey.equals(ex.getRequestHeaders().getFirst("aicc-secretkey"))
                || !userSecretKey.equals(ex.getRequestHeaders().getFirst("aicc-usersecretkey"))) {
            send(ex, 200, obj("errorCode", "401", "message", "密钥错误"));
        } else if (path.equals("/kapi/v2/aicc/initializePublicAiccService")) {
            JSONObject req = parse(read(ex.getRequestBody()));
            String code = req == null ? null : req.getString("tenatCode");
            if (code == null || code.isEmpty()) {
                send(ex, 200, obj("errorCode", "400", "message", "参数错误：缺少 tenatCode"));
                return;
            }
            JSONObject data = obj("tenantId", tenants.computeIfAbsent(code, k -> 100001L + tenants.size()));
            data.putAll(catalogue);
            send(ex, 200, obj("errorCode", "0", "message", "", "data", data));
        } else if (path.equals("/kapi/v2/aicc/getAllService")) {
            send(ex, 200, obj("errorCode", "0", "message", "", "data", catalogue));
        } else {
            send(ex, 404, obj("errorCode", "404", "message", "接口不存在"));
        }
    }

    /** Ordered JSON object from key, value, key, value... (helpers below are shared by the stubs) */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Parses a JSON object; null when the text is not one. */
    static JSONObject parse(String text) {
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Value at a JSONPath; null when absent or the path does not fit. */
    static Object at(Object root, String path) {
        try {
            return JSONPath.eval(root, path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
