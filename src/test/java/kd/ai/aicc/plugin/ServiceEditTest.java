/*
 * Tests the aicc_service edit form: which fields show or must be filled for each model type and
 * context size, what save stores, what save refuses, and how entry rows are renumbered. Steps run
 * on one open form, so each set changes a bill that still holds the earlier values. The record
 * read back through stored() is compared with the form data to show where save changes values on
 * the way to storage.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import kd.ai.aicc.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.encrypt.Encrypters;
import org.junit.jupiter.api.Test;

class ServiceEditTest extends HostTest {

    /**
     * First entry row of a service record.
     */
    private static DynamicObject row(DynamicObject service) {
        return ((DynamicObjectCollection) service.get("entryentity")).get(0);
    }

    @Test
    void visibilityFollowsModelTypeAndContextSize() {
        // With contexttoken -1, customtoken and labelap show for LLM; the last step sets 8192 and
        // both hide.
        run("open aicc_service", "set contexttoken -1");
        has(run("set modeltype LLM"), "aicc_service: visible customtoken true", "aicc_service: visible labelap true");
        has(run("set modeltype AUDIO"), "aicc_service: mustinput modelowner true", "aicc_service: visible paralleltype false");
        has(run("set modeltype EMBEDDING"), "aicc_service: mustinput modelowner false", "aicc_service: visible chunktoken true",
                "aicc_service: visible llmtype false");
        // Choosing EMBEDDING also sets supportstream to false.
        assertEquals(false, data().get("supportstream"));
        has(run("set modeltype RERANK"), "aicc_service: visible llmtype true", "aicc_service: visible chunktoken false");
        has(run("set contexttoken 8192"), "aicc_service: visible customtoken false", "aicc_service: visible labelap false");
    }

    @Test
    void saveStoresTokensAndEncodesKeysOnce() {
        run("open aicc_service", "set number s1", "set modeltype LLM", "set llmtype 1", "set contexttoken -1",
                "set customtoken 32", "op newentry", "set paralleltype QPS 0", "set maxparallel 1001 0",
                "set secretkey sk 0", "set clientid c1 0");
        // Row 0's QPS limit refuses the save, so the bill stays unsaved with customtoken as
        // entered.
        has(run("op save"), "aicc_service: tip QPS策略最大并发数超出1000限制");
        assertEquals(0L, data().getPkValue());
        assertEquals(32, data().get("customtoken"));

        run("set maxparallel 1000 0", "op save");
        long id = (Long) data().getPkValue();
        assertEquals(32, data().get("customtoken"));
        DynamicObject stored = stored("aicc_service", id);
        // The form keeps 32 while the record stores 32 times 1024, which is 32768.
        assertEquals(32768, stored.get("customtoken"));
        // A newly saved service is stored disabled, with its row's instance status C.
        assertEquals("0", stored.get("enable"));
        assertEquals(Encrypters.encode("sk"), row(stored).get("secretkey"));
        assertEquals(Encrypters.encode("c1"), row(stored).get("clientid"));
        assertEquals("C", row(stored).get("instancestatus"));

        // tablestatus true enables the service on save, and this second save must not encode the
        // already encoded key again.
        run("set tablestatus true", "op save");
        assertEquals("1", stored("aicc_service", id).get("enable"));
        assertEquals(Encrypters.encode("sk"), row(stored("aicc_service", id)).get("secretkey"));
        // Reopening turns the stored 32768 back into 32 on the form.
        run("close", "open aicc_service " + id);
        assertEquals(32, data().get("customtoken"));
        // After a switch to 8192, reopening and saving still stores 32768, so customtoken is kept
        // when the context size is no longer custom.
        run("set contexttoken 8192", "op save", "close", "open aicc_service " + id, "op save");
        assertEquals(32768, stored("aicc_service", id).get("customtoken"));
    }

    @Test
    void saveRefusesBadInput() {
        llmService("dup", url("/v1/chat/completions"));
        has(run("open aicc_service", "set number dup", "set modeltype LLM", "set llmtype 1", "op save"),
                "aicc_service: error “服务编码” 值 “dup” 已存在，请输入其他值");
        // A second save of the same bill fails in the same way.
        has(run("op save"), "aicc_service: error “服务编码” 值 “dup” 已存在，请输入其他值");
        // Without llmtype, save asks for the API in/out style.
        has(run("open aicc_service", "set number s2", "set modeltype LLM", "op save"),
                "aicc_service: tip 请填写API出入参样式");
        // Each case starts from a fresh service with one row, so only one field is wrong at a
        // time.
        String[] service = {"open aicc_service", "set number s3", "set modeltype LLM", "set llmtype 1", "op newentry"};
        run(service);
        has(run("set paralleltype RPM 0", "set maxparallel 60001 0", "op save"),
                "aicc_service: tip RPM策略最大并发数超出60000限制");
        run(service);
        has(run("set authtype BAIDU 0", "op save"), "aicc_service: tip 请填写认证URL地址");
        run(service);
        has(run("set customparam {a 0", "op save"), "aicc_service: error 请求体body字段解析格式异常，请检查是否符合JSON规范。");
        run(service);
        has(run("set customheader nope 0", "op save"), "aicc_service: error 请求头header字段解析格式异常，请检查是否符合JSON规范。");
        // Only the dup service made by llmService was stored.
        assertEquals(1, numbers("aicc_service").size());
    }

    @Test
    void entryRowsNumberedAfterAddAndDelete() {
        // Deleting the first of three rows leaves two, renumbered 1 and 2.
        run("open aicc_service", "op newentry", "op newentry", "op newentry", "select 0", "op deleteentry");
        List<Object> nums = ((DynamicObjectCollection) data().get("entryentity")).stream().map(r -> r.get("num"))
                .collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList(1, 2), nums);
        assertFalse(nums.contains(3));
    }
}
