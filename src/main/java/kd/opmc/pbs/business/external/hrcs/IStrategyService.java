/*
 * Declares both directions of the link between a performance org and its strategies, keyed by Long
 * ids: one returns a field map, the other a single Long.
 */
package kd.opmc.pbs.business.external.hrcs;

import java.util.Map;

public interface IStrategyService {
    /**
     * 获取指定绩效组织下的最新发布版本的绩效方案基础信息
     * @param id 绩效组织ID
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> getPerfOrg(Long id);

    /**
     * 获取绩效方案对应的绩效组织
     * @param strategyId 绩效方案ID
     * @return java.lang.Long
     */
    Long getPerfOrgId(Long strategyId);
}
