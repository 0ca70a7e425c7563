/*
 * Backs the edit form of a model service record: it shows or hides fields to suit the chosen model
 * type, prefills a new record from a service template, checks and prepares each save, and runs a
 * connection test against selected instance rows. The custom context size is held in K while the
 * form shows it and as a token count in storage, so beforeBindData, beforeDoOperation and
 * afterDoOperation each convert it. On the first save of a record, beforeDoOperation generates the
 * id and puts the chosen number in the app cache under "aicc_service_save_" plus that id.
 * afterDoOperation then reads that entry back and saves the record a second time with the number.
 * The connection test builds an Instance per selected row and sends a request body, built from the
 * linked API style's test parameters, over HTTP or WebSocket.
 */
package kd.ai.aicc.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.ai.aicc.core.Authorization;
import kd.ai.aicc.core.AuthorizationType;
import kd.ai.aicc.core.CacheHelper;
import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.Executor;
import kd.ai.aicc.core.Utils;
import kd.ai.aicc.core.XfWebSocketTestRunner;
import kd.ai.aicc.core.dao.TaskDao;
import kd.ai.aicc.core.domain.AiccResult;
import kd.ai.aicc.core.domain.Instance;
import kd.ai.aicc.core.domain.Task;
import kd.ai.aicc.core.domain.enuz.ModelAbilityEnum;
import kd.ai.aicc.core.domain.enuz.ModelType;
import kd.ai.aicc.core.domain.enuz.ServiceToNumberEnum;
import kd.ai.aicc.core.util.EngineCacheUtil;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * The framework calls these hooks on the form; apart from the logger, the plugin keeps no state
 * between calls, and everything it works on is read from and written to the form's model and view.
 */
public class ServiceEditPlugin extends AbstractBillPlugIn {

    /**
     * Key of the model type combo; it also serves as the property name matched in propertyChanged
     * and read in paramCheck and in the connection test.
     */
    private static String modelTypeControl = "modeltype";
    /**
     * Key of the API style reference; paramCheck requires it for most model types, and the
     * connection test loads the referenced aicc_llm record through its id.
     */
    private static String llmTypeControl = "llmtype";
    /**
     * Entity key of the service; beforeBindData compares it with the form id, and it is also used
     * to generate ids, to look up duplicate numbers and to clear the cache.
     */
    private static String SERVICE_ENTITY = "aicc_service";
    /**
     * 打开标签
     */
    private static final String BTN_OPEN = "buttonap1";
    /**
     * 关闭标签
     */
    private static final String BTN_CLOSE = "buttonap3";
    /**
     * 自定义长度锁
     */
    private static final String CUSTOM_CONFIG = "labelap2";

    private Log logger = LogFactory.getLog(ServiceEditPlugin.class);

    /**
     * Key of the instance entry grid; some methods use the same "entryentity" key as a literal.
     */
    private static final String KEY_ENTRY = "entryentity";

