// Stand-in for an AI model provider's WebSocket chat endpoint: one question, one answer, then close.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import static stubs.server.JsonHttpServer.*; // obj, parse, at

/**
 * Checks the X-Api-Key and X-Api-Secret handshake headers, answers the first message by echoing
 * its last text content rather than giving model output, and then closes, so each connection
 * carries one exchange.
 */
public class ModelWsServer extends WebSocketServer {
    private final String apiKey;
    private final String apiSecret;
    private final CountDownLatch bound = new CountDownLatch(1);

    public ModelWsServer(int port, String apiKey, String apiSecret) {
        super(new InetSocketAddress(port));
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        setReuseAddr(true);
    }

    /** start() and wait until the port is bound, so that getPort() then gives the real port. */
    public void startAndWait() throws InterruptedException {
        start();
        bound.await();
    }

    @Override
    public void onStart() {
        bound.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(apiKey.equals(handshake.getFieldValue("X-Api-Key"))
                && apiSecret.equals(handshake.getFieldValue("X-Api-Secret")));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject req = parse(message);
        if (!Boolean.TRUE.equals(conn.getAttachment())) {
            conn.send(header(11200, "授权错误：密钥无效").toJSONString());
        } else if (req == null) {
            conn.send(header(10163, "参数错误：消息不是合法的 JSON").toJSONString());
        } else {
            Object domain = at(req, "$.parameter.chat.domain");
            Object text = at(req, "$.payload.message.text[-1].content");
            String reply = "[" + domain + "] 收到：" + (text == null ? message : text);
            conn.send(header(0, "Success").fluentPut("payload", obj("text", reply)).toJSONString());
        }
        conn.close();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("ModelWsServer: " + ex);
        bound.countDown(); // a failed bind must not leave startAndWait() hanging
    }

    private static JSONObject header(int code, String message) {
        return obj("header", obj("code", code, "message", message));
    }
}
