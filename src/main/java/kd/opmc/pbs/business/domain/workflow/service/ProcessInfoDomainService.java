/*
 * Keeps one stored row per process instance holding evaluation-object process information, in step
 * with what FlowHandlerDomainService computes. createProcessInfo rebuilds the stored rows from
 * scratch, and getProcessInfo reads the stored rows and computes any that are missing. The update
 * pair recomputes the information only for instances that have a role of one specific role type
 * number, and writes it onto rows that already exist. Every method creates its services per call,
 * so no state is shared between calls.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.EvalObjProcInfoEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;

public class ProcessInfoDomainService {
    /**
     * Rows are built only for ids in the computed map, but the delete covers the whole input list,
     * so an id the handler returns nothing for ends up with no stored row.
     */
    public void createProcessInfo(List<Long> procIdList) {
        Map<Long, String> processInfoMap = new FlowHandlerDomainService().getDynActEvaObjProcessInfo(procIdList);
        EvalObjProcInfoEntityService evalObjProcInfoEntityService = new EvalObjProcInfoEntityService();
        List<DynamicObject> processInfoDynList = new ArrayList<>(10);
        for (Map.Entry<Long, String> processInfoEntry : processInfoMap.entrySet()) {
            DynamicObject evalObjProcInfoDyn = evalObjProcInfoEntityService.generateEmptyDynamicObject();
            evalObjProcInfoDyn.set("ruproc", processInfoEntry.getKey());
            evalObjProcInfoDyn.set("evalobjprocessinfo", "");
            evalObjProcInfoDyn.set("evalobjprocessinfo_tag", processInfoEntry.getValue());
            processInfoDynList.add(evalObjProcInfoDyn);
        }
        // 先删除再插入
        evalObjProcInfoEntityService.deleteByProcIdList(procIdList);
        // The delete has to come before the save so that the old rows for these ids are gone
        // before the new ones are written.
        evalObjProcInfoEntityService.save(processInfoDynList.toArray(new DynamicObject[0]));
    }

    public Map<Long, String> getProcessInfo(List<Long> procIdList) {
        EvalObjProcInfoEntityService evalObjProcInfoEntityService = new EvalObjProcInfoEntityService();
        DynamicObject[] processInflDyns = evalObjProcInfoEntityService.queryByProcIds(procIdList);
        // If one process has duplicate rows, the merge function keeps the later tag instead of
        // throwing.
        Map<Long, String> processInfoMap = Arrays.stream(processInflDyns)
                .collect(Collectors.toMap(k -> k.getLong("ruproc"), v -> v.getString("evalobjprocessinfo_tag"), (v1, v2) -> v2));
        // 筛选出未处理的 RuProcId
        List<Long> notHandlerProcIdList = new ArrayList<>(10);
        for (Long procId : procIdList) {
            // An id counts as unhandled when it has no stored row or its stored tag is null or
            // empty. For example, with ids [1, 2] and only 1 stored, id 2 is computed live below.
            if (StringUtils.isEmpty(processInfoMap.get(procId))) {
                notHandlerProcIdList.add(procId);
            }
        }
        if (notHandlerProcIdList.size() > 0) {
            // Computed values are merged into the result but never saved, so the next call
            // computes them again.
            processInfoMap.putAll(new FlowHandlerDomainService().getDynActEvaObjProcessInfo(notHandlerProcIdList));
        }
        return processInfoMap;
    }

    /**
     * Returns rows that are modified but not saved. Null or empty input gives an empty list.
     */
    public List<DynamicObject> getNeedUpdateEvalObjProcInfoByEvaluationObjects(DynamicObject[] evaluationObjects) {
        List<DynamicObject> needUpdateEvalObjProcInfoList = new ArrayList<>(10);
        if ((null != evaluationObjects) && (evaluationObjects.length > 0)) {
            // Both the formulate and the evaluation flow instance ids of each object become keys,
            // so one object adds up to two process instances to the role query.
            Map<Long, Long> ruProcIdEvalObjIdMap = new HashMap<>(16);
            for (DynamicObject evaluationObject : evaluationObjects) {
                long evalObjId = evaluationObject.getLong("id");
                ruProcIdEvalObjIdMap.put(evaluationObject.getLong("formulateflowins.id"), evalObjId);
                ruProcIdEvalObjIdMap.put(evaluationObject.getLong("evalflowins.id"), evalObjId);
            }
            Set<Long> needUpdateProcessInfoRuProcIdSet = new HashSet<>(16);
            DynamicObject[] flowRuRoles = new FlowRuRoleEntityService()
                    .queryByRuProcIds(new ArrayList<>(ruProcIdEvalObjIdMap.keySet()));
            for (DynamicObject flowRuRole : flowRuRoles) {
                long ruProcId = flowRuRole.getLong("flowruproc.id");
                String roleTypeNumber = flowRuRole.getString("flowdefrole.roletype.number");
                // 只处理角色类型编码为 1090_S 的流程实例
                if ("1090_S".equals(roleTypeNumber)) {
                    needUpdateProcessInfoRuProcIdSet.add(ruProcId);
                }
            }
            // The set drops repeats when several matching roles belong to the same instance.
            List<Long> needUpdateProcessInfoRuProcIdList = new ArrayList<>(needUpdateProcessInfoRuProcIdSet);
            Map<Long, String> ruProcIdProcessInfoMap = new FlowHandlerDomainService().getDynActEvaObjProcessInfo(needUpdateProcessInfoRuProcIdList);
            DynamicObject[] EvalObjProcInfos = new EvalObjProcInfoEntityService().queryByProcIds(needUpdateProcessInfoRuProcIdList);
            // Only instances that already have a stored row are updated. Matching instances
            // without a row get no new row here.
            for (DynamicObject evalObjProcInfo : EvalObjProcInfos) {
                long ruProcId = evalObjProcInfo.getLong("ruproc");
                String processInfo = ruProcIdProcessInfoMap.get(ruProcId);
                // An empty computed value leaves the stored tag as it is rather than blanking it.
                if (HRStringUtils.isNotEmpty(processInfo)) {
                    // 更新流程信息
                    evalObjProcInfo.set("evalobjprocessinfo_tag", processInfo);
                    needUpdateEvalObjProcInfoList.add(evalObjProcInfo);
                }
            }
        }
        return needUpdateEvalObjProcInfoList;
    }

    public void updateEvalObjProcInfo(DynamicObject[] evaluationObjects) {
        List<DynamicObject> needUpdateEvalObjProcInfo = getNeedUpdateEvalObjProcInfoByEvaluationObjects(evaluationObjects);
        // The save runs even when the list is empty, and then passes a zero-length array.
        new EvalObjProcInfoEntityService().save(needUpdateEvalObjProcInfo.toArray(new DynamicObject[0]));
    }
}
