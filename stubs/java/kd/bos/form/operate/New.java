// Host stand-in: an operation that opens a new bill.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class New extends FormOperate {

    public New(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
