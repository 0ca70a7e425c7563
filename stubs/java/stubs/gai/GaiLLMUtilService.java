// Stand-in for the gai app's LLM service: the LLM services of aicc_service, name -> number.
package stubs.gai;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GaiLLMUtilService {

    public Map<String, String> getAllLLMs() {
        Map<String, String> llms = new LinkedHashMap<>();
        for (DynamicObject o : QueryServiceHelper.query("aicc_service", "name,number",
                new QFilter[]{new QFilter("modeltype", "=", "LLM")})) {
            llms.put(o.getString("name"), o.getString("number"));
        }
        return llms;
    }
}