    /**
     * Loads the model type choices on every bind, then prefills from a template when the caller
     * passed a non-empty "templateNo" custom parameter; without one, the bound data is left as it
     * is.
     */
    @Override
    public void afterBindData(EventObject e){
        ComboEdit modelTypeCombo = this.getView().getControl(modelTypeControl);
        if(modelTypeCombo != null){
            // The list is rebuilt from ModelType on each bind, so the combo offers exactly the
            // enum's constants, in declaration order.
            modelTypeCombo.setComboItems(createModelTypeComboItem());
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object templateNoObj = formShowParameter.getCustomParam("templateNo");
        if(templateNoObj != null && StringUtils.isNotEmpty(templateNoObj.toString())){
            DynamicObject templateObj = getTemplateObj(templateNoObj.toString());
            this.updateModelData(templateObj);
        }
    }

    /**
     * Runs only on the aicc_service form and only when modeltype has a value; with no type,
     * neither the K conversion, the status copy nor the row numbering below happens.
     */
    @Override
    public void beforeBindData(EventObject e){
        String formId = this.getView().getFormShowParameter().getFormId();
        if (formId.equals(SERVICE_ENTITY)){
            Object typeObject = this.getModel().getValue("modeltype");
            if (typeObject != null && StringUtils.isNotEmpty(typeObject.toString())){
                // An unknown type string gives null here, which skips all hiding while the steps
                // after the switch still run.
                ModelType modelType = ModelType.getModel(typeObject.toString());
                if(modelType != null){
                    // This mirrors the do…Change methods for a loaded record. LLM hides the chunk
                    // size; EMBEDDING hides the limit, context, custom size and API style fields;
                    // RERANK hides limit, context and chunk size; any other type hides only the
                    // custom size pair.
                    switch (modelType){
                        case LLM:
                            this.getView().setVisible(false, new String[]{"chunktoken"});
                            break;
                        case EMBEDDING:
                            this.getView().setVisible(false, new String[]{"limitconfig"});
                            this.getView().setVisible(false, new String[]{"contexttoken"});
                            this.getView().setVisible(false, new String[]{"customtoken"});
                            this.getView().setVisible(false, new String[]{"labelap"});
                            this.getView().setVisible(false, new String[]{llmTypeControl});
                            break;
                        case RERANK:
                            this.getView().setVisible(false, new String[]{"limitconfig"});
                            this.getView().setVisible(false, new String[]{"contexttoken"});
                            this.getView().setVisible(false, new String[]{"chunktoken"});
                            break;
                        case AUDIO:
                            doAudioChange();
                            break;
                        default:
                            this.getView().setVisible(false, new String[]{"customtoken"});
                            this.getView().setVisible(false, new String[]{"labelap"});
                            break;
                    }
                }

                // In stored data, customtoken is a token count, shown in K as every save
                // multiplies it back. It is visible only when contexttoken is "-1" (custom size).
                // Example: 65536 is shown as 64.
                Object contextValue = this.getModel().getValue("contexttoken");
                int customToken = (int)this.getModel().getValue("customtoken");
                this.getModel().setValue("customtoken",customToken/1024);
                if(contextValue != null && contextValue.equals("-1")){
                    this.getView().setVisible(true, new String[]{"customtoken"});
                    this.getView().setVisible(true, new String[]{"labelap"});
                } else {
                    this.getView().setVisible(false, new String[]{"customtoken"});
                    this.getView().setVisible(false, new String[]{"labelap"});
                }

                // enable is stored as a string and copied into the tablestatus toggle here;
                // beforeDoOperation maps the toggle back to "1" or "0".
                String status = (String) this.getModel().getValue("enable");
                this.getModel().setValue("tablestatus",status);

                // Rows are renumbered 1..n in display order, so three rows get 1, 2 and 3 whatever
                // num they were stored with.
                DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
                int size = rows.size();
                for(int i=0;i<size;i++){
                    DynamicObject object = rows.get(i);
                    object.set("num",i+1);
                }
                // The writes above only adjust the display, so the changed flag is cleared to keep
                // a freshly loaded record from counting as edited.
                this.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * Copies a template into the form and sets fixed defaults: version "1.0", enabled, status "A"
     * and streaming on. Each template field is copied only when it has a value, so empty template
     * fields leave the form's own values.
     */
    private void updateModelData(DynamicObject templateObj){
        String modeltype = templateObj.getString("modeltype");
        String supplier = templateObj.getString("supplier");
        String context = templateObj.getString("context");
        int customcontext = templateObj.getInt("customcontext");
        String abilitytag = templateObj.getString("abilitytag");
        String modelname = templateObj.getString("modelname");
        DynamicObject basellm = templateObj.getDynamicObject("basellm");
        String modelStr = templateObj.getString("model");
        String clientid = templateObj.getString("clientid");

        String url = templateObj.getString("url");
        String authurl = templateObj.getString("authurl");
        long embmaxlen = templateObj.getLong("embmaxlen");
        String authtype = templateObj.getString("authtype");

        IDataModel model = this.getModel();
        model.setValue("name",modelname);
        model.setValue("version","1.0");
        model.setValue("enable",true);
        model.setValue("status","A");
        model.setValue("supportstream",true);
        model.setValue("tablestatus",true);

        if (StringUtils.isNotEmpty(modelname)){
            // The number is set only when ServiceToNumberEnum maps the model name to one;
            // otherwise the form keeps its own number.
            String serviceNumber = ServiceToNumberEnum.getServiceNumberByName(modelname);
            if (StringUtils.isNotEmpty(serviceNumber)){
                model.setValue("number", serviceNumber);
            }
        }

        if(StringUtils.isNotEmpty(modeltype)){
            // The template's type string is turned into the ModelType constant and its value
            // stored, so the combo receives one of the values createModelTypeComboItem offers.
            model.setValue("modeltype",ModelType.getModel(modeltype).getValue());
        }
        if(basellm != null){
            model.setValue("llmtype",basellm.getPkValue());
        }
        if(StringUtils.isNotEmpty(supplier)){
            model.setValue("modelowner",supplier);
        }
        if(kd.bos.util.StringUtils.isNotEmpty(context)){

            // The context label becomes a token count, for example "32k" becomes "32768"; only the
            // custom label "-1" also carries customcontext into customtoken.
            model.setValue("contexttoken",getContxtSize(context));
            if("-1".equals(context)){
                model.setValue("customtoken",customcontext);
            }
        }
        // A chunk size of 0 or below in the template leaves the form's chunktoken unchanged.
        if(embmaxlen > 0L){
            model.setValue("chunktoken",embmaxlen);
        }
        if(StringUtils.isNotEmpty(abilitytag)){
            // The template stores an ability key, which is turned into the value the servicetag
            // field expects.
            model.setValue("servicetag", ModelAbilityEnum.getModelValueByAbilityKey(abilitytag));
        }
        if(StringUtils.isNotEmpty(modelStr)){
            model.setValue("configmodel",modelStr);
        }

        DynamicObjectCollection entryEntity = model.getEntryEntity(KEY_ENTRY);
        // A default instance row is added only when the grid is empty: numbered 1, QPS with a
        // limit of 10, and the template's URL, auth type, auth URL and client id; existing rows
        // are not touched.
        if (entryEntity != null && entryEntity.isEmpty()){
            model.batchCreateNewEntryRow(KEY_ENTRY, 1);
            model.setValue("num",1,0);
            model.setValue("paralleltype","QPS",0);
            model.setValue("maxparallel",10,0);
            model.setValue("modelurl",url,0);
            model.setValue("authtype",authtype,0);
            model.setValue("authurl",authurl,0);
            model.setValue("instancedesc","",0);
            model.setValue("clientid",clientid,0);
        }

    }

    /**
     * Maps a context label to a token count in powers of two, from "lte4k" at 4096 to "256k" at
     * 262144; "-1" passes through as the custom marker, and any other label gives "".
     */
    private String getContxtSize(String context){
        String result = "";
        switch (context){
            case "lte4k":
                result = "4096";
                break;
            case "8k":
                result = "8192";
                break;
            case "16k":
                result = "16384";
                break;
            case "32k":
                result = "32768";
                break;
            case "64k":
                result = "65536";
                break;
            case "128k":
                result = "131072";
                break;
            case "256k":
                result = "262144";
                break;
            case "-1":
                result = "-1";
                break;
        }
        return result;
    }

    /**
     * Loads the one aicc_service_template whose billno matches, with only the listed properties,
     * so updateModelData can read only these fields.
     */
    private DynamicObject getTemplateObj(String templateNo){
        QFilter qFilter = new QFilter("billno","=",templateNo);
        String properties = "id,billno,billstatus,modeltype,supplier,context,customcontext,abilitytag," +
                "modelname,modeldesc,url,authurl,authtype,basellm,model,embmaxlen,clientid";
        return BusinessDataServiceHelper.loadSingle("aicc_service_template", properties,new QFilter[]{qFilter});
    }

    /**
     * Builds one item per ModelType: the caption is the enum's name, the value is its value, and
     * the id is the 0-based position as a string, so the third constant gets id "2".
     */
    public static List<ComboItem> createModelTypeComboItem(){
        ModelType[] modelTypes = ModelType.values();
        List<ComboItem> list = new ArrayList<>(modelTypes.length);
        int i = 0;
        for (ModelType modelType : modelTypes)
        {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(modelType.getName()));
            comboItem.setValue(modelType.getValue());
            comboItem.setId(i+"");
            list.add(comboItem);
            i++;
        }
        return list;
    }

    /**
     * Only the first entry of the change set is examined, and only when its new value is non-null,
     * so clearing a field triggers none of the updates below.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (e.getChangeSet()[0].getNewValue() != null){
            String propertyValue = e.getChangeSet()[0].getNewValue().toString();
            if(e.getProperty().getName().equals(modelTypeControl)){
                doModelTypeChange(propertyValue);
            }
            // Choosing "-1" (custom size) shows the custom token field and its label; any other
            // context value hides both.
            if(e.getProperty().getName().equals("contexttoken")){
                if(propertyValue.equals("-1")){
                    this.getView().setVisible(true, new String[]{"customtoken"});
                    this.getView().setVisible(true, new String[]{"labelap"});
                } else {
                    this.getView().setVisible(false, new String[]{"customtoken"});
                    this.getView().setVisible(false, new String[]{"labelap"});
                }
            }
        }

    }

    /**
     * modelowner is first made optional, because only AUDIO makes it mandatory; switching away
     * from audio therefore drops the requirement. Types other than the four listed get only this
     * reset, and their field visibility stays as it was.
     */
    private void doModelTypeChange(String propertyValue){
        ComboEdit modelOwnerCombo = this.getView().getControl("modelowner");
        modelOwnerCombo.setMustInput(false);
        if(propertyValue.equals(ModelType.LLM.getValue())){
            doLLMModelChage();
        } else if(propertyValue.equals(ModelType.RERANK.getValue())){
            this.doRerankModelChange();
        } else if(propertyValue.equals(ModelType.EMBEDDING.getValue())){
            doEMBModelChange();
        } else if(propertyValue.equals(ModelType.AUDIO.getValue())){
            doAudioChange();
        }
    }

    /**
     * Audio hides every field tied to token limits, tags, the API style and the concurrency
     * settings, and requires a model owner. beforeBindData calls it too, so a loaded audio record
     * looks the same as one just switched to audio.
     */
    private void doAudioChange(){
        ComboEdit modelOwnerCombo = this.getView().getControl("modelowner");
        modelOwnerCombo.setMustInput(true);
        this.getView().setVisible(false, new String[]{"limitconfig"});
        this.getView().setVisible(false, new String[]{"contexttoken"});
        this.getView().setVisible(false, new String[]{"customtoken"});
        this.getView().setVisible(false, new String[]{"labelap"});
        this.getView().setVisible(false, new String[]{"chunktoken"});
        this.getView().setVisible(false, new String[]{"servicetag"});
        this.getView().setVisible(false, new String[]{llmTypeControl});
        this.getView().setVisible(false, new String[]{"paralleltype"});
        this.getView().setVisible(false, new String[]{"maxparallel"});
    }

    /**
     * Embedding shows the chunk size, hides the context and API style fields, and turns streaming
     * off by writing 0.
     */
    private void doEMBModelChange(){
        this.getView().setVisible(false, new String[]{"limitconfig"});
        this.getView().setVisible(false, new String[]{"contexttoken"});
        this.getView().setVisible(false, new String[]{"customtoken"});
        this.getView().setVisible(false, new String[]{"labelap"});
        this.getView().setVisible(true, new String[]{"chunktoken"});
        this.getView().setVisible(false, new String[]{llmTypeControl});
        this.getModel().setValue("supportstream",0);
    }

    /**
     * Rerank keeps the API style field visible and hides the context size, the limit and the chunk
     * size.
     */
    private void doRerankModelChange(){
        this.getView().setVisible(true, new String[]{llmTypeControl});
        this.getView().setVisible(false, new String[]{"limitconfig"});
        this.getView().setVisible(false, new String[]{"contexttoken"});
        this.getView().setVisible(false, new String[]{"customtoken"});
        this.getView().setVisible(false, new String[]{"labelap"});
        this.getView().setVisible(false, new String[]{"chunktoken"});
    }

    /**
     * LLM turns streaming on by writing 1. The custom size pair then follows the current
     * contexttoken, so switching back to LLM with "-1" already chosen shows the field again.
     */
    private void doLLMModelChage(){
        this.getView().setVisible(true, new String[]{llmTypeControl});
        this.getView().setVisible(true, new String[]{"contexttoken"});
        this.getView().setVisible(true, new String[]{"limitconfig"});
        this.getView().setVisible(false, new String[]{"chunktoken"});
        this.getModel().setValue("supportstream",1);
        String contextToken = (String) this.getModel().getValue("contexttoken");
        if(contextToken == null){
            this.getView().setVisible(false, new String[]{"labelap"});
            this.getView().setVisible(false, new String[]{"customtoken"});
        }else if(contextToken.equals("-1")){
            this.getView().setVisible(true, new String[]{"labelap"});
            this.getView().setVisible(true, new String[]{"customtoken"});
        }else {
            this.getView().setVisible(false, new String[]{"labelap"});
            this.getView().setVisible(false, new String[]{"customtoken"});
        }
    }

    /**
     * Two operations are handled. Save validates the record, assigns an id, encodes credentials
     * and converts the custom size; the "connecttest" Donothing sends a test request for each
     * selected instance row.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Save) {
            IDataModel iDataModel = this.getView().getModel();
            String type = (String) iDataModel.getValue("paralleltype");
            if(type != null){
                int maxParallel = (int)iDataModel.getValue("maxparallel");
                // A QPS limit above 1000 or an RPM limit above 60000 cancels the save with a tip,
                // so exactly 1000 QPS passes; other parallel types are not range-checked.
                switch (type){
                    case "QPS":
                        if(maxParallel > 1000){
                            String message = "QPS策略最大并发数超出1000限制";
                            this.getView().showTipNotification(message);
                            args.setCancelMessage(message);
                            args.setCancel(true);
                        }
                        break;
                    case "RPM":
                        if(maxParallel > 60000){
                            String message = "RPM策略最大并发数超出60000限制";
                            this.getView().showTipNotification(message);
                            args.setCancelMessage(message);
                            args.setCancel(true);
                        }
                        break;
                }
            }

            // A cancelled save changes nothing below.
            if (args.isCancel()) {
                return;
            }

            // The boolean toggle becomes the stored string: true gives "1" and false gives "0".
            boolean tableStatus = (boolean) this.getModel().getValue("tablestatus");
            this.getModel().setValue("enable",!tableStatus?"0":"1");
            Long serviceId = (Long)this.getModel().getValue("id");
            logger.info("save serviceId:{}", serviceId);
            // An id of 0 marks a service that has never been saved. The id is generated here,
            // before the save, so the cache key below can be built from the same id that
            // afterDoOperation will read. It reaches the model only once the checks below pass,
            // so a refused save is checked again.
            if (serviceId == 0){
                serviceId = DB.genLongId(SERVICE_ENTITY);

                String number = (String)this.getModel().getValue("number");
                logger.info("save number:{}", number);
                // For any number other than this literal, an existing service with the same number
                // aborts the save with an exception. Otherwise the number is parked in the app
                // cache under the new id, for afterDoOperation to write back after the save.
                if (!number.equals("Algo_随机码")){
                    QFilter qFilter = new QFilter("number", "=", number);
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(SERVICE_ENTITY, new QFilter[]{qFilter});
                    if(dynamicObject != null){
                        String msg = String.format("“服务编码” 值 “%s” 已存在，请输入其他值", number);
                        throw new KDBizException(msg);
                    }
                    IAppCache appCache = CacheHelper.getAppCache();
                    appCache.put("aicc_service_save_" + serviceId, number);
                }
            }

            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            // Every row is stamped with the service id, the current time and status "C". A
            // credential is encoded only when it is not already encrypted, so a value encoded by
            // an earlier save is not encoded a second time.
            for (DynamicObject rowObject : rows) {
                rowObject.set("service_id",serviceId);
                rowObject.set("modifydatefield",new Timestamp(System.currentTimeMillis()));
                rowObject.set("instancestatus","C");

                String clientId = (String)rowObject.get("clientid");
                String secretKey = (String)rowObject.get("secretkey");
                String userSecretKey = (String)rowObject.get("usersecretkey");

                if (StringUtils.isNotEmpty(clientId) && !Encrypters.isEncrypted(clientId)){
                    rowObject.set("clientid", Encrypters.encode(clientId));
                }
                if (StringUtils.isNotEmpty(secretKey) && !Encrypters.isEncrypted(secretKey)){
                    rowObject.set("secretkey", Encrypters.encode(secretKey));
                }

                if (StringUtils.isNotEmpty(userSecretKey) && !Encrypters.isEncrypted(userSecretKey)){
                    rowObject.set("usersecretkey", Encrypters.encode(userSecretKey));
                }
            }
            // paramCheck throws on invalid input, which ends the save before the id and the token
            // conversion below are written to the model.
            this.paramCheck();
            this.getModel().setValue("id", serviceId);

            // Only a save that passed the checks turns the K count the user sees into the stored
            // token count. Example: 32 is stored as 32768. beforeBindData and afterDoOperation
            // divide it back to 32 for display.
            int customToken = (int)iDataModel.getValue("customtoken")*1024;
            iDataModel.setValue("customtoken",customToken);

            // The data-entity caches of both aicc_service and aicc_instance are cleared, so later
            // reads pick up the saved service and its instance rows.
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(SERVICE_ENTITY);
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(entityType);
            cacheManager.removeByDt();

            MainEntityType instanceEntityType = EntityMetadataCache.getDataEntityType("aicc_instance");
            DataEntityCacheManager instanceCacheManager = new DataEntityCacheManager(instanceEntityType);
            instanceCacheManager.removeByDt();
        }

         if (args.getSource() instanceof Donothing){
            Donothing donothing = (Donothing) args.getSource();
            String operate = donothing.getOperateKey();
            switch (operate) {
                case "connecttest":
                    DynamicObject currentService = this.getModel().getDataEntity();
                    String modelType = currentService.getString(modelTypeControl);
                    // Embedding, document parsing and audio services cannot be tested; the
                    // exception stops the operation after the tip is shown.
                    if (modelType.equals("EMBEDDING") || modelType.equals("DOC_PARSE") || modelType.equals("AUDIO")){
                        this.getView().showTipNotification("暂不支持该模型类型测试");
                        throw new KDBizException("暂不支持该模型类型测试");
                    }
                    long llmId = currentService.getLong("llmtype.id");
                    // The linked API style record supplies "testparams", the JSON body template
                    // for the test request.
                    DynamicObject llmObject = BusinessDataServiceHelper.loadSingle(llmId, "aicc_llm");
                    String connectParam = llmObject.getString("testparams");

                    String serviceModelConfig = (String) this.getModel().getValue("configmodel");
                    EntryGrid entryGrid = getControl(KEY_ENTRY);
                    int[] selectRows = entryGrid.getSelectRows();
                    DynamicObjectCollection entity = this.getModel().getEntryEntity(KEY_ENTRY);
                    // Only rows selected in the grid are tested, each with its own request; with
                    // no selection nothing is sent and no message is shown.
                    if (selectRows != null && selectRows.length > 0) {
                        for (int selectRow : selectRows) {
                            DynamicObject dynamicObject = entity.get(selectRow);
                            // 每行从测试参数重新解析，不带入其他行的自定义参数
                            Map<String, Object> bodyMap = JSON.parseObject(connectParam, Map.class);
                            Instance instance = buildInstance(dynamicObject);
                            String customParam = (String) dynamicObject.get("customparam");
                            if (StringUtils.isNotEmpty(customParam)) {
                                Map<String, Object> customParamMap = JSON.parseObject(customParam, Map.class);
                                // 自定义参数仅补充测试参数中缺失的键，不覆盖已有的值
                                for (Map.Entry<String, Object> entry : customParamMap.entrySet()) {
                                    String key = entry.getKey();
                                    Object value = entry.getValue();
                                    if (!bodyMap.containsKey(key)){
                                        bodyMap.put(key,  value);
                                    }
                                }
                            }
                            // The service's configmodel fills "model" only when the body has no
                            // value for it; for example, testparams without "model" and
                            // configmodel "m1" give a body with "model":"m1".
                            if (bodyMap.get("model") == null && StringUtils.isNotEmpty(serviceModelConfig)) {
                                bodyMap.put("model", serviceModelConfig);
                            }
                            this.connectSample(instance, JSON.toJSONString(bodyMap));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Public check run during save, where any KDBizException aborts the save. Non-LLM types have
     * contexttoken reset; every type except EMBEDDING and AUDIO must reference an API style. BAIDU
     * and XMINDAI auth need an auth URL, and the custom body and header must parse as JSON
     * objects.
     */
    public void paramCheck(){
        String modelType = (String)this.getModel().getValue(modelTypeControl);

        if(!modelType.equals("LLM")){
            this.getModel().setValue("contexttoken", '0');
        }
        if(!(modelType.equals("EMBEDDING") || modelType.equals(ModelType.AUDIO.getValue()))){
            DynamicObject llmType = (DynamicObject) this.getModel().getValue(llmTypeControl);
            if (llmType == null){
                this.getView().showTipNotification("请填写API出入参样式");
                throw new KDBizException("请填写API出入参样式");
            }
        }
        String authType = (String) this.getModel().getValue("authtype");
        if(authType != null && (authType.equals("BAIDU") || authType.equals("XMINDAI"))){
            String authUrl = (String) this.getModel().getValue("authurl");
            if(StringUtils.isEmpty(authUrl)){
                this.getView().showTipNotification("请填写认证URL地址");
                throw new KDBizException("请填写认证URL地址");
            }
        }

        String customParams = (String)this.getModel().getValue("customparam");
        String customHeader = (String)this.getModel().getValue("customheader");
        try {
            JSON.parseObject(customParams);
        } catch (Exception e) {
            throw new KDBizException("请求体body字段解析格式异常，请检查是否符合JSON规范。");
        }
        try {
            JSON.parseObject(customHeader);
        } catch (Exception e) {
            throw new KDBizException("请求头header字段解析格式异常，请检查是否符合JSON规范。");
        }
    }

    /**
     * Converts a grid row into the Instance that the request code uses. Stored credentials are
     * decoded only when non-empty. maxparallel is parsed as an integer, so a non-numeric value
     * throws NumberFormatException.
     */
    private Instance buildInstance(DynamicObject dynamicObject) {
        String authtype = dynamicObject.getString("authtype");
        String modelurl = dynamicObject.getString("modelurl");
        String authurl = dynamicObject.getString("authurl");
        String clientid = dynamicObject.getString("clientid");
        String secretkey = dynamicObject.getString("secretkey");
        String usersecretkey = dynamicObject.getString("usersecretkey");
        String paralleltype = dynamicObject.getString("paralleltype");
        String maxparallel = dynamicObject.getString("maxparallel");

        Instance instance = new Instance();
        instance.setAuthType(AuthorizationType.parse(authtype));
        instance.setModelUrl(modelurl);
        instance.setAuthUrl(authurl);
        if (StringUtils.isNotEmpty(clientid)) {
            instance.setClientId(Encrypters.decode(clientid));
        }
        if (StringUtils.isNotEmpty(secretkey)) {
            instance.setSecretKey(Encrypters.decode(secretkey));
        }
        if (StringUtils.isNotEmpty(usersecretkey)) {
            instance.setProxyUserSecretKey(Encrypters.decode(usersecretkey));
        }
        instance.setParallelType(paralleltype);
        instance.setMaxParallel(Integer.parseInt(maxparallel));
        return instance;
    }

    /**
     * A URL starting with "ws" (which includes "wss") selects the WebSocket path and has its body
     * rewritten by buildParams; any other URL is sent by HTTP POST. Any exception from either path
     * is shown and rethrown, which ends the operation.
     */
    private void connectSample(Instance instance, String params) {
        boolean wsReq = false;
        Task task = new Task();
        task.setId(TaskDao.genTaskID());
        task.setStream(true);
        String modelUrl = instance.getModelUrl();
        if (StringUtils.isNotEmpty(modelUrl) && (modelUrl.startsWith("wss") || modelUrl.startsWith("ws"))) {
            wsReq = true;
            params = buildParams(params);
        }

        task.setRequestBody(params);
        try {
            if (!wsReq) {
                reqByHttp(instance, task);
            } else {
                reqByWS(instance, task);
            }
        } catch (Exception e) {
            this.getView().showTipNotification("测试失败：" + e.getMessage());
            throw new KDBizException("测试失败：构造httpPost请求异常");
        }
    }

    /**
     * Starts the WebSocket test runner, then polls the local "aicc" cache for the key "wsTest_"
     * plus the task id. Polling lasts up to 300000 ms (five minutes).
     */
    private void reqByWS(Instance instance, Task task) {
        logger.info("开始ws测试请求。。。");
        XfWebSocketTestRunner xfWebSocketRunner = new XfWebSocketTestRunner();
        Executor.TaskRunner runner = new Executor.TaskRunner(task, instance);
        xfWebSocketRunner.run(runner);

        LocalMemoryCache localCache = EngineCacheUtil.getLocalCache("aicc");
        String wsTag = "wsTest_" + task.getId();
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime <= 300000) {
            Object o = localCache.get(wsTag);
            if (o != null) {
                JSONObject jsonObject = JSON.parseObject(o.toString());
                String result = jsonObject.getString("result");
                // An entry without "result" keeps the loop polling. "success" shows success; any
                // other result shows the entry's errMsg, and the method returns at once, leaving
                // the cache entry in place.
                if (result != null) {
                    if (result.equals("success")) {
                        this.getView().showSuccessNotification(ResManager.loadKDString("测试成功，连接正常。", "ServiceEditPlugin_001", "ai-aicc-plugin", new Object[0]));
                    }else {
                        this.getView().showErrorNotification(ResManager.loadKDString(String.format("测试失败：%s", jsonObject.getString("errMsg")), "ServiceEditPlugin_002", "ai-aicc-plugin", new Object[0]));
                    }
                    return;
                }
            }
        }
        // The entry is removed here only when the wait ran out.
        localCache.remove(wsTag);
    }

    /**
     * Sends the test POST built by Authorization.createPost. X-Request-Id carries the request's
     * trace id, or a random UUID when there is none. Status 200 counts as success; any other
     * status shows the response body, read as UTF-8.
     */
    private void reqByHttp(Instance instance, Task task) {
        HttpPost httpPost = Authorization.createPost(instance, task);
        RequestContext context = RequestContext.get();
        String traceId  = Strings.isNullOrEmpty(context.getTraceId()) ? UUID.randomUUID().toString() : context.getTraceId();
        httpPost.addHeader("X-Request-Id", traceId);

        AiccResult result = new AiccResult();
        // try-with-resources closes the response. Errors are caught here and turned into a message
        // through Constant.httpError, so they do not reach the catch in connectSample.
        try (CloseableHttpResponse closeableHttpResponse = Utils.getClient().execute(httpPost)) {
            logger.info("execute test task : {}  response", task.getId());

            int errCode = closeableHttpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = closeableHttpResponse.getEntity();
            if(errCode == 200) {
                result.setErrorCode(String.valueOf(0));
                this.getView().showSuccessNotification("测试成功");
            }else {
                String resp = EntityUtils.toString(entity, "UTF-8");
                result.setErrorCode(String.valueOf(errCode));
                result.setMessage(resp);
                this.getView().showTipNotification("测试失败：" + resp);
            }
        } catch (Exception e) {
            logger.error(e.getMessage() + "," + httpPost.getURI().toString(), e);
            ErrorCode errorCode = Constant.httpError(instance.getHost(), e.getMessage());
            result.setErrorCode(errorCode.getCode());
            result.setMessage(errorCode.getMessage());
            this.getView().showTipNotification("测试失败：" + errorCode.getMessage());
        }
    }

    /**
     * Adds a "parameter" block for WebSocket models, replacing any existing one: for example
     * {"model":"x"} becomes {"model":"x","parameter":{"chat":{"domain":"x","temperature":0.5}}}.
     * An empty string, or JSON that parses to null, is returned unchanged.
     */
    private String buildParams(String params){
        if (StringUtils.isNotEmpty(params)) {
            JSONObject jsonObject = JSONObject.parseObject(params);
            if (jsonObject != null) {
                String model = jsonObject.getString("model");
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("domain", model);
                parameter.put("temperature", 0.5);

                Map<String, Object> map = new HashMap<>();
                map.put("chat", parameter);
                jsonObject.put("parameter", map);
                return jsonObject.toJSONString();
            }
        }
        return params;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // After a row is added or deleted, num is rewritten 1..n and each cell refreshed; for
        // example, deleting the middle row of three leaves 1 and 2.
        if(afterDoOperationEventArgs.getSource() instanceof NewEntry){
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            int size = rows.size();
            for(int i=0;i<size;i++){
                DynamicObject object = rows.get(i);
                object.set("num",i+1);
                this.getView().updateView("num",i);
            }
        }
        if(afterDoOperationEventArgs.getSource() instanceof DeleteEntry){
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            int size = rows.size();
            for(int i=0;i<size;i++){
                DynamicObject object = rows.get(i);
                object.set("num",i+1);
                this.getView().updateView("num",i);
            }
        }
        if (afterDoOperationEventArgs.getSource() instanceof Save) {
            DynamicObject dynamicObject = this.getModel().getDataEntity();
            // The id is read as a string, which gives the same decimal digits as the Long
            // concatenated into the key in beforeDoOperation, so both build the same cache key.
            String serviceId = dynamicObject.getString("id");
            IAppCache appCache = CacheHelper.getAppCache();
            String serviceNumber = appCache.get("aicc_service_save_" + serviceId, String.class);
            if (serviceNumber != null){
                dynamicObject.set("number", serviceNumber);
                this.getModel().setValue("number",serviceNumber);
                this.getView().updateView("number");
                // The record is saved again with the parked number. The cache entry is removed
                // only when that save succeeds, so after a failure the next save of this id tries
                // again.
                OperationResult result = SaveServiceHelper.saveOperate(SERVICE_ENTITY, new DynamicObject[]{dynamicObject}, OperateOption.create());
                if (result.isSuccess()){
                    appCache.remove("aicc_service_save_" + serviceId);
                }
            }

            // This undoes the ×1024 applied in beforeDoOperation, after any second save, so the
            // form keeps showing K after a save. Example: a stored 32768 is shown as 32.
            int customToken = (int)this.getModel().getValue("customtoken");
            this.getModel().setValue("customtoken",customToken/1024);
        }
    }

}
