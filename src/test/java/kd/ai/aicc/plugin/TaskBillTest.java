/*
 * Tests the aicc_task record form. A streamed record shows its formatted content in result_tag and
 * a streamtransform switch that swaps between formatted and raw text without marking the bill
 * changed; a plain record hides the switch; an encoded request body is masked on screen but kept
 * as is in storage. For public-cloud clients the tenant and instance fields are hidden and history
 * opens inside flexpanelap.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.ai.aicc.HostTest;
import kd.bos.encrypt.Encrypters;
import org.junit.jupiter.api.Test;

class TaskBillTest extends HostTest {

    @Test
    void streamedRecordShowsFormattedResultAndSwitches() {
        deploy("PUBLIC_CLOUND_CLIENT");
        // formatcontent_tag holds the formatted text and result_tag the raw stream.
        long task = save("aicc_task", "isstream", true, "formatcontent_tag", "**答**", "result_tag", "data: 答");
        has(run("open aicc_task " + task), "aicc_task: visible tenant false", "aicc_task: visible instance false",
                "aicc_task: show aicc_task_history list InContainer in flexpanelap {taskId=" + task + "} single");
        assertEquals("**答**", data().get("result_tag"));
        assertEquals(true, data().get("streamtransform"));
        run("set streamtransform false");
        assertEquals("data: 答", data().get("result_tag"));
        run("set streamtransform true");
        assertEquals("**答**", data().get("result_tag"));
        // Toggling the switch did not count as an unsaved change.
        List<String> closing = run("close");
        has(closing, "aicc_task: closed");
        hasNo(closing, "aicc_task: unsaved changes");
    }

    @Test
    void plainRecordHidesSwitchAndEncodedPromptIsMasked() {
        long plain = save("aicc_task", "result_tag", "答");
        has(run("open aicc_task " + plain), "aicc_task: visible streamtransform false");
        String encoded = Encrypters.encode("{\"messages\":[]}");
        long secret = save("aicc_task", "requestbody_tag", encoded);
        run("open aicc_task " + secret);
        assertEquals("此提示词已加密，无法显示", data().get("requestbody_tag"));
        assertEquals(encoded, stored("aicc_task", secret).get("requestbody_tag"));
        // On a new bill with no formatted content, switching on leaves result_tag as typed and
        // raises no error.
        hasNo(run("open aicc_task", "set result_tag 答", "set streamtransform true"), "aicc_task: error");
        assertEquals("答", data().get("result_tag"));
    }
}
