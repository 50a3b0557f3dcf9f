/*
 * Gives default answers to the workflow extension hooks. Moving on to the next step, node and
 * process result calculation, and message merging are all answered true. Message DTO lists and
 * parameter maps pass through as the same references, and the update and rollback hooks leave
 * their args untouched.
 */
package kd.opmc.pbs.business.domain.workflow.outService.impl;

import java.util.List;
import java.util.Map;

import kd.sdk.opmc.pbs.business.extpoint.WorkflowCommonExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.CalcRuNodeResultEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.CalcRuProcResultEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.InitializeCustomerParamsEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.MergeTaskEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.ModifyToMsgParamsEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.RollbackToSpecifiedNodeEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.RunProcessToNextEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.UpdateCustomDataAfterStartProcessEventArgs;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;

/**
 * 工作流基础服务扩展点实现类
 * 
 *
 */
public class WorkflowCommonExtPluginImpl implements WorkflowCommonExtPlugin {
	/**
	 * 用于 节点结束事件代码如下，编写代码 需要处理 工作流的下一步操作
	 */
	@Override
	public void onRunProcessToNext(RunProcessToNextEventArgs args) {
		args.setRunNext(true);

	}

	/**
	 * 用于工作流初始化时 ，向消息中 加入模板中需要更新的 消息项内容， 一般与业务相关 使用结束入站扩展修改消息中的参数
	 */
	@Override
	public void onInitializeCustomerParams(InitializeCustomerParamsEventArgs args) {
		List<SendMessageDTO> inputDtoList = args.getInputDtoList();
		// The output list is the input list object itself, so a later edit of one is seen in the
		// other.
		args.setOutputDtoList(inputDtoList);

	}

	/**
	 * 用于节点结果计算！
	 */
	@Override
	public void onCalcRuNodeResult(CalcRuNodeResultEventArgs args) {
		// Returns true without inspecting the node, so every node result is reported as
		// calculated.
		args.setCalcRuNodeResult(true);
	}

	/**
	 * 用于 流程实例 结果计算！
	 */
	@Override
	public void onCalcRuProcResult(CalcRuProcResultEventArgs args) {
		args.setCalcRuProcResult(true);
	}

	/**
	 * 用于 发起流程后业务数据 更新
	 * 更新业务数据的属性
	 * @param args
	 */
	@Override
	public void onUpdateCustomDataAfterStartProcess(UpdateCustomDataAfterStartProcessEventArgs args) {
	}

	/**
	 * 修改消息参数，原样返回输入的参数
	 * @param args
	 */
	@Override
	public void onModifyToMsgParams(ModifyToMsgParamsEventArgs args) {
		Map<String, Object> inputMsgParam = args.getInputMsgParam();
		// The same map reference is returned, with no copying or filtering of its entries.
		args.setOutputMsgParam(inputMsgParam);

	}

	/**
	 * 任务合并时。
	 * @param args
     */
	@Override
	public void onMergeTask(MergeTaskEventArgs args) {
		args.setMergeMsg(true);
	}

	/**
	 * 逐层退回时，空实现。
	 * @param args
     */
	@Override
	public void onRollbackToSpecifiedNodeForIndicator(RollbackToSpecifiedNodeEventArgs args) {

	}

	/**
	 * Unlike its indicator counterpart it has no override marker, but it likewise does nothing
	 * with args.
	 */
	public void onRollbackToSpecifiedNodeForEvaluate(RollbackToSpecifiedNodeEventArgs args) {

	}
}
