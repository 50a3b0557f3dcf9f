/*
 * Implements IEPAActEvalRecordService by handing each call to
 * LocalServiceInvokeHelper.getServiceInstanceMethod. Each call passes the strings opmc and epa,
 * the interface name and the method name, followed by the caller's arguments in order. The two
 * void methods ignore whatever that call returns.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.external.epa.IEPAActEvalRecordService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

public class EPAActEvalRecordServiceImpl implements IEPAActEvalRecordService {
    @Override
    public boolean genEvalRecordForJump(Long taskId, Long actEvalObjId, List<Long> jumpTaskIds) {
        // The Object result is cast to boolean, which unboxes it, so a null result throws
        // NullPointerException instead of meaning false.
        return (boolean) LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActEvalRecordService",
                "genEvalRecordForJump", taskId, actEvalObjId, jumpTaskIds);
    }

    @Override
    public void updateGenAreaIndicatorCanEdit(List<Map<String, Object>> indicatorIdCanEditStateListMap) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActEvalRecordService",
                "updateGenAreaIndicatorCanEdit", indicatorIdCanEditStateListMap);
    }

    @Override
    public void updateEvalRecordForAdjustEvalPer(Map<Long, List<Long>> routinTaskIndicatorIds) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActEvalRecordService",
                "updateEvalRecordForAdjustEvalPer", routinTaskIndicatorIds);
    }
}
