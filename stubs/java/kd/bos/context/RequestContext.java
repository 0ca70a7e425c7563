// Host stand-in: the request's context, set by the host from system properties
// (host.tenantid, host.tenantname, host.accountid, host.traceid).
package kd.bos.context;

import kd.bos.tenant.TenantInfo;

public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public String getTenantId() {
        return System.getProperty("host.tenantid", "tenant-1");
    }

    public String getAccountId() {
        return System.getProperty("host.accountid", "account-1");
    }

    public String getTraceId() {
        return System.getProperty("host.traceid");
    }

    public TenantInfo getTenantInfo() {
        return new TenantInfo(getTenantId(), System.getProperty("host.tenantname", "示例租户"));
    }
}
