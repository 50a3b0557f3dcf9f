/*
 * Run-role checks for the cooperation tasks. judeIsRoleHasPendingTask tells, for each run role,
 * whether one of its tasks (main or co-task) is still suspended (PENDING), so that a role with
 * none left can go back to RUNNING.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;

public class FlowCooperateRuProcDomainService {

    /**
     * 判断角色下是否仍有挂起的任务
     *
     * @param ruRoleIds 流程角色ID
     * @return key：角色ID value：是否有挂起任务（每个传入的ID都有值）
     */
    public Map<Long, Boolean> judeIsRoleHasPendingTask(List<Long> ruRoleIds) {
        Map<Long, Boolean> ret = new HashMap<>(16);
        if (CollectionUtils.isEmpty(ruRoleIds)) {
            return ret;
        }
        QFilter qFilter = new QFilter("flowrurole.id", "in", ruRoleIds);
        qFilter.and("taskstatus", "=", FlowRuTaskStatusEnum.PENDING.getCode());
        DynamicObject[] pendingTasks = new FlowRuTaskEntityService().queryOriginalArray("id,flowrurole.id", new QFilter[]{qFilter});
        Set<Long> pendingRoleIds = Arrays.stream(pendingTasks).map(t -> t.getLong("flowrurole.id")).collect(Collectors.toSet());
        for (Long roleId : ruRoleIds) {
            ret.put(roleId, pendingRoleIds.contains(roleId));
        }
        return ret;
    }
}
