/*
 * Arguments of TodoMsgSyncExtPlugin: the to-do messages to save or update.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

import java.util.List;
import java.util.Map;

public class SyncTodoMsgEventArgs {

    private List<Map<String, Object>> todoMsgList;

    public List<Map<String, Object>> getTodoMsgList() {
        return todoMsgList;
    }

    public void setTodoMsgList(List<Map<String, Object>> todoMsgList) {
        this.todoMsgList = todoMsgList;
    }
}
