/*
 * For the public cloud client deployment, replaces the account list with the model service
 * configuration form, opened in a new main tab.
 */
package kd.ai.aicc.plugin;

import java.util.EventObject;

import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.Utils;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

/** 
  * ai-aicc 
  * TenantListPlugin 
  * 调用账号列表插件
  *
  */
public class TenantListPlugin extends AbstractListPlugin 
{
	
	@Override
	public void afterCreateNewData(EventObject e) {
		// 公有云客户端直接跳转到模型服务配置界面
		DeployMethod deployMethod = Utils.checkLicenseType();
		if(DeployMethod.PUBLIC_CLOUND_CLIENT == deployMethod){
			// The list itself is closed; other deployments keep it open and skip everything below.
			this.getView().close();
			
			BillShowParameter showParameter = new BillShowParameter();
			DynamicObjectCollection dynamicObjects =QueryServiceHelper.query("aicc_config",
					"id",null);
			// The first aicc_config id found is opened. With no rows, no key is set, so the form
			// opens without an existing record.
			if(dynamicObjects.size()>0){
				showParameter.setPkId(dynamicObjects.get(0).get("id"));
			}
			showParameter.setFormId("aicc_config");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage); 
			this.getView().showForm(showParameter); // 在新样式Tab页中显示
		}
	}
	
}
