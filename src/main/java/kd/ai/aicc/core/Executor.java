/*
 * Pairs a task with the instance it runs against, so a runner such as `XfWebSocketTestRunner`
 * receives both in one holder whose references cannot be reassigned.
 */
package kd.ai.aicc.core;

import kd.ai.aicc.core.domain.Instance;
import kd.ai.aicc.core.domain.Task;

public class Executor {

    /**
     * 一次调用任务及其服务实例
     */
    public static class TaskRunner {

        private final Task task;
        private final Instance instance;

        public TaskRunner(Task task, Instance instance) {
            this.task = task;
            this.instance = instance;
        }

        public Task getTask() {
            return task;
        }

        public Instance getInstance() {
            return instance;
        }
    }
}
