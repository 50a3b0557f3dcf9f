/*
 * Arguments of WorkflowCommonExtPlugin's roll-back to a given node.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

public class RollbackToSpecifiedNodeEventArgs {
}
