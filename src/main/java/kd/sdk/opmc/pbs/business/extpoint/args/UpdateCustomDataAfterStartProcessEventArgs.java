/*
 * Arguments of WorkflowCommonExtPlugin.onUpdateCustomDataAfterStartProcess: evaluation object id to started process id.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

import java.util.Map;

public class UpdateCustomDataAfterStartProcessEventArgs {

    private Map<Long, Long> evaObjProcMap;

    public Map<Long, Long> getEvaObjProcMap() {
        return evaObjProcMap;
    }

    public void setEvaObjProcMap(Map<Long, Long> evaObjProcMap) {
        this.evaObjProcMap = evaObjProcMap;
    }
}
