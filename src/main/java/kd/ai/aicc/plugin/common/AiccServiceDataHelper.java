/*
 * Replaces the stored model service catalogue with the one in a response map. The data entry holds
 * serviceTypes and services lists, each converted into new aicc_servicetype and aicc_service
 * objects that keep the ids given in the response. All existing rows of both entities are then
 * deleted and the new ones saved inside one new transaction, so a failure leaves the old catalogue
 * in place.
 */
package kd.ai.aicc.plugin.common;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 
  * ai-aicc 
  * AiccServiceDataHelper 
  * 模型信息数据工具类
  *
  */
public class AiccServiceDataHelper 
{
	private static final Log logger = LogFactory.getLog(AiccServiceDataHelper.class);
	
	/**
	 * 保存模型
	 * 
	 */
	public static void SaveAiccService(Map<String, Object> result)
	{
		// A response without data, services or serviceTypes fails here with a NullPointerException
		// before anything is deleted.
		Map<String, Object> response = (Map<String, Object>)result.get("data");
		
		List<Map<String, Object>> services = (List<Map<String, Object>>)response.get("services");
		List<Map<String, Object>> serviceTypes = (List<Map<String, Object>>)response.get("serviceTypes");
		
		List<DynamicObject> serviceTypeDynamicObjects = new ArrayList<>(serviceTypes.size());
		List<DynamicObject> serviceDynamicObjects = new ArrayList<>(services.size());
		
		for(int i = 0; i < serviceTypes.size(); i++) {
			DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("aicc_servicetype");
			obj.set("id", serviceTypes.get(i).get("id"));
			obj.set("number", serviceTypes.get(i).get("number"));
			obj.set("name", serviceTypes.get(i).get("name"));
			// Every service type is stored with creator 1, status A and enabled, regardless of the
			// response.
			obj.set("creator", 1);
			obj.set("status", "A");
			obj.set("enable", 1);
			
			serviceTypeDynamicObjects.add(obj);
		}
		
		for(int i = 0; i < services.size(); i++) {
			DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("aicc_service");
			obj.set("id", services.get(i).get("id"));
			obj.set("number", services.get(i).get("number"));
			obj.set("name", services.get(i).get("name"));	
			
			// The master id repeats the record's own id.
			obj.set("masterid", services.get(i).get("id"));
			
			try {
				// A missing or unparseable createtime becomes the current time.
				obj.set("createtime", DateUtil.StrConvertToDate(String.valueOf(services.get(i).get("createtime"))));
			} catch (ParseException e) {
				obj.set("createtime", new Date());
			}
			
			obj.set("supportstream", services.get(i).get("supportstream"));
			obj.set("group", services.get(i).get("group"));
			obj.set("requestsample", services.get(i).get("requestsample"));
			obj.set("requestsample_tag", services.get(i).get("requestsample_tag"));
			obj.set("responsesample", services.get(i).get("responsesample"));
			obj.set("responsesample_tag", services.get(i).get("responsesample_tag"));
			obj.set("version", services.get(i).get("version"));
			obj.set("desc", services.get(i).get("desc"));
			
			obj.set("creator", 1);
			// Unlike service types, service status comes from the response, while creator and
			// enable stay fixed.
			obj.set("status", services.get(i).get("status"));
			obj.set("enable", 1);
			
			serviceDynamicObjects.add(obj);
		}

		// requiresNew runs the deletes and saves in their own transaction. On any exception, the
		// transaction is marked for rollback and the error is rethrown, so the deletes are undone
		// and the caller still sees the failure.
		try (TXHandle h = TX.requiresNew()) {
			try {
				DeleteServiceHelper.delete("aicc_servicetype", null);
				DeleteServiceHelper.delete("aicc_service", null);
				SaveServiceHelper.save(serviceTypeDynamicObjects.toArray(new DynamicObject[serviceTypeDynamicObjects.size()]));
				SaveServiceHelper.save(serviceDynamicObjects.toArray(new DynamicObject[serviceDynamicObjects.size()]));

				logger.info("更新模型服务成功");
			} catch (Exception ex) {
				logger.error("更新模型服务异常:", ex);
				h.markRollback();
				throw ex;
			}
		}
	}
}
