package kd.opmc.pbs.business.domain.extpoint.impl;

import kd.bos.util.CollectionUtils;
import kd.opmc.pbs.business.external.pss.impl.PSSTodoMsgService;
import kd.sdk.opmc.pbs.business.extpoint.TodoMsgSyncExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.SyncTodoMsgEventArgs;

/**
 * 待办消息扩展
 */
public class TodoMsgSyncExtPluginImpl implements TodoMsgSyncExtPlugin {

    @Override
    public void onSyncTodoMsg(SyncTodoMsgEventArgs eventArgs) {
        // A null or empty message list is skipped, so no service is built and nothing is written.
        if (CollectionUtils.isNotEmpty(eventArgs.getTodoMsgList())) {
            PSSTodoMsgService pssTodoMsgService = new PSSTodoMsgService();
            pssTodoMsgService.saveOrUpdateTodoMsg(eventArgs.getTodoMsgList());
        }
    }
}
