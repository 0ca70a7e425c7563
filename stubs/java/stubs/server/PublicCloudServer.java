// Stand-in for the public-cloud aicc service: tenant registration and service catalogue.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Tenant ids come from an in-memory counter starting at 100001, so numbering starts over after a
 * restart, and both endpoints return the same catalogue loaded once from a resource file.
 */
public class PublicCloudServer extends JsonHttpServer {
    private final String secretKey;
    private final String userSecretKey;
    private final JSONObject catalogue;
    // tenatCode -> tenantId (requests are handled one at a time)
    private final Map<String, Long> tenants = new HashMap<>();

    public PublicCloudServer(int port, String secretKey, String userSecretKey) throws IOException {
        super(port);
        this.secretKey = secretKey;
        this.userSecretKey = userSecretKey;
        catalogue = parse(read(getClass().getResourceAsStream("/stubs/aicc-catalogue.json")));
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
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
}
