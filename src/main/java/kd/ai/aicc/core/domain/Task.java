/*
 * Holds one model call. Its ID names the WebSocket test's cache entry, and its request body is
 * sent unchanged as the HTTP or WebSocket payload.
 */
package kd.ai.aicc.core.domain;

/**
 * 一次模型调用任务
 */
public class Task {

    private long id;
    private boolean stream;
    private String requestBody;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }
}
