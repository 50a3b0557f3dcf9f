/*
 * Forwards superior and supervisor lookups to the hrpi app's IHRPIEmpSupRelService through
 * HRMServiceHelper.invokeHRMPService. The lookups take position-org relation IDs, employee IDs or
 * organization IDs, plus a query date. Each method returns a fresh empty collection when its ID
 * list is empty, without calling the remote service. Otherwise it passes the list and the date
 * unchanged and casts the untyped result to the declared type. One stateless instance is shared
 * through getInstance.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.opmc.pbs.business.external.hrpi.IOPMCHRPIEmpSupRelService;

/**
 * @Description 人员上下级
 */
public class OPMCHRPIEmpSupRelServiceImpl implements IOPMCHRPIEmpSupRelService {

    private static final String HRPI_EMP_SUP_REL_SERVICE = "IHRPIEmpSupRelService";

    /**
     * The class has no fields besides constants, so this one eagerly created instance can serve
     * every caller.
     */
    private static final IOPMCHRPIEmpSupRelService INSTANCE = new OPMCHRPIEmpSupRelServiceImpl();

    public static IOPMCHRPIEmpSupRelService getInstance() {
        return INSTANCE;
    }

    /**
     * 根据员工任职经历ID查询直接上级信息
     * @param empPosOrgRelIds
     * @param queryDate
     * @return
     */
    @Override
    public Map<Long, List<Map<String,Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empPosOrgRelIds, Date queryDate){
        if (HRCollUtil.isEmpty(empPosOrgRelIds)) {
            return new HashMap<>(16);
        }
        // Arguments go in the order the remote method takes them, ID list first and then date; the
        // returned Object is cast unchecked, so a shape mismatch shows up only when a caller reads
        // an entry.
        return (Map<Long, List<Map<String,Object>>>)HRMServiceHelper.invokeHRMPService("hrpi", HRPI_EMP_SUP_REL_SERVICE, "queryDirectSuperiorByEmpPosOrgRelId", new Object[]{empPosOrgRelIds, queryDate});
    }

    /**
     * 根据组织ID查询主管信息
     * @param orgIdList
     * @param queryDate
     * @return
     */
    @Override
    public List<Map<String,Object>> queryMainChargeInfoByOrg(List<Long> orgIdList,Date queryDate){
        if (HRCollUtil.isEmpty(orgIdList)) {
            // The empty result is a new mutable list, so a caller may add to it without touching
            // shared state.
            return new ArrayList<>(10);
        }
        return (List<Map<String,Object>>)HRMServiceHelper.invokeHRMPService("hrpi", HRPI_EMP_SUP_REL_SERVICE, "queryMainChargeInfoByOrg", new Object[]{orgIdList, queryDate});
    }

    /**
     * @Description 查询人员上级列表
     * @param employeeIds
     * @param queryDate
     * @return
     */
    @Override
    public Map<Long, List<Map<String, Object>>> queryDirectSuperior(List<Long> employeeIds, Date queryDate){
        if (HRCollUtil.isEmpty(employeeIds)) {
            return new HashMap<>(16);
        }
        // The same remote service as the other lookups, keyed here by employee ID instead of
        // position-org relation ID.
        return (Map<Long, List<Map<String,Object>>>)HRMServiceHelper.invokeHRMPService("hrpi", HRPI_EMP_SUP_REL_SERVICE, "queryDirectSuperior", new Object[]{employeeIds,queryDate});
    }

}
