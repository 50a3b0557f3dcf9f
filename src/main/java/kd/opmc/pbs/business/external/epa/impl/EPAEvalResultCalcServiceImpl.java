/*
 * Implements IEPAEvalResultCalcService by forwarding both calculations by method name, with opmc,
 * epa and IEPAEvalResultCalcService, to LocalServiceInvokeHelper and ignoring the returned value.
 */
package kd.opmc.pbs.business.external.epa.impl;

import kd.opmc.pbs.business.external.epa.IEPAEvalResultCalcService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

public class EPAEvalResultCalcServiceImpl implements IEPAEvalResultCalcService {
    @Override
    public void calcRuNodeResult(Long ruNodeId, Long actEvalObjId) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAEvalResultCalcService",
                "calcRuNodeResult",
                ruNodeId, actEvalObjId
        );
    }

    /**
     * The three ids are forwarded in the order ruNodeId, ruProcId, actEvalObjId; reordering them
     * here would still compile but would pass the wrong ids.
     */
    @Override
    public void calcRuProcResult(Long ruNodeId, Long ruProcId, Long actEvalObjId) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAEvalResultCalcService",
                "calcRuProcResult",
                ruNodeId, ruProcId, actEvalObjId
        );
    }
}
