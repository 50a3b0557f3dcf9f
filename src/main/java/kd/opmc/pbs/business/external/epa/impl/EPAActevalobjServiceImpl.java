/*
 * Implements IEPAActevalobjService with no logic of its own. Every method passes the strings opmc,
 * epa and IEPAActevalobjService, its own method name as a string, and its arguments in declared
 * order to LocalServiceInvokeHelper.getServiceInstanceMethod. It then casts the returned Object to
 * the declared type, or drops it for void methods. No state is kept, so calls need no particular
 * order and instances are interchangeable.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

/**
 * EPA 被评估对象单据
 */
public class EPAActevalobjServiceImpl implements IEPAActevalobjService {
    /**
     * The target method is named only by the string argument, so the compiler never checks it;
     * renaming one side without the other breaks the call at run time, not at build time.
     */
    @Override
    public DynamicObject getActevalobjById(Long id) {
        return (DynamicObject)LocalServiceInvokeHelper.getServiceInstanceMethod(
        "opmc",
        "epa",
        "IEPAActevalobjService",
        "getActevalobjById", id);
    }

    @Override
    public DynamicObject getInterViewobjById(Long id) {
        return (DynamicObject)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getInterViewobjById", id);
    }

    @Override
    public DynamicObject[] getCalibActByGroupId(Long id) {
        return (DynamicObject[])LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getCalibActByGroupId", id);
    }

    /**
     * The generic cast is unchecked: only the raw Map type is verified here. If the result holds
     * other key or value types, the ClassCastException surfaces later, where an element is read.
     */
    @Override
    public Map<Long, List<Long>> getPerffilevOrgIdById(List<Long> idlist) {
        return (Map<Long, List<Long>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getPerffilevOrgIdById", idlist);
    }

    @Override
    public Map<Long, List<Long>> queryActivityRespersonIdByIds(List<Long> idlist) {
        return (Map<Long, List<Long>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryActivityRespersonIdByIds", idlist);
    }

    @Override
    public Map<Long, List<Long>> queryActivityCreateSchemeIdByIds(List<Long> idlist) {
        return (Map<Long, List<Long>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryActivityCreateSchemeIdByIds", idlist);
    }

    @Override
    public Map<Long, List<Long>> queryActivityCreateIdByIds(List<Long> idlist) {
        return (Map<Long, List<Long>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryActivityCreateIdByIds", idlist);
    }

    /**
     * Casting to DynamicObject[] requires the returned object to be such an array; a null result
     * passes the cast and is returned as null.
     */
    @Override
    public DynamicObject[] getActevalobjArrayById(List<Long> ids) {
        return (DynamicObject[])LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getActevalobjArrayById",
                ids);
    }

    /**
     * Forwards under the name getInterviewobjArrayById, a separate target method from
     * getIntObjArrayById below, even though both take a list and return DynamicObject[].
     */
    @Override
    public DynamicObject[] getInterviewobjArrayById(List<Long> ids) {
        return (DynamicObject[])LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getInterviewobjArrayById",
                ids);
    }

    /**
     * The nested type Map<Long, Map<Long, Long>> is cast unchecked as a whole, so the inner maps
     * are not inspected until they are used.
     */
    @Override
    public Map<Long, Map<Long, Long>> queryIndicatorByObjIds(List<Long> objIds) {
        return (Map<Long, Map<Long, Long>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryIndicatorByObjIds",
                objIds);
    }

    @Override
    public DynamicObject[] getIntObjArrayById(List<Long> intIds) {
        return (DynamicObject[])LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getIntObjArrayById",
                intIds);
    }

    /**
     * The two arguments are forwarded by position, evalObjIds then type, and nothing here checks
     * them against the target's parameters.
     */
    @Override
    public List<FlowRuProcBo> buildFlowRuProcBosByObjIds(List<Long> evalObjIds, String type) {
        return (List<FlowRuProcBo>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "buildFlowRuProcBosByObjIds",
                evalObjIds,type);
    }

    /**
     * objGenIndicatorIds goes first and objAddsubIndicatorIds second, matching the interface
     * order; both reach the target unchanged, even when one is empty or null.
     */
    @Override
    public Map<Long, DynamicObject> queryObjIndicatorAreaEntry(List<Long> objGenIndicatorIds, List<Long> objAddsubIndicatorIds) {
        return (Map<Long, DynamicObject>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryObjIndicatorAreaEntry",
                objGenIndicatorIds,objAddsubIndicatorIds);
    }

    /**
     * Void methods such as this one discard the Object the helper returns. Nothing is checked
     * here, so a failure reaches the caller only if the helper throws.
     */
    @Override
    public void completeEvaluate(Long id) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "completeEvaluate", id);
    }

    @Override
    public void finishIndicator(List<Long> ids) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "finishIndicator", ids);
    }

    /**
     * The two maps are forwarded as fomulate then eval; the boolean cast unboxes the result, so a
     * null return throws NullPointerException.
     */
    @Override
    public boolean updateActEvaObjFlowInstance(Map<Long, Long> fomulate, Map<Long, Long> eval) {
        return (boolean)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "updateActEvaObjFlowInstance", fomulate,eval);
    }

    @Override
    public boolean updateIntObjFlowInstance(Map<Long, Long> interView) {
        return (boolean)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "updateIntObjFlowInstance", interView);
    }

    /**
     * Same shape as the other id-list lookups: one list in, and a Map with Long keys and String
     * values out, cast without element checks.
     */
    @Override
    public Map<Long, String> queryActEvalObjPerffileNamesByObjIds(List<Long> idlist) {
        return (Map<Long, String>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryActEvalObjPerffileNamesByObjIds", idlist);
    }

    @Override
    public Map<Long, String> queryInterViewObjPerffileNamesByObjIds(List<Long> idlist) {
        return (Map<Long, String>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryInterViewObjPerffileNamesByObjIds", idlist);
    }

    @Override
    public Map<Long, Map<String, String>> queryActEvalObjPerffilePersonInfo(List<Long> idlist) {
        return (Map<Long, Map<String, String>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryActEvalObjPerffilePersonInfo", idlist);
    }

    @Override
    public Map<Long, Map<String, String>> queryInterViewObjEmployeeInfo(List<Long> idlist) {
        return (Map<Long, Map<String, String>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "queryInterViewObjEmployeeInfo", idlist);
    }

    @Override
    public void finishIntview(List<Long> intview) {
        LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "finishIntview", intview);
    }

    /**
     * activityId, authorizedIdList and businessType are forwarded by position as three arguments.
     * Nothing here validates them, so a null activityId or an empty list reaches the target as is.
     */
    @Override
    public Map<Long, List<Long>> getCooperator(Long activityId, List<Long> authorizedIdList, String businessType) {
        return (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getCooperator", activityId, authorizedIdList, businessType);
    }

    /**
     * Values come back as Map<String, Object>, so callers must cast each entry themselves; this
     * line verifies neither keys nor values.
     */
    @Override
    public Map<Long, Map<String, Object>> getActevaobjPerfFileInfo(List<Long> idlist) {
        return (Map<Long, Map<String, Object>>)LocalServiceInvokeHelper.getServiceInstanceMethod(
                "opmc",
                "epa",
                "IEPAActevalobjService",
                "getActevaobjPerfFileInfo", idlist);
    }

}
