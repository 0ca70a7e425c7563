/*
 * Tests that, for a public-cloud client, the aicc_tenant list closes and opens the status-C
 * aicc_config record in its place, while other deployments keep the list open.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.ai.aicc.HostTest;
import org.junit.jupiter.api.Test;
import stubs.host.Host;

class TenantListTest extends HostTest {

    @Test
    void publicClientGoesToFirstConfig() {
        deploy("PUBLIC_CLOUND_CLIENT");
        long config = save("aicc_config", "status", "C");
        // This status-A config is saved later and must not be the one opened.
        save("aicc_config", "status", "A");
        has(run("list aicc_tenant"), "aicc_tenant: closed", "aicc_tenant: show aicc_config MainNewTabPage pk=" + config);
        assertEquals("aicc_config", Host.current().formId);
        assertEquals(config, data().getPkValue());
    }

    @Test
    void otherDeploymentsKeepTheList() {
        hasNo(run("list aicc_tenant"), "aicc_tenant: closed");
        assertEquals("aicc_tenant", Host.current().formId);
    }
}
