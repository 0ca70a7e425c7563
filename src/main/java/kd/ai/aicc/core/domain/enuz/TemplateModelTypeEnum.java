/*
 * Lists the three model types a service template can have, with display names.
 */
package kd.ai.aicc.core.domain.enuz;

/**
 * 服务模板的模型类型
 */
public enum TemplateModelTypeEnum {
    LLM("LLM", "大语言模型"), EMBEDDING("EMBEDDING", "向量模型"), RERANK("RERANK", "重排序模型");

    private final String typeKey;
    private final String typeName;

    TemplateModelTypeEnum(String typeKey, String typeName) {
        this.typeKey = typeKey;
        this.typeName = typeName;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * An exact key match gives the name; an unknown or null key gives an empty string.
     */
    public static String getTypeName(String typeKey) {
        for (TemplateModelTypeEnum type : values()) {
            if (type.typeKey.equals(typeKey)) {
                return type.typeName;
            }
        }
        return "";
    }
}
