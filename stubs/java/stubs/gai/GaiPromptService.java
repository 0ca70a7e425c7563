// Stand-in for the gai app's prompt service: records the centre model service and shows it.
package stubs.gai;

import stubs.host.Host;

public class GaiPromptService {

    public static volatile String centerService;

    public void syncCenterService(String number) {
        centerService = number;
        Host.line("gai", "centre model service " + number);
    }
}
