/*
 * Checks the app home page's migration notice: OK opens the service list in the gai app and closes
 * home, while cancel only closes home.
 */
package kd.ai.aicc.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ai.aicc.HostTest;
import org.junit.jupiter.api.Test;

class AppHomePageTest extends HostTest {

    @Test
    void noticeOkOpensServiceListInGaiAndClosesHome() {
        List<String> lines = run("open aicc_apphome");
        has(lines, "aicc_apphome: show aicc_redirect_alarm Modal");
        // The image path is checked by prefix only, since the temp file name varies.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("aicc_redirect_alarm: image imageap tempfile/")), lines.toString());
        assertTrue(data().getString("textareafield").startsWith("AI能力中心已经迁移"));

        // The lines must include the modal's return and close, the list opening on a new tab in
        // gai with syncservice hidden, and home closing.
        has(run("click btnok"), "aicc_redirect_alarm: return OK", "aicc_redirect_alarm: closed",
                "aicc_apphome: show aicc_service list MainNewTabPage app=gai",
                "aicc_service_list: visible syncservice false", "aicc_apphome: closed");
    }

    @Test
    void cancelOnlyClosesHome() {
        run("open aicc_apphome");
        List<String> lines = run("click btncancel");
        has(lines, "aicc_redirect_alarm: return cancel", "aicc_apphome: closed");
        // Cancel must open no form from home.
        hasNo(lines, "aicc_apphome: show");
    }
}
