/*
 * Serves a template-picker form through one custom control. The front end raises "getTemplateList"
 * with optional filter JSON, and the plugin queries templates with status C, maps each to a
 * response object and pushes the list back under the event name. "createByTemplate" returns the
 * chosen templateNo to the parent form and closes. getTemplateListFilterByParam runs
 * buildFilterArr, getTemplateObjs and retResult in that order, and when no filter field is set the
 * response also carries the option lists for model type, ability, context length and supplier.
 */
package kd.ai.aicc.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.aicc.core.domain.ServiceTemplateFilterVO;
import kd.ai.aicc.core.domain.ServiceTemplateRespVO;
import kd.ai.aicc.core.domain.enuz.ModelAbilityEnum;
import kd.ai.aicc.core.domain.enuz.ServiceTempSupEnum;
import kd.ai.aicc.core.domain.enuz.TemplateModelTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class AiccServiceTemplatePlugin extends AbstractFormPlugin {

    private Log logger = LogFactory.getLog(AiccServiceTemplatePlugin.class);
    /**
     * The same control key is the one whose events are handled and the one responses are sent to.
     */
    private static final String KEY_CONTROL = "customcontrolap";

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String key = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();

        // Events from any other control key, and any other event name under this key, are ignored.
        if (key.equals(KEY_CONTROL)) {
            switch (eventName) {
                case "getTemplateList":
                    this.getTemplateListFilterByParam(eventName, eventArgs);
                    break;
                case "createByTemplate":
                    this.createByTemplate(eventName, eventArgs);
                    break;
                default:
            }
        }
    }

    private void createByTemplate(String eventName, String eventArgs) {
        String templateNo = "";
        // Blank event args leave templateNo as an empty string, so the parent still gets a
        // templateNo key. For example, blank args return {"templateNo":""}, which the list plugin
        // treats as a non-empty object and still opens a new bill.
        if (StringUtils.isNotEmpty(eventArgs)) {
            JSONObject jsonObject = JSON.parseObject(eventArgs);
            templateNo = jsonObject.getString("templateNo");
        }

        Map<String, String> retMap = new HashMap<>();
        retMap.put("templateNo", templateNo);
        // The data is returned before closing, and the parent reads it as the close callback's
        // return data.
        this.getView().returnDataToParent(JSON.toJSONString(retMap));
        this.getView().close();
    }

    private void getTemplateListFilterByParam(String eventName, String eventArgs) {
        ServiceTemplateFilterVO vo = null;
        // Blank args leave vo null, which buildFilterArr and isEmpty both treat as no filter.
        if (StringUtils.isNotEmpty(eventArgs)) {
            vo = JSON.parseObject(eventArgs, ServiceTemplateFilterVO.class);
        }
        logger.info("入参：{}", eventArgs);
        // 构建filterArr，符合条件的查询
        QFilter[] filters = this.buildFilterArr(vo);

        DynamicObject[] templateObj = this.getTemplateObjs(filters);

        // isEmpty(vo) also serves as the flag for including option lists, so only an unfiltered
        // request gets them.
        this.retResult(templateObj, eventName, isEmpty(vo));
    }

    /**
     * 检查是否为空
     *
     * @param vo 过滤器VO对象
     * @return 如果过滤器VO对象为空或者所有属性都为空，则返回true；否则返回false
     */
    private boolean isEmpty(ServiceTemplateFilterVO vo) {
        // A vo whose four filter fields are all empty counts the same as null.
        if (vo == null) {
            return true;
        }
        String modelType = vo.getModelType(); // 获取模型类型
        String supplierKey = vo.getSupplierKey(); // 获取供应商key
        String modelAbility = vo.getModelAbility(); // 获取模型能力
        String contextLength = vo.getContextLength(); // 获取上下文长度

        // 如果模型类型、供应商key、模型能力和上下文长度都为空，则返回true
        if (StringUtils.isEmpty(modelType) && StringUtils.isEmpty(supplierKey) && StringUtils.isEmpty(modelAbility) && StringUtils.isEmpty(contextLength)) {
            return true;
        }
        return false;
    }

    /**
     * 根据筛选条件从数据库中获取模板对象
     *
     * @param filters 筛选条件数组，用于过滤查询结果
     * @return 返回符合筛选条件的模板对象数组
     */
    private DynamicObject[] getTemplateObjs(QFilter[] filters) {
        // 定义要查询的字段，包括ID、编号、状态、模型类型、供应商信息、上下文信息、自定义上下文信息、能力标签、模型名称、模型描述和模型序列号
        String properties = "id,billno,billstatus,modeltype,supplier,context,customcontext,abilitytag,modelname,modeldesc,modelseqno";
        // 使用BusinessDataServiceHelper从数据库中加载符合条件的模板数据，并按照模型序列号升序排列
        return BusinessDataServiceHelper.load("aicc_service_template", properties, filters, "modelseqno asc");
    }

    /**
     * The option lists are built first, so the empty-result path still returns them alongside an
     * empty dataList.
     */
    private void retResult(DynamicObject[] templateObj, String key, boolean retDetailValues) {
        Map<String, Object> map = this.buildDetailValues(retDetailValues);
        List<ServiceTemplateRespVO> dataList = new ArrayList<>();
        // A query with no match still sends a response with an empty dataList, so the front end
        // always gets a reply.
        if (templateObj == null || templateObj.length < 1) {
            map.put("dataList", dataList);
            this.sendCustom(key, map);
            return;
        }
        dataList = this.buildDatas(templateObj);
        map.put("dataList", dataList);
        this.sendCustom(key, map);

    }

    /**
     * 根据模板对象构建服务模板返回视图对象列表
     *
     * @param templateObj 模板对象数组
     * @return 服务模板返回视图对象列表
     */
    private List<ServiceTemplateRespVO> buildDatas(DynamicObject[] templateObj) {
        // 初始化返回列表，预设容量为16
        List<ServiceTemplateRespVO> list = new ArrayList<>(16);

        // 遍历模板对象数组，构建每个模板的详细信息
        for (DynamicObject obj : templateObj) {
            // Each row becomes one response object in loaded order, which is modelseqno ascending
            // from getTemplateObjs.
            String billno = obj.getString("billno");
            String modeltype = obj.getString("modeltype");
            String supplier = obj.getString("supplier");
            String context = obj.getString("context");
            String customcontext = obj.getString("customcontext");
            String abilitytag = obj.getString("abilitytag");
            String modelname = obj.getString("modelname");
            String modeldesc = obj.getString("modeldesc");
            ServiceTemplateRespVO vo = new ServiceTemplateRespVO();
            // 设置模板编号
            vo.setTemplateNo(billno);
            // 设置模型类型
            vo.setModelType(TemplateModelTypeEnum.getTypeName(modeltype));
            // 设置模型能力
            vo.setModelAbility(getModelAbility(abilitytag));
            // 设置上下文长度
            String contextLength = "-1".equals(context) ? customcontext + "k" : context;
            // A context of "-1" marks a custom length, shown as customcontext with "k" appended;
            // for example, customcontext 300 gives "300k". Other contexts are shown as stored.
            vo.setContextLength(contextLength);
            // 设置模型名称
            vo.setModelName(modelname);
            // 设置供应商key
            vo.setSupplierKey(supplier);
            // 设置供应商名称
            vo.setSupplierName(ServiceTempSupEnum.getSpName(supplier));
            // 设置模型描述
            vo.setModelDesc(modeldesc);
            list.add(vo);
        }
        return list;
    }


    private String getModelAbility(String abilitytag) {
        // An empty ability tag gives an empty string without a lookup.
        if (StringUtils.isNotEmpty(abilitytag)) {
            return ModelAbilityEnum.getModelAbilityNameByKey(abilitytag);
        }
        return "";
    }

    private Map<String, Object> buildDetailValues(boolean retDetailValues) {
        Map<String, Object> map = new HashMap<>(16);
        // Without the flag the map starts empty, and retResult adds only dataList.
        if (!retDetailValues) {
            return map;
        }
        // 模型类型
        List<Map<String, String>> modelTypeList = new ArrayList<>(16);

        for (TemplateModelTypeEnum modelType : TemplateModelTypeEnum.values()) {
            Map<String, String> modelTypeMap = new HashMap<>(16);
            modelTypeMap.put("k", modelType.getTypeKey());
            modelTypeMap.put("v", modelType.getTypeName());
            modelTypeList.add(modelTypeMap);
        }
        map.put("modelType", modelTypeList);

        // 模型能力
        List<Map<String, String>> abilityList = new ArrayList<>(16);
        map.put("modelAbility", abilityList);
        for (ModelAbilityEnum value : ModelAbilityEnum.values()) {
            Map<String, String> modelAbilityMap = new HashMap<>(16);
            modelAbilityMap.put("k", value.getAbilityKey());
            modelAbilityMap.put("v", value.getAbilityName());
            abilityList.add(modelAbilityMap);
        }

        // 上下文长度
        String str = "lte4k,8k,16k,32k,64k,128k,gte256k";
        // These fixed context choices match what buildFilterArr understands: gte256k is translated
        // there, and the rest are matched directly against context.
        List<String> list = Arrays.asList(str.split(","));
        map.put("contextLength", list);

        // 供应商
        List<Map<String, String>> supplierList = new ArrayList<>(16);
        // Suppliers are sorted by index, ascending. Their maps use the keys "k" and "name", while
        // model types and abilities use "k" and "v".
        List<ServiceTempSupEnum> suppliers = Arrays.stream(ServiceTempSupEnum.values()).sorted(Comparator.comparingInt(ServiceTempSupEnum::getIndex)).collect(Collectors.toList());
        for (ServiceTempSupEnum value : suppliers) {
            Map<String, String> supplierMap = new HashMap<>();
            supplierMap.put("k", value.getSupplierKey());
            supplierMap.put("name", value.getSupplierName());
            supplierList.add(supplierMap);
        }
        map.put("supplierList", supplierList);

        return map;
    }

    private void sendCustom(String key, Map<String, Object> resp) {
        // If the control is not found, nothing is sent.
        CustomControl ctrl = getControl(KEY_CONTROL);
        if (ctrl != null) {
            Map<String, Map<String, Object>> resultMap = new HashMap<>();
            if (resp != null) {
                // A fresh timestamp makes each payload differ even when the data repeat.
                resp.put("timestamp", System.currentTimeMillis());
            }
            // The response is keyed by the event name so the front end can tell which request it
            // answers.
            resultMap.put(key, resp);
            ctrl.setData(resultMap);
        }
    }


    /**
     * 构建模板过滤器数组
     *
     * @param vo 服务模板过滤条件VO对象
     * @return QFilter数组，用于过滤模板数据
     */
    private QFilter[] buildFilterArr(ServiceTemplateFilterVO vo) {
        // 默认过滤条件：模板状态为'C'
        QFilter billStatusFilter = new QFilter("billstatus", "=", "C");
        // 如果vo对象为空或无筛选条件，直接返回默认过滤条件数组
        if (isEmpty(vo)) {
            // With no filter fields set, only templates with status C are returned.
            return new QFilter[]{billStatusFilter};
        }

        String modelType = vo.getModelType();
        String contextLength = vo.getContextLength();
        String modelAbility = vo.getModelAbility();
        String supplierKey = vo.getSupplierKey();

        // 如果vo对象中存在模型类型，则构建相应的过滤器
        QFilter modelTypeFilter = null;
        if (StringUtils.isNotEmpty(modelType)){
            // Full-width commas are changed to ASCII commas so both separators work; for example,
            // "a，b" becomes ["a","b"].
            modelType = modelType.replace("，",",");
            String[] split = modelType.split(",");
            modelTypeFilter = new QFilter("modeltype", "in", split);
        }

        // 如果vo对象中存在模型能力，则构建相应的过滤器
        QFilter abilityFilter = null;
        if (StringUtils.isNotEmpty(modelAbility)) {
            modelAbility = modelAbility.replace("，", ",");
            String[] split = modelAbility.split(",");
            if (split.length > 0) {
                // Ability terms are matched against abilitytag through QFilter.ftlike rather than
                // by equality.
                abilityFilter = QFilter.ftlike(split, new String[]{"abilitytag"});
            }
        }

        // 如果vo对象中存在上下文长度，则构建相应的过滤器
        QFilter contextLenFilter = null;
        if (StringUtils.isNotEmpty(contextLength)) {
            contextLength = contextLength.replace("，", ",");
            String[] split = contextLength.split(",");
            List<String> list = new ArrayList<>(16);
            QFilter filter = null;
            boolean queryLargeContext = false;
            // A term is kept when it occurs inside the fixed list string. "gte256k" instead adds
            // "256k" to the list and also turns on the custom-length check.
            for (String str : split) {
                if ("lte4k,8k,16k,32k,64k,128k".contains(str)) {
                    list.add(str);
                }
                if ("gte256k".equals(str)) {
                    list.add("256k");
                    queryLargeContext = true;
                }
            }
            if (!list.isEmpty()) {
                filter = new QFilter("context", "in", list.toArray(new String[0]));
            }
            // Worked cases: "8k，gte256k" gives context in (8k, 256k) OR customcontext >= 256.
            // "gte256k" alone gives context in (256k) OR customcontext >= 256. If no term is kept,
            // only customcontext >= 256 is used.
            QFilter largeFilter = new QFilter("customcontext", ">=", 256);
            // 构建上下文长度过滤器，根据是否需要查询大型上下文来调整过滤器
            if (filter != null && queryLargeContext) {
                contextLenFilter = filter.or(largeFilter);
            } else if (filter != null) {
                contextLenFilter = filter;
            } else {
                contextLenFilter = largeFilter;
            }
        }

        // 如果vo对象中存在供应商关键字，则构建相应的过滤器
        QFilter supplierFilter = null;
        if (StringUtils.isNotEmpty(supplierKey)) {
            QFilter filter = new QFilter("supplier", "=", supplierKey);
            QFilter orFilter = null;
            // 特别处理DeepSeek供应商的过滤器
            if (supplierKey.equals(ServiceTempSupEnum.DEEPSEEK.getSupplierKey())) {
                QFilter modelNameFilter = new QFilter("modelname", "like", "%DeepSeek%");
                QFilter qFilter = new QFilter("modelname", "like", "%Deepseek%");
                orFilter = filter.or(modelNameFilter).or(qFilter);
            }
            // 如果有特别处理的过滤器，则使用它，否则使用默认的供应商过滤器
            if (orFilter == null) {
                supplierFilter = filter;
            } else {
                supplierFilter = orFilter;
            }
        }
        // 合并所有过滤条件
        QFilter and = billStatusFilter;
        // Each filter that was built is chained with and onto the status filter, and a single
        // combined QFilter is returned.
        if (modelTypeFilter != null) {
            and = billStatusFilter.and(modelTypeFilter);
        }
        if (abilityFilter != null) {
            and.and(abilityFilter);
        }
        if (contextLenFilter != null) {
            and.and(contextLenFilter);
        }
        if (supplierFilter != null) {
            and.and(supplierFilter);
        }
        return new QFilter[]{and};
    }
}
