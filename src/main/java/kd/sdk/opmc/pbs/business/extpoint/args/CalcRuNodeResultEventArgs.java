/*
 * Arguments of WorkflowCommonExtPlugin.onCalcRuNodeResult: whether the run node result is calculated.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

public class CalcRuNodeResultEventArgs {

    private boolean calcRuNodeResult;

    public boolean isCalcRuNodeResult() {
        return calcRuNodeResult;
    }

    public void setCalcRuNodeResult(boolean calcRuNodeResult) {
        this.calcRuNodeResult = calcRuNodeResult;
    }
}
