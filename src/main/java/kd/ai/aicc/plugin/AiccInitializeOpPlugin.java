/*
 * Performs the initialize operation on the server side, one config bill at a time. For each bill
 * it builds a Config from the bill's server URL and two keys, then posts the current tenant's id,
 * product instance code, name and code to the initializePublicAiccService endpoint. When errorCode
 * is "0", the returned tenantId goes into the operate option, the reply is saved through
 * AiccServiceDataHelper and the bill is kept. Any other errorCode adds a validation error for that
 * bill. Only kept bills continue into the transaction.
 */
package kd.ai.aicc.plugin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.core.Utils;
import kd.ai.aicc.core.domain.Config;
import kd.ai.aicc.plugin.common.AiccServiceDataHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.tenant.TenantInfo;

public class AiccInitializeOpPlugin extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(AiccInitializeOpPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 新增字段传入接口
        e.getFieldKeys().add("publiccloudserverurl");
        e.getFieldKeys().add("secretkey");
        e.getFieldKeys().add("usersecretkey");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<DynamicObject> successObjs = new ArrayList<>();
        OperateOption operateOption = getOption();
        for (DynamicObject obj : e.getDataEntities()) {
            // 直接使用当前单据变量
            Config c = new Config();
            // Each of the three fields must be non-null here, since toString() is called on it
            // directly.
            c.setPublicCloudServerUrl(obj.get("publiccloudserverurl").toString());
            c.setSecretKey(obj.get("secretkey").toString());
            c.setProxyUserSecretKey(obj.get("usersecretkey").toString());
            String url = "/kapi/v2/aicc/initializePublicAiccService";
            Map<String, String> body = new HashMap<>();
            body.put("tenatId", Utils.getTenantID());
            body.put("prodInstCode", Utils.getProdInstCode());
            body.put("tenatType","public");
            TenantInfo tenantInfo = RequestContext.get().getTenantInfo();
            body.put("tenatName", tenantInfo.getName());
            body.put("tenatCode", tenantInfo.getId());
            String requestBodyStr =  JSON.toJSONString(body) ;
            Map<String, Object> result = Utils.api2PostRequest(c, url, requestBodyStr);
            // Only the string "0" counts as success; any other value, including an Integer 0,
            // falls to the error branch.
            if("0".equals(result.get("errorCode"))){
                logger.info("初始化调用成功，更新模型服务列表信息。");
                Map<String, Object> data = (Map<String, Object>) result.get("data");
                // With several selected bills, each success writes the same tenantId variable, so
                // the last successful reply wins.
                operateOption.setVariableValue("tenantId",data.get("tenantId").toString());
                //更新模型服务列表信息
                AiccServiceDataHelper.SaveAiccService(result);
                successObjs.add(obj);
            }else{
                operationResult.addErrorInfo(new ValidationErrorInfo("", obj.getPkValue(), 0, 0, result.get("errorCode").toString(), "", result.get("message").toString(), ErrorLevel.Error));
            }
        }
        // Replacing the entity array drops failed bills, so later stages of the operation see only
        // successful ones; when every call fails the array is empty.
        e.setDataEntities(successObjs.toArray(new DynamicObject[successObjs.size()]));
    }
}
