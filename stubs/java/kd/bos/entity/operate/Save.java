// Host stand-in: an operation that saves the form's data through the operation plugins.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {

    public Save(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
