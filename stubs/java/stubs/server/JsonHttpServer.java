// Stand-in servers' base: an HTTP server on a port (0: a free one) answering JSON, with the helpers the stubs share.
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

public abstract class JsonHttpServer {
    private final HttpServer server;

    protected JsonHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    protected abstract void handle(HttpExchange ex) throws IOException;

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Ordered JSON object from key, value, key, value... */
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
