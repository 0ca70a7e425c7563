/*
 * Holds the error code and message set for one model call.
 */
package kd.ai.aicc.core.domain;

/**
 * 模型调用结果
 */
public class AiccResult {

    private String errorCode;
    private String message;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
