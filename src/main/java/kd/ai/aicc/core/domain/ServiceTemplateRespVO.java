/*
 * One row of a service template list, keeping each key next to its display name. The enums in
 * `domain.enuz` can derive several of these names from their keys.
 */
package kd.ai.aicc.core.domain;

/**
 * 模板列表的一项
 */
public class ServiceTemplateRespVO {

    /**
     * Identifies the template within the list.
     */
    private String templateNo;
    /**
     * `TemplateModelTypeEnum.getTypeName` turns a key such as "LLM" into 大语言模型 and an unknown key
     * into an empty string.
     */
    private String modelType;
    /**
     * May hold several keys; `ModelAbilityEnum.getModelAbilityNameByKey("textgen,vision")` gives
     * "文本生成,图像理解".
     */
    private String modelAbility;
    private String contextLength;
    private String modelName;
    /**
     * `ServiceTempSupEnum.getSpName("ZHIPU")` gives 智谱AI, which matches the form of
     * `supplierName`.
     */
    private String supplierKey;
    private String supplierName;
    private String modelDesc;

    public String getTemplateNo() {
        return templateNo;
    }

    public void setTemplateNo(String templateNo) {
        this.templateNo = templateNo;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getModelAbility() {
        return modelAbility;
    }

    public void setModelAbility(String modelAbility) {
        this.modelAbility = modelAbility;
    }

    public String getContextLength() {
        return contextLength;
    }

    public void setContextLength(String contextLength) {
        this.contextLength = contextLength;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSupplierKey() {
        return supplierKey;
    }

    public void setSupplierKey(String supplierKey) {
        this.supplierKey = supplierKey;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getModelDesc() {
        return modelDesc;
    }

    public void setModelDesc(String modelDesc) {
        this.modelDesc = modelDesc;
    }
}
