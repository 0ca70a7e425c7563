/*
 * Draws a new long task ID from the database ID generator under the key "aicc_task".
 */
package kd.ai.aicc.core.dao;

import kd.bos.db.DB;

public class TaskDao {

    public static long genTaskID() {
        return DB.genLongId("aicc_task");
    }
}
