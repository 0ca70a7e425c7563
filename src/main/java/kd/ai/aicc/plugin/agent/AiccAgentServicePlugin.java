/*
 * Plugin for the agent service form. It fills the language model combo with the LLMs reported by
 * the gai service. It refuses a selected model that matches no configured instance's service
 * number and prompts the user to configure one. When opened with an id custom parameter, it
 * reopens the same form in place on that record.
 */
package kd.ai.aicc.plugin.agent;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.core.service.AiccService;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 大语言模型 选择框 初始化数据
 */
public class AiccAgentServicePlugin extends AbstractBasePlugIn {

    //语言模型选择框
    private String language_model = "llm";
    //开启自定义页面
    private String agent_service_form = "aicc_agent_service";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The id arrives as a custom parameter. The reload happens only when it is non-empty;
        // otherwise the new blank data stays.
        String id = (String)showParameter.getCustomParam("id");
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(agent_service_form);
        bsp.setPkId(id);
        bsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
        if(StringUtils.isNotEmpty(id)){
            this.getView().showForm(bsp);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The returned map's keys become the combo captions and its values the stored item values.
        // An empty map leaves the combo with no items.
        Map<String, String> listItems = (Map<String, String>) DispatchServiceHelper.invokeBizService("ai","gai","GaiLLMUtilService",
                "getAllLLMs",new Object[]{});
        // 组装ComboItem
        int itemSize = listItems.size();
        List<ComboItem> list = new ArrayList<>(itemSize);
        for (Map.Entry<String, String> entry: listItems.entrySet()) {
            ComboItem comboItem = new ComboItem();
            String caption = entry.getKey();
            String value = entry.getValue();
            comboItem.setCaption(new LocaleString(caption));
            comboItem.setValue(value);
            list.add(comboItem);
        }
        // 设置给form
        ComboEdit languageModel = this.getView().getControl(language_model);
        languageModel.setComboItems(list);
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        // 组件Key
        String fieldName = e.getKey();
        if(this.language_model.equals(fieldName)){
            String selectedModel = (String)e.getValue();
            // 查询模型
            List<Map<String, Object>> list = AiccService.queryInstance(null, null, null);
            // 已配置的模型key：number
            List<String> instanceList = new ArrayList<>(10);
            if(list != null && !list.isEmpty()){
                for (Map<String, Object> map:list){
                    String serviceNumber = (String)map.get("service.number");
                    if(StringUtils.isNotEmpty(serviceNumber)){
                        instanceList.add(serviceNumber);
                    }
                }
            }
            // 判断是否已经配置的模型或者未选择模型，如未配置阻止更新并提示配置
            if(!instanceList.contains(selectedModel)) {
                // Refreshing the field from the model puts the previously bound value back on the
                // client, since the new value is then cancelled.
                this.getView().updateView(fieldName);
                // 阻止更新提示
                e.setCancel(true);
                this.getView().showConfirm(ResManager.loadKDString("未配置语言模型，请进入【Agent平台】-【配置中心】-【模型服务】中配置模型API参数",
                        "AiccAgentServicePlugin_0", "ai-aicc-plugin", new Object[0]),
                        MessageBoxOptions.OK);
            }
        }
    }
}
