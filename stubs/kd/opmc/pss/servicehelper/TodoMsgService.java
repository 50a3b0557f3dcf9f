/* Stand-in of the pss app's to-do service (IPSSTodoMsgService), for building and running the module here: keeps pss_todomsg rows, one per task. */
package kd.opmc.pss.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class TodoMsgService {

    /**
     * Each map is one to-do of a task ("taskid"); its entries become the fields of that task's
     * row, which is created on the first map for the task.
     */
    public void saveOrUpdateTodoMsg(List<Map<String, Object>> todoMsgs) {
        List<Object> taskIds = new ArrayList<>();
        for (Map<String, Object> todoMsg : todoMsgs) {
            if (todoMsg.get("taskid") == null) {
                throw new IllegalArgumentException("taskid is required");
            }
            taskIds.add(todoMsg.get("taskid"));
        }
        Map<Object, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : Rows.byRef("pss_todomsg", "taskid", taskIds)) {
            rows.put(row.get("taskid"), row);
        }
        for (Map<String, Object> todoMsg : todoMsgs) {
            DynamicObject row = rows.computeIfAbsent(todoMsg.get("taskid"), k -> Rows.newRow("pss_todomsg"));
            todoMsg.forEach(row::set);
        }
        Rows.save("pss_todomsg", rows.values().toArray(new DynamicObject[0]));
    }
}
