/*
 * Second-level runtime helpers of the workflow. generateBatchTaskDetails builds the unsaved
 * pbs_batchtaskmap rows that tie one merged-message batch id to its tasks and evaluation objects.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.workflow.entityservice.BatchTaskmapEntityService;

public class FlowRuSecondDomainService {

    /**
     * 生成批量任务映射明细（未保存）
     *
     * @param batchTaskId 批量任务ID
     * @param taskIds 任务ID
     * @param taskActevalobjMap 任务ID与评估对象ID映射
     * @return 批量任务映射
     */
    public List<DynamicObject> generateBatchTaskDetails(Long batchTaskId, List<Long> taskIds, Map<Long, Long> taskActevalobjMap) {
        return new BatchTaskmapEntityService().generateBatchTask(batchTaskId, taskIds, taskActevalobjMap);
    }
}
