/*
 * Arguments of WorkflowNodeEndExtPlugin.onNodeEndDeal, raised when a run node ends.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

public class NodeEndEventArgs {
}
