// Host stand-in: an operation that adds an entry row.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class NewEntry extends FormOperate {

    public NewEntry(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
