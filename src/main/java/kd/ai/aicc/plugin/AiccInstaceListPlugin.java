/*
 * Guards the aicc_instance list: for the public-cloud client deployment, a message is shown and
 * the list closes before data binds. After audit or unaudit, the rows that succeeded are reloaded.
 * Their enable field is set to 1 for audit or 0 for unaudit and they are saved, so enable follows
 * the audit state.
 */
package kd.ai.aicc.plugin;

import java.util.EventObject;
import java.util.List;

import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.Utils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AiccInstaceListPlugin extends AbstractListPlugin{

    @Override
    public void beforeBindData(EventObject e) {
        DeployMethod deployMethod = Utils.checkLicenseType();
        // Other deployment types, including private cloud and the public-cloud server, can see the
        // list.
        if(DeployMethod.PUBLIC_CLOUND_CLIENT==deployMethod){
            getView().showMessage( ResManager.loadKDString("sass调用方无法查看服务实例。", "AiccInstaceListPlugin_0", "ai-aicc-plugin", new Object[0]));
            getView().close();
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        if (formOperate.getOperateKey().equals("audit") || formOperate.getOperateKey().equals("unaudit")) {
            // Only successful primary keys are used, so rows whose audit or unaudit failed keep
            // their enable value; with no successes the loops set nothing.
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("aicc_instance");
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(successPkIds.toArray(), mainEntityType);
            if (formOperate.getOperateKey().equals("audit")) {
                for (int i = 0; i < dynamicObjects.length; i++) {
                    dynamicObjects[i].set("enable",1);
                }
            }else {
                for (int i = 0; i < dynamicObjects.length; i++) {
                    dynamicObjects[i].set("enable",0);
                }
            }
            SaveServiceHelper.save(dynamicObjects);
        }
    }
}
