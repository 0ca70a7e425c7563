/*
 * Opens the list of one bill form, placed in a given application, on a new main tab.
 */
package kd.ai.aicc.core.util;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class ShowFormUtil {

    /**
     * 在指定应用中打开单据列表
     */
    public static void showBillListInApp(String billFormId, String appId, IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        // bos_list is the generic list form; `billFormId` selects which entity it shows.
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setAppId(appId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
