/*
 * Shared cache of workflow versions by workflow id (pbs_flowruproc.flowv). An entry holds
 * DynamicObjects, so it is kept in this process's memory; get gives null on a miss.
 */
package kd.opmc.pbs.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工作流缓存服务
 */
public class WorkflowCacheService {

    private static final Map<Long, CommonWorkflowCacheBo> CACHE = new ConcurrentHashMap<>(16);

    public static CommonWorkflowCacheBo get(Long workflowId) {
        return null == workflowId ? null : CACHE.get(workflowId);
    }

    public static void put(Long workflowId, CommonWorkflowCacheBo cacheBo) {
        if (null != workflowId && null != cacheBo) {
            CACHE.put(workflowId, cacheBo);
        }
    }
}
