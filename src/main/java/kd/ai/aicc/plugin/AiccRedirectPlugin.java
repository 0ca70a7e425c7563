/*
 * Runs the migration notice dialog. Before binding, it fills the text area with a localized
 * notice. After binding, it copies the bundled /pics/migrate1x.png into the temp file cache and
 * points the image control at the URL that comes back. Both buttons use click, which returns "OK"
 * or "cancel" to the parent view and then closes the dialog.
 */
package kd.ai.aicc.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.FileNameUtils;

public class AiccRedirectPlugin  extends AbstractFormPlugin implements ClickListener {
    private static Log logger = LogFactory.getLog(AiccRedirectPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册监听事件
        Button btnok  = this.getView().getControl("btnok");
        btnok.addClickListener(this);
        Button btnCancle  = this.getView().getControl("btncancel");
        btnCancle.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String text = ResManager.loadKDString("AI能力中心已经迁移至Agent平台-配置中心-模型配置模块，\n请前往该模块使用。", "AiccRedirectPlugin_001", "ai-aicc-plugin",new Object[0]);
        this.getModel().setValue("textareafield", text);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        String fullUrl = "";
        // If the resource is missing, stream is null and fullUrl stays empty, so the image keeps
        // its default; try-with-resources closes the stream after saveAsUrl has read it.
        try (InputStream stream = AiccRedirectPlugin.class.getResourceAsStream("/pics/migrate1x.png")) {
            if (stream != null) {
                // The millisecond suffix gives each load its own name, in the form
                // migrate1x_<millis>.png.
                String fullFileName = String.format("%s.%s", "migrate1x" +"_"+ System.currentTimeMillis(), "png");
                TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
                // 600 is the timeout given to the temp file cache for this entry.
                fullUrl = tfc.saveAsUrl(fullFileName, stream, 600);
            }
        } catch (IOException ex) {
            logger.error("资源文件不存在",ex);
        }
        Image image = this.getView().getControl("imageap");
        if (StringUtils.isNotEmpty(fullUrl)) {
            image.setUrl(fullUrl);
        }

    }

    /**
     * Takes a new id from the aicc_service_template sequence, builds the image attachment path
     * from tenant, account, that entity name and id, and uploads the stream to the image file
     * service, returning what upload returns.
     */
    private static String saveImageFile(String fileName, InputStream inputStream){
        RequestContext ctx = RequestContext.get();
        String tenantId = ctx.getTenantId();
        String accountId = ctx.getAccountId();
        long pkid = DB.genLongId("aicc_service_template");
        String path = FileNameUtils.getImageAttFileName(tenantId, accountId, "aicc_service_template", pkid, fileName);
        FileService imageFileService = FileServiceFactory.getImageFileService();
        FileItem item = new FileItem(fileName, path, inputStream);
        return imageFileService.upload(item);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 点击事件处理逻辑
        // 可以根据evt参数获取点击事件的相关信息

        Control control = (Control)evt.getSource();

        switch (control.getKey()) {
            case "btnok":
                // AiccAppHomePagePlugin compares this value with "OK" to decide whether to open
                // the aicc_service list.
                this.getView().returnDataToParent("OK");
                break;
            case "btncancel":
                this.getView().returnDataToParent("cancel");
                break;
            default:
                break;
        }

        // 执行关闭当前页面的操作
        this.getView().close();
    }

}
