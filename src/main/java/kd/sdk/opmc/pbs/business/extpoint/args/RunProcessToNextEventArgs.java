/*
 * Arguments of WorkflowCommonExtPlugin.onRunProcessToNext: whether the process moves to the next node.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

public class RunProcessToNextEventArgs {

    private boolean runNext;

    public boolean isRunNext() {
        return runNext;
    }

    public void setRunNext(boolean runNext) {
        this.runNext = runNext;
    }
}
