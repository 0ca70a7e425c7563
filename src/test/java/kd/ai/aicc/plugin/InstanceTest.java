/*
 * Tests the aicc_instance list and form: the list closes for public-cloud clients, unauditing an
 * instance stops its LLM service being set as centre model until it is audited again, and save
 * enforces a per-strategy cap on maxparallel. Audit and unaudit change the stored status and
 * enable flag that the service list's setcentermodel item checks.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import kd.ai.aicc.HostTest;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.Test;

class InstanceTest extends HostTest {

    @Test
    void listClosedToPublicClients() {
        hasNo(run("list aicc_instance"), "aicc_instance_list: closed");
        deploy("PUBLIC_CLOUND_CLIENT");
        has(run("list aicc_instance"), "aicc_instance_list: message sass调用方无法查看服务实例。", "aicc_instance_list: closed");
    }

    @Test
    void unauditedInstanceNoLongerServesCentreModel() {
        // The query below takes the first aicc_instance row as this service's instance, so
        // llmService is expected to create exactly one.
        long service = llmService("s1", url("/v1/chat/completions"));
        Object instance = QueryServiceHelper.query("aicc_instance", "id", null).get(0).get("id");
        run("list aicc_instance", "select " + instance, "op unaudit");
        assertEquals("A", stored("aicc_instance", (Long) instance).get("status"));
        assertEquals("0", stored("aicc_instance", (Long) instance).get("enable"));
        has(run("list aicc_service", "select " + service, "item setcentermodel"),
                "aicc_service_list: message 该模型服务未配置服务实例或服务实例不可用，请前往【Agent平台】-【配置中心】-【模型服务】中进行检查。");
        run("list aicc_instance", "select " + instance, "op audit");
        assertEquals("1", stored("aicc_instance", (Long) instance).get("enable"));
        has(run("list aicc_service", "select " + service, "item setcentermodel"), "aicc_service_list: success 设置成功。");
    }

    @Test
    void concurrencyLimits() {
        run("open aicc_instance", "set paralleltype QPS");
        // QPS is capped at 1000 and RPM at 60000; a refused save leaves the primary key at 0.
        has(run("set maxparallel 1001", "op save"), "aicc_instance: tip QPS策略最大并发数超出1000限制");
        assertEquals(0L, data().getPkValue());
        run("set maxparallel 1000", "op save");
        assertNotEquals(0L, data().getPkValue());
        has(run("set paralleltype RPM", "set maxparallel 60001", "op save"), "aicc_instance: tip RPM策略最大并发数超出60000限制");
        hasNo(run("set maxparallel 60000", "op save"), "aicc_instance: tip");
        // TOKEN has no cap here, so 99999 saves without a tip.
        hasNo(run("set paralleltype TOKEN", "set maxparallel 99999", "op save"), "aicc_instance: tip");
        assertEquals(99999, stored("aicc_instance", (Long) data().getPkValue()).get("maxparallel"));
    }
}
