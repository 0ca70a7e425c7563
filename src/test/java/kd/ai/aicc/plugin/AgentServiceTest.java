/*
 * Checks the agent service form's LLM choice and its opening of an existing record.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import kd.ai.aicc.HostTest;
import org.junit.jupiter.api.Test;

class AgentServiceTest extends HostTest {

    @Test
    void llmMustHaveAConfiguredInstance() {
        llmService("ready", url("/v1/chat/completions"));
        // Saved directly with no instance row, so it counts as unconfigured.
        save("aicc_service", "number", "bare", "name", "无实例", "modeltype", "LLM");
        // The combo shows name=number pairs for both services, including the unconfigured one.
        has(run("open aicc_agent_service"), "aicc_agent_service: combo llm [ready=ready, 无实例=bare]");
        // Choosing the unconfigured service asks for confirmation and leaves llm unset.
        has(run("set llm bare"), "aicc_agent_service: confirm 未配置语言模型，请进入【Agent平台】-【配置中心】-【模型服务】中配置模型API参数");
        assertNull(data().get("llm"));
        hasNo(run("set llm ready"), "aicc_agent_service: confirm");
        assertEquals("ready", data().get("llm"));
    }

    @Test
    void openedWithIdShowsThatRecord() {
        // Saved straight through the data helpers, bypassing the form.
        long agent = save("aicc_agent_service", "llm", "ready");
        has(run("open aicc_agent_service id=" + agent), "aicc_agent_service: show aicc_agent_service InCurrentForm pk=" + agent);
        assertEquals(agent, data().getPkValue());
        hasNo(run("open aicc_agent_service"), "aicc_agent_service: show");
        // A form opened without an id holds a new record whose key is 0.
        assertEquals(0L, data().getPkValue());
    }
}
