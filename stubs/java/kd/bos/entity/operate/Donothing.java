// Host stand-in: an operation that does nothing itself; plugins act in its events.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
