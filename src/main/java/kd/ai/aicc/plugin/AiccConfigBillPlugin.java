/*
 * Blocks the AICC config bill for two deployment types reported by Utils.checkLicenseType:
 * private-cloud tenants and the public-cloud server side. For them, a message is shown and the
 * form closes before data binds, and the initialize operation is cancelled. After a successful
 * initialize, the tenantId found in the operate option is written to the bill, status is set to C,
 * and save is invoked so the result is kept.
 */
package kd.ai.aicc.plugin;

import java.util.EventObject;

import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.Utils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

public class AiccConfigBillPlugin extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        DeployMethod deployMethod = Utils.checkLicenseType();
        if (formOperate.getOperateKey().equals("initialize")) {
            //如果是私有云不允许初始化
            if(DeployMethod.PRIVATE_CLOUND==deployMethod){
                getView().showMessage( ResManager.loadKDString("私有云租户无需初始化", "AiccConfigBillPlugin_0", "ai-aicc-plugin", new Object[0]));
                args.setCancel(true);
            }
            //如果是sass服务段不允许初始化
            if(DeployMethod.PUBLIC_CLOUND_SERVER==deployMethod){
                getView().showMessage(ResManager.loadKDString("sass服务端无需初始化", "AiccConfigBillPlugin_1", "ai-aicc-plugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        // Runs only when initialize succeeded; it expects the tenantId variable that
        // AiccInitializeOpPlugin writes with setVariableValue, and Long.valueOf throws
        // NumberFormatException if that value is missing or not numeric.
        if (formOperate.getOperateKey().equals("initialize") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            //将tenantId 保存到单据
            OperateOption operateOption = formOperate.getOption();
            getModel().setValue("tenantid",Long.valueOf(operateOption.getVariableValue("tenantId")));
            getModel().setValue("status","C");
            // 执行保存
            getView().invokeOperation("save");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Runs before data binds, so a blocked deployment never sees the bill; any other type,
        // such as PUBLIC_CLOUND_CLIENT, passes through unchanged.
        DeployMethod deployMethod = Utils.checkLicenseType();
        //如果是私有云不允许录入
        if(DeployMethod.PRIVATE_CLOUND==deployMethod){
            getView().showMessage( ResManager.loadKDString("私有云租户无需初始化", "AiccConfigBillPlugin_0", "ai-aicc-plugin", new Object[0]));
            getView().close();
            return;
        }
        //如果是sass服务段不允许录入
        if(DeployMethod.PUBLIC_CLOUND_SERVER==deployMethod){
            getView().showMessage(ResManager.loadKDString("sass服务端无需初始化", "AiccConfigBillPlugin_1", "ai-aicc-plugin", new Object[0]));
            getView().close();
            return;
        }
    }

}
