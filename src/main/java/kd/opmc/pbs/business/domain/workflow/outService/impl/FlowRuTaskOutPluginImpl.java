/*
 * Leaves batch task lookup to others: onGetBatchTaskDtails has an empty body, so args keep
 * whatever task array they already held.
 */
package kd.opmc.pbs.business.domain.workflow.outService.impl;

import kd.sdk.opmc.pbs.business.extpoint.FlowRuTaskOutExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.GetBatchTaskDtailsEventArgs;

/**
 * 批量处理任务出站扩展的空实现
 *
 */
public class FlowRuTaskOutPluginImpl implements FlowRuTaskOutExtPlugin {
	@Override
	public void onGetBatchTaskDtails(GetBatchTaskDtailsEventArgs args) {
	}

}
