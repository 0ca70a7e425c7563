/*
 * Carries filter criteria for choosing service templates. Each field may hold several
 * comma-separated values, so a single filter can select more than one model type, supplier,
 * ability or context length at once.
 */
package kd.ai.aicc.core.domain;

/**
 * 模板选择的过滤条件，多个值以逗号分隔
 */
public class ServiceTemplateFilterVO {

    /**
     * May list several types, separated by commas.
     */
    private String modelType;
    private String supplierKey;
    /**
     * May list several ability keys, separated by commas.
     */
    private String modelAbility;
    private String contextLength;

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getSupplierKey() {
        return supplierKey;
    }

    public void setSupplierKey(String supplierKey) {
        this.supplierKey = supplierKey;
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
}
