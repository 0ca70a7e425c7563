// Host stand-in: temporary files kept in memory, each reached by an url.
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Ignores timeoutSeconds, so files never expire, unlike the platform's cache.
     */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String id = UUID.randomUUID().toString();
        files.put(id, out.toByteArray());
        return "tempfile/download.do?id=" + id + "&name=" + name;
    }
}
