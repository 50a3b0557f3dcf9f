/*
 * Declares result calculations keyed by a ruNodeId, optionally a ruProcId, and an actEvalObjId.
 */
package kd.opmc.pbs.business.external.epa;

/**
 * 评估结果计算
 */
public interface IEPAEvalResultCalcService {


    void calcRuNodeResult(Long ruNodeId, Long actEvalObjId);

    void calcRuProcResult(Long ruNodeId, Long ruProcId, Long actEvalObjId);
}
