/*
 * Checks the aicc_config initialize operation against the CLOUD endpoint under a public-cloud
 * client deployment, and the AiccServiceDataHelper.SaveAiccService import of a catalogue payload.
 * A good user key stores status and tenant id and replaces services and service types; a bad one
 * leaves bill and catalogue untouched. Other deployments close the form with a message. The last
 * two tests call SaveAiccService directly with hand-built JSON to check a failing save and a
 * createtime that cannot be parsed.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.HostTest;
import kd.ai.aicc.plugin.common.AiccServiceDataHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.Test;
import stubs.host.Host;

class InitializeTest extends HostTest {

    /**
     * Deploys as a public-cloud client first, since other deployments close aicc_config when it
     * opens.
     */
    private static List<String> initialize(String userSecretKey) {
        deploy("PUBLIC_CLOUND_CLIENT");
        return run("open aicc_config", "set publiccloudserverurl http://localhost:" + CLOUD.getPort(), "set secretkey sk",
                "set usersecretkey " + userSecretKey, "op initialize");
    }

    @Test
    void initializeStoresTenantAndReplacesCatalogue() {
        // A service that already exists and that the import must remove.
        save("aicc_service", "number", "old");
        initialize("usk");
        DynamicObject config = stored("aicc_config", (Long) data().getPkValue());
        assertEquals("C", config.getString("status"));
        assertTrue(config.getLong("tenantid") > 100000L);
        assertEquals(Arrays.asList("chat-pro", "chat-lite", "text-embedding"), numbers("aicc_service"));
        assertEquals(Arrays.asList("llm", "embedding"), numbers("aicc_servicetype"));
    }

    @Test
    void wrongKeyLeavesBillAsItWas() {
        has(initialize("bad"), "aicc_config: error [401] 密钥错误 (0)");
        // Primary key 0 means the bill was never saved.
        assertEquals(0L, data().getPkValue());
        assertNull(data().get("status"));
        assertNull(data().get("tenantid"));
        assertTrue(numbers("aicc_service").isEmpty());
    }

    @Test
    void privateCloudAndServerRefuse() {
        has(run("open aicc_config"), "aicc_config: message 私有云租户无需初始化", "aicc_config: closed");
        // Even after the form closed, invoking initialize on its first view does not succeed.
        assertFalse(Host.VIEWS.get(0).invokeOperation("initialize").isSuccess());
        deploy("PUBLIC_CLOUND_SERVER");
        has(run("open aicc_config"), "aicc_config: message sass服务端无需初始化", "aicc_config: closed");
    }

    @Test
    void failingCatalogueSaveKeepsOldRows() {
        save("aicc_service", "number", "old");
        // The status value is expected to be too long for its field, so the save throws; the old
        // row still being there shows the replacement does not leave old rows deleted when the new
        // ones fail.
        Map<String, Object> bad = JSON.parseObject("{\"data\":{\"serviceTypes\":[],\"services\":["
                + "{\"id\":7,\"number\":\"new\",\"createtime\":\"2024-01-01 00:00:00\",\"status\":\"TOO LONG\"}]}}");
        assertThrows(RuntimeException.class, () -> AiccServiceDataHelper.SaveAiccService(bad));
        assertEquals(Arrays.asList("old"), numbers("aicc_service"));
    }

    @Test
    void unparseableCreatetimeBecomesNow() {
        // The one-second margin allows for the clock's granularity.
        long before = System.currentTimeMillis() - 1000;
        // A slash date is not in the accepted format, so createtime falls back to the time of
        // saving.
        AiccServiceDataHelper.SaveAiccService(JSON.parseObject("{\"data\":{\"serviceTypes\":[],\"services\":["
                + "{\"id\":7,\"number\":\"new\",\"createtime\":\"2024/01/01\",\"status\":\"C\"}]}}"));
        Date created = (Date) BusinessDataServiceHelper.loadSingle(7L, "aicc_service").get("createtime");
        assertTrue(created.getTime() >= before, created.toString());
    }
}
