/*
 * Drives the list page for AI model services: it adjusts toolbar items by the license deployment
 * method, syncs the service list from a remote server, promotes one selected LLM service to the
 * center model, and mirrors audit state into the enable flag. Creating a record is a two-step
 * flow: newData opens the template dialog with callback "setData", closedCallBack reads the
 * returned templateNo and opens a new aicc_service bill with it, and beforeDoOperation cancels the
 * list's own New operation.
 */
package kd.ai.aicc.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.Utils;
import kd.ai.aicc.core.domain.Config;
import kd.ai.aicc.plugin.common.AiccServiceDataHelper;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AiccServiceListPlugin extends AbstractListPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        // 限制专属云SaaS服务管理-同步模型列表按钮
        DeployMethod deployMethod = Utils.checkLicenseType();
        // Runs on every bind. Private-cloud and public-cloud server deployments lose the sync
        // button. Public-cloud client deployments lose the create, delete, submit, audit and
        // disable toolbar items, and their new, edit and delete buttons are disabled. Any other
        // deployment method leaves the page unchanged.
        if (DeployMethod.PRIVATE_CLOUND == deployMethod || DeployMethod.PUBLIC_CLOUND_SERVER == deployMethod) { // 专属云/SaaS的服务管理
            this.getView().setVisible(Boolean.FALSE, new String[]{"syncservice"});
        }
        if (DeployMethod.PUBLIC_CLOUND_CLIENT == deployMethod) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tblnew"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"tbldel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"tblsubmit"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"tblaudit"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"tbldisable"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"btnnew"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"btnedit"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        // Other item keys fall to the empty default, so toolbar items handled by standard
        // operations are not touched here.
        switch (itemKey) {
            case "syncservice": {
                // 同步模型服务数据
                syncService();
                break;
            }
            case "setcentermodel": {
                setCenterModel();
                break;
            }
            case "tblnew": {
                newData();
                break;
            }
            default: {
            }
        }

    }

    private void newData() {
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(ShowType.Modal);
        // The dialog is modal and reports back through the "setData" action id, which
        // closedCallBack matches.
        param.setFormId("aicc_template_alert");
        param.setCloseCallBack(new CloseCallBack(this, "setData"));
        this.getView().showForm(param);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("setData".equals(actionId)) {
            // The return data is turned into a string before parsing. A new bill opens only when
            // the result is a non-empty JSON object, so closing the dialog with no data opens
            // nothing.
            JSONObject jsonObject = JSON.parseObject(String.valueOf(closedCallBackEvent.getReturnData()));
            if (jsonObject != null && !jsonObject.isEmpty()) {
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setFormId("aicc_service");
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                // templateNo is passed as a custom parameter for the new bill form to read; a
                // missing key passes null.
                formShowParameter.setCustomParam("templateNo", jsonObject.getString("templateNo"));
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(formShowParameter);
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Any operation whose source is a New is cancelled, so the standard new-record operation
        // never proceeds from this list and records are started through the template dialog
        // instead.
        if (source instanceof New) {
            args.setCancel(true);
        }
    }

    /**
     * 设置为中心模型算法服务
     */
    private void setCenterModel() {
        // 获取勾选数据，判断是否是单条
        BillList billList = getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        // Zero or several checked rows both stop here with a tip; only a single selection
        // continues.
        if (primaryKeyValues.length != 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择一条数据进行设置。", "AiccServiceListPlugin_5", "ai-aicc-plugin", new Object[0]));
            return;
        }
        // The cast unboxes the key object, so the list's primary key values are expected to be
        // Long.
        long fid = (long) primaryKeyValues[0];

        // 查询所选模型服务数据
        String getAiccServiceInfoSql = "select fnumber, fenable, fstatus, fname, fmodeltype from t_aicc_service where fid=? ";
        // Columns land in the array in select order: 0 number, 1 enable, 2 status, 3 name, 4 model
        // type. If no row matches, all five stay null and checkAiccService rejects the row at the
        // model-type check.
        String[] aiccServiceInfos = DB.query(DBRoute.of("aidb"), getAiccServiceInfoSql, new Object[]{fid}, resultSet -> {
            String[] strings = new String[5];
            if (resultSet.next()) {
                strings[0] = resultSet.getString(1);
                strings[1] = resultSet.getString(2);
                strings[2] = resultSet.getString(3);
                strings[3] = resultSet.getString(4);
                strings[4] = resultSet.getString(5);
            }
            return strings;
        });

        // 校验是否满足中心模型设定要求
        if (this.checkAiccService(aiccServiceInfos, fid)) {
            // True from checkAiccService means a rule failed and its message is already shown.
            // Otherwise only the service number at index 0 is sent to the remote syncCenterService
            // call.
            return;
        }

        // 将数据同步到中心模型服务配置
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService",
                "syncCenterService", new Object[]{aiccServiceInfos[0]});

        // 提示设置成功
        this.getView().showSuccessNotification(
                ResManager.loadKDString("设置成功。", "AiccServiceListPlugin_9",
                        "ai-aicc-plugin", new Object[0]));


    }

    private void syncService() {
        // 0.限制专属云SaaS服务管理-同步模型列表按钮
        DeployMethod deployMethod = Utils.checkLicenseType();
        // Only public-cloud client deployments, or methods not listed here, reach the remote
        // request; the two server-side kinds return with a message.
        if (DeployMethod.PRIVATE_CLOUND == deployMethod) { // 专属云的服务管理
            this.getView().showMessage(
                    ResManager.loadKDString("私有云租户无需同步模型服务", "AiccServiceListPlugin_0", "ai-aicc-plugin", new Object[0]));
            return;
        }
        if (DeployMethod.PUBLIC_CLOUND_SERVER == deployMethod) { // SaaS的服务管理
            this.getView().showMessage(
                    ResManager.loadKDString("sass服务端无需同步模型服务", "AiccServiceListPlugin_1", "ai-aicc-plugin", new Object[0]));
            return;
        }
        // 1.读取专属云还是SaaS服务端的基本信息
        Config config = new Config();
        // Only configs with status C are read, and when several exist only the first row is used.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("aicc_config", "publiccloudserverurl,secretkey,usersecretkey", new QFilter[]{new QFilter("status", "=", "C")});
        // 如果未查询到SaaS基本配置信息,则返回
        if (dynamicObjects.size() == 0) {
            //返回错误信息至注册页面
            this.getView().showErrorNotification(ResManager.loadKDString("请先到首页进行初始化信息。", "AiccServiceListPlugin_2", "ai-aicc-plugin", new Object[0]));
            return;
        }
        // 2.向sass请求模型服务信息
        config.setPublicCloudServerUrl(dynamicObjects.get(0).getString("publiccloudserverurl"));
        config.setSecretKey(dynamicObjects.get(0).getString("secretkey"));
        config.setProxyUserSecretKey(dynamicObjects.get(0).getString("usersecretkey"));
        String url = "/kapi/v2/aicc/getAllService";
        Map<String, String> body = new HashMap<>();
        // The request body is always an empty map, serialized as "{}".
        String requestBodyStr = JSON.toJSONString(body);
        // Success requires errorCode to be the string "0". Anything else, including a missing
        // code, shows the response's message appended to the failure text and saves nothing.
        Map<String, Object> result = Utils.api2PostRequest(config, url, requestBodyStr);
        // 3.保存请求的信息，并刷新页面
        if ("0".equals(result.get("errorCode"))) {
            // The whole response map goes to the helper for saving, then the list view is
            // refreshed so the synced rows appear.
            AiccServiceDataHelper.SaveAiccService(result);
            this.getView().showSuccessNotification(ResManager.loadKDString("同步数据成功","AiccServiceListPlugin_3", "ai-aicc-plugin", new Object[0]));
            ((IListView) getView()).refresh();
        } else {
            getView().showErrorNotification(ResManager.loadKDString("同步数据失败，失败原因:","AiccServiceListPlugin_4", "ai-aicc-plugin", new Object[0]) + result.get("message"));
        }


    }

    /**
     * Checks run in order: model type, enable flag, then instance count, and the first failure
     * wins. For example, a disabled LLM service stops at the second check without querying
     * instances.
     */
    private boolean checkAiccService(String[] aiccServiceInfos, long fid) {
        if (!StringUtils.equals(aiccServiceInfos[4], "LLM")) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("只能选择模型类型为“LLM”的模型服务。", "AiccServiceListPlugin_8", "ai-aicc-plugin", new Object[0]));
            return true;
        }
        if (!StringUtils.equals(aiccServiceInfos[1], "1")) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("只能选择”可用“的模型服务。", "AiccServiceListPlugin_6", "ai-aicc-plugin", new Object[0]));
            return true;
        }

        String getServiceInstanceCountSql = "select count(1) from t_aicc_instance where fserviceid =? and fstatus = 'C' and fenable='1'";
        // count(1) always yields one row, so a single next() is enough. The count covers only
        // instances with status C and enable 1 for this service id.
        int instanceServiceCount = DB.query(DBRoute.of("aidb"), getServiceInstanceCountSql, new Object[]{fid}, resultSet -> {
            resultSet.next();
            return resultSet.getInt(1);
        });
        if (instanceServiceCount < 1) {
            this.getView().showMessage(
                    ResManager.loadKDString("该模型服务未配置服务实例或服务实例不可用，请前往【Agent平台】-【配置中心】-【模型服务】中进行检查。", "AiccServiceListPlugin_7", "ai-aicc-plugin", new Object[0]));
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        // Only audit and unaudit are handled; other operations pass through untouched.
        if (formOperate.getOperateKey().equals("audit") || formOperate.getOperateKey().equals("unaudit")) {
            // 处理操作成功的数据
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            // Only the keys that succeeded are loaded, so failed rows keep their enable value.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("aicc_service");
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(successPkIds.toArray(), mainEntityType);
            if (formOperate.getOperateKey().equals("audit")) {
                for (int i = 0; i < dynamicObjects.length; i++) {
                    // Audit sets enable to 1 and unaudit sets it to 0, then all loaded rows are
                    // saved in one call.
                    dynamicObjects[i].set("enable", 1);
                }
            } else {
                for (int i = 0; i < dynamicObjects.length; i++) {
                    dynamicObjects[i].set("enable", 0);
                }
            }
            // 更新
            SaveServiceHelper.save(dynamicObjects);
        }
    }
}
