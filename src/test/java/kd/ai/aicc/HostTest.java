/*
 * Base for tests that drive the host's console against local servers from stubs.server. The static
 * block starts the cloud, model and WebSocket servers once per JVM on port 0, so the system picks
 * free ports. Before each test the deploy property is cleared and the host is reset, so forms and
 * data do not carry over. Tests send console commands through `run`, receive only the view lines
 * those commands produced, assert on them with `has` and `hasNo`, and read the open form through
 * `data`.
 */
package kd.ai.aicc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import stubs.host.Console;
import stubs.host.Host;
import stubs.server.ModelProviderServer;
import stubs.server.ModelWsServer;
import stubs.server.PublicCloudServer;

/** Runs the jobs through the console's host, with the outside stand-ins on free ports. */
public abstract class HostTest {

    protected static final PublicCloudServer CLOUD;
    protected static final ModelProviderServer MODEL;
    protected static final ModelWsServer WS;

    static {
        try {
            CLOUD = new PublicCloudServer(0, "sk", "usk");
            CLOUD.start();
            MODEL = new ModelProviderServer(0, "key", "client", "secret");
            MODEL.start();
            WS = new ModelWsServer(0, "key", "wssecret");
            WS.startAndWait();
        } catch (Exception e) {
            // Any start failure aborts class initialization, so every subclass fails rather than
            // running against missing servers.
            throw new ExceptionInInitializerError(e);
        }
    }

    @BeforeEach
    void freshHost() {
        // System properties are JVM-wide, so a `deploy` call from an earlier test would otherwise
        // persist.
        System.clearProperty("aicc.deploymethod");
        Host.reset();
    }

    /**
     * Must be a `DeployMethod` constant name, because `Utils.checkLicenseType` uses `valueOf`.
     */
    protected static void deploy(String method) {
        System.setProperty("aicc.deploymethod", method);
    }

    /** Runs console commands and gives the lines the views showed meanwhile. */
    protected static List<String> run(String... commands) {
        // The count taken before the commands run marks where this call's lines begin; the
        // console's own output is discarded into a buffer.
        int from = Host.LINES.size();
        PrintStream out = new PrintStream(new ByteArrayOutputStream());
        for (String command : commands) {
            Console.exec(command, out);
        }
        // Copied because `subList` is a view that later runs would change.
        return new ArrayList<>(Host.LINES.subList(from, Host.LINES.size()));
    }

    protected static void has(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), "no '" + line + "' in " + lines);
        }
    }

    /**
     * Matches by prefix, so `hasNo(lines, "aicc_agent_service: show")` forbids any show line from
     * that form.
     */
    protected static void hasNo(List<String> lines, String prefix) {
        assertFalse(lines.stream().anyMatch(l -> l.startsWith(prefix)), prefix + " in " + lines);
    }

    /** The data of the current form. */
    protected static DynamicObject data() {
        return Host.current().model.data;
    }

    protected static String url(String path) {
        // Builds a URL on the model server for the given path.
        return "http://localhost:" + MODEL.getPort() + path;
    }

    /** A saved, enabled LLM service with one instance row at the url; gives its id. */
    protected static long llmService(String number, String modelUrl) {
        // Opens the service form, fills its fields, adds one entry row whose model URL goes into
        // row 0, and saves. The id must be read before close, because `data()` reads the current
        // form.
        run("open aicc_service", "set number " + number, "set name " + number, "set modeltype LLM", "set llmtype 1",
                "set tablestatus true", "op newentry", "set modelurl " + modelUrl + " 0", "op save");
        long id = (Long) data().getPkValue();
        run("close");
        return id;
    }

    /** Saves a new entity with the given field, value pairs through the host's data; gives its id. */
    protected static long save(String entity, Object... fieldValues) {
        // Arguments alternate field name and value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        // The primary key is assigned during save.
        return (Long) o.getPkValue();
    }

    protected static DynamicObject stored(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    protected static List<String> numbers(String entity) {
        return QueryServiceHelper.query(entity, "number", null).stream().map(o -> o.getString("number"))
                .collect(Collectors.toList());
    }

    /** A server answering every request with the status and reply, keeping the request bodies. */
    protected static HttpServer server(int status, String reply, List<String> bodies) throws IOException {
        // Port 0 picks a free port and backlog 0 keeps the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", ex -> {
            // The body is stored before the reply is sent, so it is already in the list when the
            // caller's request returns.
            bodies.add(new String(ByteStreams.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the character count; an empty reply passes 0,
            // which this server API treats as a chunked body.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }
}
