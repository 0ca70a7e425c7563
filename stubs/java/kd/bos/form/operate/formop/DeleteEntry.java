// Host stand-in: an operation that removes the selected entry rows.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class DeleteEntry extends FormOperate {

    public DeleteEntry(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
