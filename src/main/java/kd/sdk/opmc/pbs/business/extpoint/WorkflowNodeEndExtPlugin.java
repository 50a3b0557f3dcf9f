/*
 * Extension point: runs when a run node ends.
 */
package kd.sdk.opmc.pbs.business.extpoint;

import kd.sdk.opmc.pbs.business.extpoint.args.NodeEndEventArgs;

public interface WorkflowNodeEndExtPlugin {

    void onNodeEndDeal(NodeEndEventArgs args);
}
