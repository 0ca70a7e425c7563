/*
 * Tests the template picker that the service list's new button opens as a modal in place of the
 * service form. Its custom control answers getTemplateList with matching templates and, when no
 * filter is given, the option lists for the filters; createByTemplate closes the picker with the
 * template number and the list then opens a new service filled from that template. Each reply
 * comes back as one output line whose JSON follows the DATA prefix.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import kd.ai.aicc.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TemplatePickerTest extends HostTest {

    /**
     * Prefix of the line carrying the custom control's reply; the JSON after it is keyed by the
     * request name.
     */
    private static final String DATA = "aicc_template_alert: data customcontrolap ";

    /**
     * Every test starts with the picker open and no service form shown.
     */
    @BeforeEach
    void openPicker() {
        List<String> lines = run("list aicc_service", "item tblnew");
        has(lines, "aicc_service_list: show aicc_template_alert Modal");
        hasNo(lines, "aicc_service_list: show aicc_service");
    }

    private static JSONObject templates(String filter) {
        String line = run("custom customcontrolap getTemplateList " + filter).get(0);
        return JSON.parseObject(line.substring(DATA.length())).getJSONObject("getTemplateList");
    }

    /**
     * Template numbers of a reply, in list order.
     */
    private static List<Object> numbers(JSONObject reply) {
        return reply.getJSONArray("dataList").stream().map(o -> ((JSONObject) o).get("templateNo"))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    void listsReleasedTemplatesWithOptions() {
        JSONObject reply = templates("{}");
        assertEquals(Arrays.asList("TPL001", "TPL002", "TPL003", "TPL004", "TPL005"), numbers(reply));
        JSONObject first = reply.getJSONArray("dataList").getJSONObject(0);
        assertEquals("大语言模型", first.getString("modelType"));
        assertEquals("文本生成,深度思考", first.getString("modelAbility"));
        assertEquals("深度求索", first.getString("supplierName"));
        assertEquals("1000k", reply.getJSONArray("dataList").getJSONObject(1).getString("contextLength"));
        // The unfiltered reply also carries the filter options: three model types, the suppliers
        // and the context lengths.
        assertEquals(3, reply.getJSONArray("modelType").size());
        JSONArray suppliers = reply.getJSONArray("supplierList");
        assertEquals("DEEPSEEK", suppliers.getJSONObject(0).getString("k"));
        assertNotNull(reply.get("contextLength"));
    }

    @Test
    void filtersTemplates() {
        // modelType is split at the full-width comma and contextLength at the ASCII one.
        JSONObject reply = templates("{\"modelType\":\"LLM，EMBEDDING\",\"contextLength\":\"8k,gte256k\"}");
        assertEquals(Arrays.asList("TPL002", "TPL004"), numbers(reply));
        // With a filter, the option lists are left out of the reply.
        assertFalse(reply.containsKey("modelType"));
        assertEquals(Arrays.asList("TPL001", "TPL003"), numbers(templates("{\"supplierKey\":\"DEEPSEEK\"}")));
        assertEquals(Arrays.asList("TPL001"), numbers(templates("{\"modelAbility\":\"reasoning\"}")));
        // gte256k keeps TPL002, whose context length is 1000k.
        assertEquals(Arrays.asList("TPL002"), numbers(templates("{\"contextLength\":\"gte256k\"}")));
    }

    @Test
    void choosingTemplateOpensFilledService() {
        // The picker hands the chosen number back to the list, which opens a new service tab with
        // it as a parameter.
        has(run("custom customcontrolap createByTemplate {\"templateNo\":\"TPL002\"}"),
                "aicc_template_alert: return {\"templateNo\":\"TPL002\"}", "aicc_template_alert: closed",
                "aicc_service_list: show aicc_service MainNewTabPage {templateNo=TPL002}");
        DynamicObject service = data();
        assertEquals("Qwen-Long", service.get("name"));
        assertEquals("1.0", service.get("version"));
        assertEquals("qwen_long", service.get("number"));
        assertEquals("LLM", service.get("modeltype"));
        assertEquals(1L, service.get("llmtype_id"));
        assertEquals("ALIYUN", service.get("modelowner"));
        // TPL002's 1000k context length shows as the custom size -1 with customtoken 1000.
        assertEquals("-1", service.get("contexttoken"));
        assertEquals(1000, service.get("customtoken"));
        assertEquals("chat", service.get("servicetag"));
        assertEquals("qwen-long", service.get("configmodel"));
        DynamicObject row = ((DynamicObjectCollection) service.get("entryentity")).get(0);
        assertEquals("QPS", row.get("paralleltype"));
        assertEquals(10, row.get("maxparallel"));
        assertEquals("APIKEY", row.get("authtype"));
        assertEquals("https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions", row.get("modelurl"));
    }

    @Test
    void closingPickerOpensNothing() {
        // Closing without a choice returns nothing, so the list opens no form.
        List<String> lines = run("close");
        has(lines, "aicc_template_alert: closed");
        hasNo(lines, "aicc_service_list: show");
    }
}
