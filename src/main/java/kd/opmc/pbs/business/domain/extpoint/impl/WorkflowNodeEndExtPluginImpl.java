/*
 * Implements the workflow node-end extension point with a handler that does nothing.
 */
package kd.opmc.pbs.business.domain.extpoint.impl;

import kd.sdk.opmc.pbs.business.extpoint.WorkflowNodeEndExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.NodeEndEventArgs;

public class WorkflowNodeEndExtPluginImpl implements WorkflowNodeEndExtPlugin {

	@Override
	public void onNodeEndDeal(NodeEndEventArgs args) {
	}
}
