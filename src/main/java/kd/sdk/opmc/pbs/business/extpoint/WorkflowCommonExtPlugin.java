/*
 * Extension point of the workflow run: whether to move on, message parameters and merging,
 * node and process results, data after start and roll-back to an indicator node.
 */
package kd.sdk.opmc.pbs.business.extpoint;

import kd.sdk.opmc.pbs.business.extpoint.args.CalcRuNodeResultEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.CalcRuProcResultEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.InitializeCustomerParamsEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.MergeTaskEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.ModifyToMsgParamsEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.RollbackToSpecifiedNodeEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.RunProcessToNextEventArgs;
import kd.sdk.opmc.pbs.business.extpoint.args.UpdateCustomDataAfterStartProcessEventArgs;

public interface WorkflowCommonExtPlugin {

    void onRunProcessToNext(RunProcessToNextEventArgs args);

    void onInitializeCustomerParams(InitializeCustomerParamsEventArgs args);

    void onCalcRuNodeResult(CalcRuNodeResultEventArgs args);

    void onCalcRuProcResult(CalcRuProcResultEventArgs args);

    void onUpdateCustomDataAfterStartProcess(UpdateCustomDataAfterStartProcessEventArgs args);

    void onModifyToMsgParams(ModifyToMsgParamsEventArgs args);

    void onMergeTask(MergeTaskEventArgs args);

    void onRollbackToSpecifiedNodeForIndicator(RollbackToSpecifiedNodeEventArgs args);
}
