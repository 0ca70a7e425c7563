/*
 * Lists deployment modes; `Utils.checkLicenseType` picks one by its exact constant name.
 */
package kd.ai.aicc.core;

/**
 * 部署方式：私有云、公有云服务端、公有云调用方
 */
public enum DeployMethod {
    PRIVATE_CLOUND, PUBLIC_CLOUND_SERVER, PUBLIC_CLOUND_CLIENT
}
