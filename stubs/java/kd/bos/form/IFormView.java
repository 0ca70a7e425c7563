// Host stand-in: a form's view as the plugins see it; stubs.host.View implements it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void updateView(String key);

    void updateView(String key, int row);

    OperationResult invokeOperation(String operateKey);

    void close();
}
