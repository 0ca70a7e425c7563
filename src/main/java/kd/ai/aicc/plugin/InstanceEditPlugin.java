/*
 * Blocks saving an instance whose maximum parallel count exceeds the cap for its concurrency
 * strategy, showing the reason both as a tip and as the cancel message.
 */
package kd.ai.aicc.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class InstanceEditPlugin extends AbstractFormPlugin {

    private Log logger = LogFactory.getLog(InstanceEditPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only the Save operation is checked; other operations pass through unchanged.
        if(args.getSource() instanceof Save){
            // 校验并发策略为QPS/RPM的最大并发数是否超限制
            IDataModel iDataModel = getView().getModel();

            String type = (String) iDataModel.getValue("paralleltype");
            int maxParallel = (Integer) iDataModel.getValue("maxparallel");

            // A null strategy, or one other than QPS or RPM, skips the check entirely.
            if(type != null) {
                switch(type){
                    case "QPS":
                        // The cap is inclusive: 1000 passes and 1001 cancels the save.
                        if(maxParallel > 1000){
                            String message = "QPS策略最大并发数超出1000限制";
                            // 提示并设置阻断
                            getView().showTipNotification(message);
                            args.setCancelMessage(message);
                            args.setCancel(true);
                        }
                        break;
                    case "RPM":
                        // RPM allows sixty times the QPS cap, so 60000 passes and 60001 cancels.
                        if(maxParallel > 60000){
                            String message = "RPM策略最大并发数超出60000限制";
                            // 提示并设置阻断
                            getView().showTipNotification(message);
                            args.setCancelMessage(message);
                            args.setCancel(true);
                        }
                        break;
                }
            }
        }

    }
}
