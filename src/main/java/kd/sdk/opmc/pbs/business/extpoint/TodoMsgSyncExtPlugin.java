/*
 * Extension point: brings the to-do messages in line with the tasks.
 */
package kd.sdk.opmc.pbs.business.extpoint;

import kd.sdk.opmc.pbs.business.extpoint.args.SyncTodoMsgEventArgs;

public interface TodoMsgSyncExtPlugin {

    void onSyncTodoMsg(SyncTodoMsgEventArgs args);
}
