/*
 * Arguments of WorkflowCommonExtPlugin.onMergeTask: whether their messages are merged.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

public class MergeTaskEventArgs {

    private boolean mergeMsg;

    public boolean isMergeMsg() {
        return mergeMsg;
    }

    public void setMergeMsg(boolean mergeMsg) {
        this.mergeMsg = mergeMsg;
    }
}
