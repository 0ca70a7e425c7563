// Stand-in launcher: runs the public-cloud, model HTTP and model WebSocket stubs until killed.
package stubs.server;

import java.util.HashMap;
import java.util.Map;

/**
 * A key=value argument overrides its default because it is put into the map later; joining the
 * current thread then keeps the process alive until killed.
 */
public class StubServers {
    public static void main(String[] args) throws Exception {
        String defaults = "cloudPort=8090 modelPort=8091 wsPort=8092 secretKey=sk-cloud userSecretKey=usk-cloud"
                + " apiKey=sk-model clientId=client-1 clientSecret=secret-1 apiSecret=ws-secret ";
        Map<String, String> a = new HashMap<>();
        for (String kv : (defaults + String.join(" ", args)).trim().split(" +")) {
            a.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
        }
        String sk = a.get("secretKey"), usk = a.get("userSecretKey"), key = a.get("apiKey");
        String id = a.get("clientId"), secret = a.get("clientSecret"), wsSecret = a.get("apiSecret");
        PublicCloudServer cloud = new PublicCloudServer(Integer.parseInt(a.get("cloudPort")), sk, usk);
        ModelProviderServer model = new ModelProviderServer(Integer.parseInt(a.get("modelPort")), key, id, secret);
        ModelWsServer ws = new ModelWsServer(Integer.parseInt(a.get("wsPort")), key, wsSecret);
        cloud.start();
        model.start();
        ws.startAndWait();
        System.out.println("cloud: http://localhost:" + cloud.getPort() + " secretKey=" + sk + " userSecretKey=" + usk);
        System.out.println("model: http://localhost:" + model.getPort() + " apiKey=" + key + " clientId=" + id
                + " clientSecret=" + secret);
        System.out.println("ws:    ws://localhost:" + ws.getPort() + "/v1/chat apiKey=" + key
                + " apiSecret=" + wsSecret);
        Thread.currentThread().join();
    }
}
