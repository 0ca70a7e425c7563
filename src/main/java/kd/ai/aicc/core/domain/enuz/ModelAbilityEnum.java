/*
 * Maps ability keys to display names and to model service tags, each for a comma-separated list of
 * keys.
 */
package kd.ai.aicc.core.domain.enuz;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型能力：模板的能力标签可含多个key，以逗号分隔；值为模型服务的服务标签
 */
public enum ModelAbilityEnum {
    TEXT_GENERATION("textgen", "文本生成", "chat"),
    REASONING("reasoning", "深度思考", "reasoning"),
    VISION("vision", "图像理解", "vision"),
    FUNCTION_CALL("functioncall", "工具调用", "tool"),
    EMBEDDING("embedding", "文本向量化", "embedding");

    private final String abilityKey;
    private final String abilityName;
    private final String modelValue;

    ModelAbilityEnum(String abilityKey, String abilityName, String modelValue) {
        this.abilityKey = abilityKey;
        this.abilityName = abilityName;
        this.modelValue = modelValue;
    }

    public String getAbilityKey() {
        return abilityKey;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public static String getModelAbilityNameByKey(String abilityKeys) {
        return join(abilityKeys, true);
    }

    public static String getModelValueByAbilityKey(String abilityKeys) {
        return join(abilityKeys, false);
    }

    /**
     * 逐个key取名称或值，未知的key略过
     */
    private static String join(String abilityKeys, boolean name) {
        List<String> list = new ArrayList<>();
        for (String key : abilityKeys.split(",")) {
            for (ModelAbilityEnum ability : values()) {
                if (ability.abilityKey.equals(key.trim())) {
                    list.add(name ? ability.abilityName : ability.modelValue);
                }
            }
        }
        return String.join(",", list);
    }
}
