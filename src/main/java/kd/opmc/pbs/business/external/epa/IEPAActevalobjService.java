/*
 * Declares the queries and state changes this module makes on evaluated-object and
 * interview-object documents, keyed by Long ids. EPAActevalobjServiceImpl answers every method by
 * passing the strings opmc, epa and IEPAActevalobjService, the method name and the same arguments
 * to LocalServiceInvokeHelper, so each signature here must stay in step with that target. Most
 * batch lookups take a list of ids and return a map with Long keys.
 */
package kd.opmc.pbs.business.external.epa;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;

/**
 * 被评估对象单据服务
 */
public interface IEPAActevalobjService {

    DynamicObject getActevalobjById(Long id);

    DynamicObject getInterViewobjById(Long id);

    DynamicObject[] getCalibActByGroupId(Long id);

    Map<Long, List<Long>> getPerffilevOrgIdById(List<Long> ids);

    Map<Long, List<Long>> queryActivityRespersonIdByIds(List<Long> ids);

    Map<Long, List<Long>> queryActivityCreateSchemeIdByIds(List<Long> ids);

    Map<Long, List<Long>> queryActivityCreateIdByIds(List<Long> ids);

    DynamicObject[] getActevalobjArrayById(List<Long> ids);

    DynamicObject[] getInterviewobjArrayById(List<Long> ids);

    Map<Long, Map<Long, Long>> queryIndicatorByObjIds(List<Long> ids);

    DynamicObject[] getIntObjArrayById(List<Long> ids);

    List<FlowRuProcBo> buildFlowRuProcBosByObjIds(List<Long> objIds, String type);

    Map<Long, DynamicObject> queryObjIndicatorAreaEntry(List<Long> objGenIndicatorIds, List<Long> objAddsubIndicatorIds);

    void completeEvaluate(Long id);

    void finishIndicator(List<Long> ids);

    /**
     * The implementation casts the forwarded result to boolean, so a null result throws
     * NullPointerException rather than reading as false.
     */
    boolean updateActEvaObjFlowInstance(Map<Long, Long> fomulate, Map<Long, Long> eval);

    boolean updateIntObjFlowInstance(Map<Long, Long> interView);

    Map<Long, String> queryActEvalObjPerffileNamesByObjIds(List<Long> objIds);

    Map<Long, String> queryInterViewObjPerffileNamesByObjIds(List<Long> objIds);

    Map<Long, Map<String, String>> queryActEvalObjPerffilePersonInfo(List<Long> objIds);

    Map<Long, Map<String, String>> queryInterViewObjEmployeeInfo(List<Long> objIds);

    void finishIntview(List<Long> ids);

    Map<Long,List<Long>> getCooperator(Long activityId,List<Long> authorizedIdList,String businessType);

    Map<Long, Map<String,Object>> getActevaobjPerfFileInfo(List<Long> ids);
}
