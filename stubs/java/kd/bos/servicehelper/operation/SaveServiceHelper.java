// Host stand-in: saves data entities, plainly or through the Save operation.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import stubs.host.Db;
import stubs.host.Host;

public class SaveServiceHelper {

    public static void save(DynamicObject[] objects) {
        for (DynamicObject o : objects) {
            Db.save(o);
        }
    }

    public static OperationResult saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
        return Host.save(entity, "save", objects, option, new OperationResult());
    }
}
