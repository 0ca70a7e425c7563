/*
 * Lists aicc_instance rows as ordered maps of id, service number, model type, status and enable.
 * Optional equality filters are applied in memory after all rows are loaded.
 */
package kd.ai.aicc.core.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class AiccService {

    /**
     * The order fixes the positions in the filter array built in `queryInstance`.
     */
    private static final String[] FIELDS = {"id", "service.number", "service.modeltype", "status", "enable"};

    /**
     * 查询服务实例，每个实例一个map；参数为null表示不限制
     */
    public static List<Map<String, Object>> queryInstance(String serviceNumber, String modelType, String status) {
        // Index-aligned with FIELDS, so id and enable are never filtered.
        String[] wanted = {null, serviceNumber, modelType, status, null};
        List<Map<String, Object>> list = new ArrayList<>();
        // Every instance is loaded and filtered here with `equals`. `queryInstance(null, "LLM",
        // null)` keeps rows whose service.modeltype equals "LLM"; a filter never matches a stored
        // value of another type.
        for (DynamicObject obj : QueryServiceHelper.query("aicc_instance", String.join(",", FIELDS), null)) {
            Map<String, Object> map = new LinkedHashMap<>();
            boolean match = true;
            for (int i = 0; i < FIELDS.length; i++) {
                map.put(FIELDS[i], obj.get(FIELDS[i]));
                // The map is filled for every field even after a filter has already failed;
                // `match` only accumulates the result.
                match &= wanted[i] == null || wanted[i].equals(obj.get(FIELDS[i]));
            }
            if (match) {
                list.add(map);
            }
        }
        return list;
    }
}
