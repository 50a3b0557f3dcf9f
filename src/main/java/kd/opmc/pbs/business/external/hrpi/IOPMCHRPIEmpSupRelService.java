/*
 * Declares date-based queries for direct superiors and the main person in charge of orgs.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All three queries take a query date. The superior lookups return per-key lists of field maps,
 * and the main-charge lookup returns a flat list.
 */
public interface IOPMCHRPIEmpSupRelService {
    /**
     * 根据雇员组织关系Ids来获取其直接上级信息
     * @param empposorgrelIds:雇员组织关系Ids
     * @param queryDate:查询日期
     * @return：直接上级信息
     */
    Map<Long,List<Map<String,Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empposorgrelIds, Date queryDate);

    /**
     * 根据查询日期和给出的组织集合的Id查询
     * @param orgIds: 管理组织Ids
     * @param queryDate:查询日期
     * @return：主负责人信息
     */
    List<Map<String, Object>> queryMainChargeInfoByOrg(List<Long> orgIds, Date queryDate);

    /**
     * 获取所有指定雇佣关系下的所有的直接上级
     * @param personIds:人员Id集合
     * @param queryDate:查询日期
     * @return:以MAP(人员ID,直接上级信息)
     */
    Map<Long, List<Map<String, Object>>> queryDirectSuperior(List<Long> personIds, Date queryDate);
}
