/*
 * Maps known model display names to service numbers.
 */
package kd.ai.aicc.core.domain.enuz;

/**
 * 已知模型名称对应的模型服务编码
 */
public enum ServiceToNumberEnum {
    DEEPSEEK_R1("DeepSeek-R1", "deepseek_r1"),
    DEEPSEEK_V3("DeepSeek-V3", "deepseek_v3"),
    QWEN_LONG("Qwen-Long", "qwen_long"),
    SPARK_ULTRA("Spark4.0 Ultra", "spark_ultra");

    private final String modelName;
    private final String serviceNumber;

    ServiceToNumberEnum(String modelName, String serviceNumber) {
        this.modelName = modelName;
        this.serviceNumber = serviceNumber;
    }

    /**
     * The match is exact, so "DeepSeek-R1" gives "deepseek_r1" while "deepseek-r1" or an unknown
     * name gives null.
     */
    public static String getServiceNumberByName(String modelName) {
        for (ServiceToNumberEnum service : values()) {
            if (service.modelName.equals(modelName)) {
                return service.serviceNumber;
            }
        }
        return null;
    }
}
