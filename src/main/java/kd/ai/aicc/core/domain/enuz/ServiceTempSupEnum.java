/*
 * Lists template suppliers, each with a key, a display name and an index from 1 to 5 that follows
 * declaration order.
 */
package kd.ai.aicc.core.domain.enuz;

/**
 * 服务模板的供应商，按index排列
 */
public enum ServiceTempSupEnum {
    DEEPSEEK("DEEPSEEK", "深度求索", 1),
    ALIYUN("ALIYUN", "阿里云百炼", 2),
    BAIDU("BAIDU", "百度智能云千帆", 3),
    XFYUN("XFYUN", "讯飞星火", 4),
    ZHIPU("ZHIPU", "智谱AI", 5);

    private final String supplierKey;
    private final String supplierName;
    private final int index;

    ServiceTempSupEnum(String supplierKey, String supplierName, int index) {
        this.supplierKey = supplierKey;
        this.supplierName = supplierName;
        this.index = index;
    }

    public String getSupplierKey() {
        return supplierKey;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * An exact key match gives the name, so "XFYUN" gives 讯飞星火. An unknown or null key gives an
     * empty string rather than null.
     */
    public static String getSpName(String supplierKey) {
        for (ServiceTempSupEnum supplier : values()) {
            if (supplier.supplierKey.equals(supplierKey)) {
                return supplier.supplierName;
            }
        }
        return "";
    }
}
