/*
 * Opens the aicc_redirect_alarm form as a modal dialog once the app home page has bound its data,
 * and registers this plugin to be called back when that dialog closes. When it closes with the
 * "OK" value, the aicc_service bill list opens inside the gai app. The home page then closes
 * whatever the dialog returned, including null.
 */
package kd.ai.aicc.plugin;

import java.util.EventObject;

import kd.ai.aicc.core.util.ShowFormUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AiccAppHomePagePlugin extends AbstractFormPlugin {

    public final static long T_ID = 900000001L;
    public static final String T_NUMBER = "900000001";
    public final static String ALARM_KEY = "aicc_redirect_alarm";
    public final static String GAI_HOME_PAGE_KEY = "gai_apphome";

    /**
     * Action id shared by the dialog opened in afterBindData and the check in closedCallBack; if
     * the two differ, the close handling never runs.
     */
    private static final String REDIRECT_KEY = "redirect";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 打开迁移提示
        FormShowParameter param = new FormShowParameter();
        param.setFormId(ALARM_KEY);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(new CloseCallBack(this, REDIRECT_KEY));
        getView().showForm(param);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        IFormView view = getView();
        if (event.getActionId().equals(REDIRECT_KEY)) {
            Object returnData = event.getReturnData();
            // Matches the "OK" string that AiccRedirectPlugin returns from its confirm button;
            // "cancel" or no return data skips the redirect.
            if (returnData != null && "OK".equals(returnData.toString())) {
                // 确认跳转,在gai应用中打开aicc_service列表
                ShowFormUtil.showBillListInApp("aicc_service", "gai", view);
            }
            //还是关闭当前应用页面
            getView().close();
        }
    }

}
