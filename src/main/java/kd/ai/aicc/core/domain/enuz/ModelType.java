/*
 * Lists model types with a display name; the stored value is the constant's name.
 */
package kd.ai.aicc.core.domain.enuz;

/**
 * 模型类型：名称为下拉标题，值为保存的值
 */
public enum ModelType {
    LLM("大语言模型"), EMBEDDING("向量模型"), RERANK("重排序模型"), DOC_PARSE("文档解析模型"), AUDIO("语音模型");

    private final String name;

    ModelType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return name();
    }

    /**
     * The match is exact and case-sensitive, so "llm", null or an unknown value gives null, which
     * callers must expect.
     */
    public static ModelType getModel(String value) {
        for (ModelType type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
