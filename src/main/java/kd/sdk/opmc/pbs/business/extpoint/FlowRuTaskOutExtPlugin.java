/*
 * Extension point: collects the tasks that can be handled in one batch with a given task.
 */
package kd.sdk.opmc.pbs.business.extpoint;

import kd.sdk.opmc.pbs.business.extpoint.args.GetBatchTaskDtailsEventArgs;

public interface FlowRuTaskOutExtPlugin {

    void onGetBatchTaskDtails(GetBatchTaskDtailsEventArgs args);
}
