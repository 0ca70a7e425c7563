package kd.ai.aicc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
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
            throw new ExceptionInInitializerError(e);
        }
    }

    @BeforeEach
    void freshHost() {
        System.clearProperty("aicc.deploymethod");
        Host.reset();
    }

    protected static void deploy(String method) {
        System.setProperty("aicc.deploymethod", method);
    }

    /** Runs console commands and gives the lines the views showed meanwhile. */
    protected static List<String> run(String... commands) {
        int from = Host.LINES.size();
        PrintStream out = new PrintStream(new ByteArrayOutputStream());
        for (String command : commands) {
            Console.exec(command, out);
        }
        return new ArrayList<>(Host.LINES.subList(from, Host.LINES.size()));
    }

    protected static void has(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), "no '" + line + "' in " + lines);
        }
    }

    protected static void hasNo(List<String> lines, String prefix) {
        assertFalse(lines.stream().anyMatch(l -> l.startsWith(prefix)), prefix + " in " + lines);
    }

    /** The data of the current form. */
    protected static DynamicObject data() {
        return Host.current().model.data;
    }

    protected static String url(String path) {
        return "http://localhost:" + MODEL.getPort() + path;
    }

    /** A saved, enabled LLM service with one instance row at the url; gives its id. */
    protected static long llmService(String number, String modelUrl) {
        run("open aicc_service", "set number " + number, "set name " + number, "set modeltype LLM", "set llmtype 1",
                "set tablestatus true", "op newentry", "set modelurl " + modelUrl + " 0", "op save");
        long id = (Long) data().getPkValue();
        run("close");
        return id;
    }
}
