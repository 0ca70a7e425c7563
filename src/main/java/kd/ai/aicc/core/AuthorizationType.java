/*
 * Lists how an instance authenticates and maps stored text to a type without regard to case.
 */
package kd.ai.aicc.core;

/**
 * 服务实例的认证方式
 */
public enum AuthorizationType {
    NONE, APIKEY, BAIDU, XMINDAI;

    /**
     * 空或未知的认证方式为NONE
     */
    public static AuthorizationType parse(String text) {
        for (AuthorizationType type : values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return NONE;
    }
}
