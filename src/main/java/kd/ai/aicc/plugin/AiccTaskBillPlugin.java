/*
 * Form plugin for a stored AI call task. Before binding, it adjusts fields from the cached
 * aicc_task row for the form's id. After binding, it embeds the task's history list. When the
 * format switch changes, it swaps the displayed result.
 */
package kd.ai.aicc.plugin;

import java.util.EventObject;

import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.Utils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** 
 * 
 * ai-aicc 
 * AiccTaskBillPlugin 
 * 调用消息单据插件
 * 
 */
public class AiccTaskBillPlugin extends AbstractBillPlugIn 
{
	public void beforeBindData(EventObject e)
	{
		DeployMethod deployMethod = Utils.checkLicenseType();
		
		// Tenant and instance fields are hidden only for the public cloud client deployment.
		if(DeployMethod.PUBLIC_CLOUND_CLIENT == deployMethod)
		{
			this.getView().setVisible(Boolean.FALSE, new String[] { "tenant" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "instance" });
		}
		
		Object id = this.getModel().getValue("id");
		
		// A null id or an absent cached row skips all of the result and prompt handling below.
		DynamicObject taskObj = BusinessDataServiceHelper.loadSingleFromCache(id, "aicc_task");
		
		if(taskObj != null)
		{
			// 流式调用时显示格式化后的结果，否则隐藏格式切换控件
			String markdownStr = taskObj.getString("formatcontent_tag");
			
			boolean transformFormat = (boolean)this.getModel().getValue("isstream");
			
			if(transformFormat)
			{
				// For streamed calls, the formatted text replaces the result and the switch is set
				// on. A null formatted text leaves both untouched.
				if(markdownStr != null)
				{
					this.getModel().setValue("result_tag", markdownStr);
					this.getModel().setValue("streamtransform", "1");
				}
			}
			else
			{
				this.getView().setVisible(false, new String[] { "streamtransform" });
			}
			
			// 处理加密的工作提示词
			String requestBody = taskObj.getString("requestbody_tag");
			if(Encrypters.isEncrypted(requestBody))
			{
				// Only the displayed value is replaced; the stored request body is not decrypted.
				this.getModel().setValue("requestbody_tag", "此提示词已加密，无法显示");
			}
		}
	}
	
	/**
	 * 弹出窗口关闭前事件
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) 
	{
		this.getModel().setDataChanged(false);
	}
	
	public void afterBindData(EventObject e)
	{
		this.showEditionList(); 
	}
	
	private void showEditionList()
	{
		// Opens the history list inside the flexpanelap container, passes this task's id as
		// taskId, and allows single selection only.
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("aicc_task_history");
		parameter.setFormId("bos_list");
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey("flexpanelap");
		parameter.setCustomParam("taskId", this.getModel().getValue("id"));
		parameter.setMultiSelect(false);	
		
		this.getView().showForm(parameter);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
	
		if(e.getChangeSet()[0].getNewValue() == null) return;
		String newValue = e.getChangeSet()[0].getNewValue().toString();
		DynamicObject taskObj = BusinessDataServiceHelper.loadSingleFromCache(this.getModel().getValue("id"),
				"aicc_task");
		// With no stored task for this id there is nothing to switch.
		if(taskObj == null) return;
		String formatStr = taskObj.getString("formatcontent_tag");
		String unFormatStr = taskObj.getString("result_tag");
		if(e.getProperty().getName().equals("streamtransform")) { // 字段名
			// 切换markdown字段
			if(newValue.equals("true")) {
				this.getModel().setValue("result_tag", formatStr);		
			}else {
				this.getModel().setValue("result_tag", unFormatStr);
			}			
		}
		
		// This refresh runs for every changed property with a non-null value, not only for the
		// switch.
		this.getView().updateView("result");
	}
}
