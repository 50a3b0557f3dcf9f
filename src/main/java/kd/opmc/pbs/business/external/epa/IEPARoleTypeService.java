/*
 * Declares role-type lookups that resolve users or organizations, each returning a map from a Long
 * key to a list of Long ids.
 */
package kd.opmc.pbs.business.external.epa;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.external.epa.po.RoleTypeCustomPo;

/**
 * 绩效角色相关查询接口
 */
public interface IEPARoleTypeService {

    Map<Long, List<Long>> getUserIdByRoleType(DynamicObject roleType, RoleTypeCustomPo roleTypeCustomPo);

    Map<Long, List<Long>> getOrgIdsByActevalobjIds(List<Long> actevalobjIds);

    Map<Long, List<Long>> getUserIdByRoleTypeId(Long roleTypeId, RoleTypeCustomPo roleTypeCustomPo);
}
