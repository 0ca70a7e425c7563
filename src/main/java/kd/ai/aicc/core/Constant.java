/*
 * Builds the localized error code reported when a request to a model service host fails.
 */
package kd.ai.aicc.core;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class Constant {

    /**
     * 请求模型服务所在主机失败
     */
    public static ErrorCode httpError(String host, String message) {
        // The first placeholder takes the host and the second the failure message, so the argument
        // order matters.
        return new ErrorCode("aicc.http.error", String.format(
                ResManager.loadKDString("请求%1$s失败：%2$s", "Constant_0", "ai-aicc-core", new Object[0]), host, message));
    }
}
