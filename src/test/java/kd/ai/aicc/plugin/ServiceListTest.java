/*
 * Tests the aicc_service list: toolbar items by deployment, syncing services from the public
 * cloud, choosing the centre model, and audit and unaudit. Sync reads the saved aicc_config
 * (status C, server URL and keys) and replaces the services with the cloud catalogue; failure
 * messages carry the reason. setcentermodel accepts exactly one selected row that is an enabled
 * LLM with a usable instance, and passes its number on to GaiPromptService.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import kd.ai.aicc.HostTest;
import org.junit.jupiter.api.Test;
import stubs.gai.GaiPromptService;

class ServiceListTest extends HostTest {

    @Test
    void toolbarByDeployment() {
        // Without a deployment set, syncservice is hidden.
        has(run("list aicc_service"), "aicc_service_list: visible syncservice false");
        deploy("PUBLIC_CLOUND_CLIENT");
        List<String> lines = run("list aicc_service");
        has(lines, "aicc_service_list: visible tblnew false", "aicc_service_list: visible tbldel false",
                "aicc_service_list: visible tblsubmit false", "aicc_service_list: visible tblaudit false",
                "aicc_service_list: visible tbldisable false", "aicc_service_list: enable btnnew false",
                "aicc_service_list: enable btnedit false", "aicc_service_list: enable btndel false");
        // For a public client no visibility line is written for syncservice.
        hasNo(lines, "aicc_service_list: visible syncservice");
    }

    @Test
    void syncServiceReplacesServicesFromPublicCloud() {
        deploy("PUBLIC_CLOUND_CLIENT");
        save("aicc_service", "number", "old");
        // No config exists yet, so sync asks for initialization first.
        has(run("list aicc_service", "item syncservice"), "aicc_service_list: error 请先到首页进行初始化信息。");

        // Status C marks the config as initialized, and these keys are the ones CLOUD accepts.
        long config = save("aicc_config", "status", "C", "publiccloudserverurl", "http://localhost:" + CLOUD.getPort(),
                "secretkey", "sk", "usersecretkey", "usk");
        has(run("item syncservice"), "aicc_service_list: success 同步数据成功", "aicc_service_list: refresh");
        assertEquals(Arrays.asList("chat-pro", "chat-lite", "text-embedding"), numbers("aicc_service"));

        // The same id overwrites the config, now with a bad secret key.
        save("aicc_config", "id", config, "status", "C", "publiccloudserverurl", "http://localhost:" + CLOUD.getPort(),
                "secretkey", "bad", "usersecretkey", "usk");
        has(run("item syncservice"), "aicc_service_list: error 同步数据失败，失败原因:密钥错误");

        // Points the config at port 1, where nothing listens, so the request itself fails.
        save("aicc_config", "id", config, "status", "C", "publiccloudserverurl", "http://localhost:1");
        List<String> down = run("item syncservice");
        assertTrue(down.get(0).startsWith("aicc_service_list: error 同步数据失败，失败原因:请求公有云服务失败："), down.toString());
    }

    @Test
    void privateCloudSyncsNothing() {
        // With no deployment set the tenant counts as private cloud, so sync does nothing even
        // though a config exists.
        save("aicc_config", "status", "C", "publiccloudserverurl", "http://localhost:" + CLOUD.getPort());
        has(run("list aicc_service", "item syncservice"), "aicc_service_list: message 私有云租户无需同步模型服务");
        assertTrue(numbers("aicc_service").isEmpty());
    }

    @Test
    void setCenterModelTakesOneEnabledLlmWithUsableInstance() {
        long good = llmService("good", url("/v1/chat/completions"));
        // Three services that each break one rule: not LLM, disabled, no instance.
        long rerank = save("aicc_service", "number", "rerank", "modeltype", "RERANK", "enable", "1");
        long disabled = save("aicc_service", "number", "off", "modeltype", "LLM", "enable", "0");
        long bare = save("aicc_service", "number", "bare", "modeltype", "LLM", "enable", "1");
        run("list aicc_service");
        has(run("item setcentermodel"), "aicc_service_list: tip 请选择一条数据进行设置。");
        // Two selected rows are refused just like none.
        has(run("select " + good + " " + bare, "item setcentermodel"), "aicc_service_list: tip 请选择一条数据进行设置。");
        has(run("select " + rerank, "item setcentermodel"), "aicc_service_list: tip 只能选择模型类型为“LLM”的模型服务。");
        has(run("select " + disabled, "item setcentermodel"), "aicc_service_list: tip 只能选择”可用“的模型服务。");
        has(run("select " + bare, "item setcentermodel"),
                "aicc_service_list: message 该模型服务未配置服务实例或服务实例不可用，请前往【Agent平台】-【配置中心】-【模型服务】中进行检查。");
        has(run("select " + good, "item setcentermodel"), "gai: centre model service good", "aicc_service_list: success 设置成功。");
        // centerService holds the number that setcentermodel passed on.
        assertEquals("good", GaiPromptService.centerService);
    }

    @Test
    void auditAndUnauditSetEnable() {
        long service = save("aicc_service", "number", "s", "status", "A", "enable", "0");
        run("list aicc_service", "select " + service, "op audit");
        assertEquals("C", stored("aicc_service", service).getString("status"));
        assertEquals("1", stored("aicc_service", service).getString("enable"));
        run("op unaudit");
        assertEquals("0", stored("aicc_service", service).getString("enable"));
        // A second unaudit on the now status-A record fails, naming the id, and enable stays 0.
        has(run("op unaudit"), "aicc_service_list: error [unaudit] 数据状态不符，无法执行 (" + service + ")");
        assertEquals("0", stored("aicc_service", service).getString("enable"));
    }
}
