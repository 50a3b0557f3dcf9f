/*
 * Collects the tasks that can be handled together with a given task. It loads the task and its run
 * node, and it goes on only when the node is of the batch type and the task has not expired. It
 * then queries tasks with the same handler and activity and, unless cross evaluation is on, the
 * same node definition and turnover sort. A filter supplied by the caller is ANDed on last, and
 * the resulting array is written back into args.
 */
package kd.opmc.pbs.business.domain.workflow.outService.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.sdk.opmc.pbs.business.extpoint.FlowRuTaskOutExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.GetBatchTaskDtailsEventArgs;

/**
 * 绩效评价步骤批量处理任务出站扩展实现
 *
 */
public class FlowRuTaskOutExtPluginImpl implements FlowRuTaskOutExtPlugin {
	@Override
	public void onGetBatchTaskDtails(GetBatchTaskDtailsEventArgs args) {
		// Starts empty so that the early return still hands the caller a non-null, zero-length
		// array.
		DynamicObject[] taskDyns = new DynamicObject[0];
		FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
		// 根据当前任务id查询任务
		DynamicObject taskDyo = flowRuTaskEntityService.queryTaskByPk(args.getTaskId());
		// 流程实例步骤id
		long ruNodeId = taskDyo.getLong("flowrunode.id");
		FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
		DynamicObject flowRuNodeDyn = flowRuNodeEntityService.queryRuNodeByPk(ruNodeId);
		// 只有当任务类型是批量评分类型的才能批量
		if (!NodeTypeConstants.BATCH_EVALUSUMSCORE.equals(flowRuNodeDyn.getLong("flownodedef.nodetype.id"))
		    || taskDyo.getString("taskstatus").equals(FlowRuTaskStatusEnum.EXPIRED.getCode())) {
			// 如果任务类型不是批量或任务已过期则返回
			args.setTaskDyns(taskDyns);
			return;
		}
		// 处理人id
		QFilter taskFilter = new QFilter("handler", "=", taskDyo.getDynamicObject("handler").getLong("id"));
		// 同一活动
		taskFilter.and("activity", "=", Long.valueOf(taskDyo.getLong("activity")));
		// 是否交叉打分
		if (!taskDyo.getBoolean("iscrossevaluate")) {
			// 步骤定义id
			taskFilter.and("flowrunode.flownodedef.id", "=", Long.valueOf(taskDyo.getLong("flowrunode.flownodedef.id")));
			// 本轮次
			taskFilter.and("flowrurole.turnoversort", "=", Long.valueOf(taskDyo.getLong("flowrurole.turnoversort")));
		}
		// The custom filter can only narrow the result; when none is given, the built filter is
		// used alone.
		if (null != args.getCusFilter()) {
			taskFilter.and(args.getCusFilter());
		}
		taskDyns = flowRuTaskEntityService.loadTasksByCusFilter(taskFilter);
		args.setTaskDyns(taskDyns);
	}

}
