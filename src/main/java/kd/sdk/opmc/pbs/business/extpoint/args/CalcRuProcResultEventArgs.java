/*
 * Arguments of WorkflowCommonExtPlugin.onCalcRuProcResult: whether the process result is calculated.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

public class CalcRuProcResultEventArgs {

    private boolean calcRuProcResult;

    public boolean isCalcRuProcResult() {
        return calcRuProcResult;
    }

    public void setCalcRuProcResult(boolean calcRuProcResult) {
        this.calcRuProcResult = calcRuProcResult;
    }
}
