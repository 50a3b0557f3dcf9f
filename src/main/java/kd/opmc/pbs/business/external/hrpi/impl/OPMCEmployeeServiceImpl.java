/*
 * Maps between employees, system users and positions. Employee-to-user pairs come from
 * IHRPIEmployeeService in hrpi, user status comes from SysUserServiceHelper, and current position
 * holders come from a direct query of hrpi_empposorgrel. The enabled and valid variants chain the
 * user lookup into the status check. getAllUserIdsOfPosition chains the position query into the
 * user lookup. The class holds no mutable state and is reached through a shared singleton.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.opmc.pbs.business.external.hrpi.IOPMCEmployeeService;
import kd.opmc.pbs.business.sys.SysUserServiceHelper;

/**
 * @description: OPMC的员工服务
 * 
 */
public class OPMCEmployeeServiceImpl implements IOPMCEmployeeService {

    /**
     * Service name reused by every hrpi call in the class.
     */
    private static final String HRPI_EMPLOYEE_SERVICE = "IHRPIEmployeeService";

    /**
     * Eagerly created shared instance handed out by getInstance. The implicit public constructor
     * still allows other instances.
     */
    private static final IOPMCEmployeeService INSTANCE = new OPMCEmployeeServiceImpl();

    public static IOPMCEmployeeService getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<Long, Long> queryUserIdsByEmployeeIds(List<Long> employeeIds) {
        Map<Long, Long> employeeIdUserIdMap = new HashMap<>(16);
        // An empty input returns an empty map without a service call.
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            List<DynamicObject> personUserRelList =
                (List<DynamicObject>) HRMServiceHelper.invokeHRMPService("hrpi", HRPI_EMPLOYEE_SERVICE,
                    "queryUsersByEmployeeIds", new Object[] {employeeIds, null});
            if (CollectionUtils.isNotEmpty(personUserRelList)) {
                for (DynamicObject personUserRel : personUserRelList) {
                    // Each row's employee and user fields fill the map. If two rows share an
                    // employee, the later row's user wins.
                    employeeIdUserIdMap.put(personUserRel.getLong("employee"), personUserRel.getLong("user"));
                }
            }
        }
        return employeeIdUserIdMap;
    }

    @Override
    public Map<Long, Long> queryEnableUserIdsByEmployeeIds(List<Long> employeeIds) {
        Map<Long, Long> employeeIdUserIdMap = queryUserIdsByEmployeeIds(employeeIds);
        // Status is fetched once for all users, not once per employee.
        Map<Long, Boolean> userIsEnableMap = batchQueryUserIsEnable(new ArrayList<>(employeeIdUserIdMap.values()));
        Map<Long, Long> enableEmployeeIdUserIdMap = new HashMap<>(16);
        // Walks the caller's list rather than the map. Output keys are input employees that have a
        // user marked enabled in the status map, and a user missing from that map counts as
        // disabled.
        for (Long employeeId : employeeIds) {
            Long userId = employeeIdUserIdMap.get(employeeId);
            if (userId != null && userIsEnableMap.getOrDefault(userId, false)) {
                enableEmployeeIdUserIdMap.put(employeeId, userId);
            }
        }
        return enableEmployeeIdUserIdMap;
    }

    @Override
    public Map<Long, Long> queryValidUserIdsByEmployeeIds(List<Long> employeeIds) {
        Map<Long, Long> employeeIdUserIdMap = queryUserIdsByEmployeeIds(employeeIds);
        Map<Long, Boolean> userIsEnableMap = batchQueryUserIsEnable(new ArrayList<>(employeeIdUserIdMap.values()));
        // Gives the same outcome as queryEnableUserIdsByEmployeeIds but filters the looked-up map
        // in place, without iterating the input list.
        employeeIdUserIdMap.entrySet().removeIf(entry -> !userIsEnableMap.getOrDefault(entry.getValue(), false));
        return employeeIdUserIdMap;
    }

    @Override
    public Map<Long, Boolean> batchQueryUserIsEnable(List<Long> userIds) {
        List<Map<String, Object>> userInfo =
            SysUserServiceHelper.getSysUserInfo(userIds, new String[] {"id", "isforbidden", "enable"});
        Map<Long, Boolean> ret = new HashMap<>(16);
        if (CollectionUtils.isEmpty(userInfo)) {
            return ret;
        }
        for (Map<String, Object> user : userInfo) {
            // 检查用户是否启用且没有被禁止
            ret.put((Long) user.get("id"), !(Boolean) user.get("isforbidden") && "1".equals(user.get("enable")));
        }
        return ret;
    }

    @Override
    public Map<Long, Set<Long>> getAllUserIdsOfPosition(Collection<Long> positionIds) {
        // <岗位id, <用户id>>
        Map<Long, Set<Long>> positionUserIdSetMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(positionIds)) {
            // <岗位id, <人员id>>
            Map<Long, Set<Long>> positionEmployeeIdSetMap = queryEmployeeByPositionIds(positionIds);

            // 根据人员id查询用户id
            Set<Long> allEmployeeIdSet = new HashSet<>(16);
            // Merges the employees of all positions into one set so that user ids are fetched in a
            // single call.
            for (Set<Long> employeeIdSet : positionEmployeeIdSetMap.values()) {
                allEmployeeIdSet.addAll(employeeIdSet);
            }
            Map<Long, Long> employeeIdUserIdMap = queryUserIdsByEmployeeIds(new ArrayList<>(allEmployeeIdSet));

            // 循环处理后放入map并返回
            for (Long positionId : positionIds) {
                // Every requested position gets an entry, even one with no holders. For example,
                // position 7 held by employees 1 and 2, where only 1 has user 10, yields 7 to
                // {10}.
                Set<Long> userIdSet = new HashSet<>(16);
                Set<Long> employeeIdSet = positionEmployeeIdSetMap.get(positionId);
                if (employeeIdSet != null) {
                    for (Long employeeId : employeeIdSet) {
                        Long userId = employeeIdUserIdMap.get(employeeId);
                        if (userId != null) {
                            userIdSet.add(userId);
                        }
                    }
                }
                positionUserIdSetMap.put(positionId, userIdSet);
            }
        }
        return positionUserIdSetMap;
    }

    @Override
    public Map<Long, Long> queryEmployeeIdsByUserIds(List<Long> userIds) {
        Map<Long, Long> userIdEmployeeIdMap = new HashMap<>(16);
        if (CollectionUtils.isNotEmpty(userIds)) {
            HrApiResponse response = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hrpi", HRPI_EMPLOYEE_SERVICE,
                "queryEmployeeByUserIds", new Object[] {userIds, null, null});
            // A failed response leaves the map empty, and no error is raised.
            if (response.isSuccess()) {
                Map<Long, Map<String, Object>> data = (Map<Long, Map<String, Object>>) response.getData();
                for (Map.Entry<Long, Map<String, Object>> entry : data.entrySet()) {
                    // The data map is keyed by user id, and its employee field becomes the value.
                    userIdEmployeeIdMap.put(entry.getKey(), (Long) entry.getValue().get("employee"));
                }
            }
        }
        return userIdEmployeeIdMap;
    }

    /**
     * 查询key为岗位id，value为人员id(存在员工岗位关系)的集合
     */
    public Map<Long, Set<Long>> queryEmployeeByPositionIds(Collection<Long> positionIds) {
        // <岗位id, <人员id>>
        Map<Long, Set<Long>> positionEmployeeIdSetMap = new HashMap<>(16);
        // Keeps only relations current at this moment: start date on or before now and end date
        // strictly after it. Both bounds share one Date instance.
        QFilter qf = new QFilter("position", "in", positionIds);
        Date queryDate = new Date();
        qf.and("startdate", "<=", queryDate);
        qf.and("enddate", ">", queryDate);
        HRBaseServiceHelper empService = new HRBaseServiceHelper("hrpi_empposorgrel");
        // 获取positionId 和 人员Id
        DynamicObject[] empPosOrgRelArray = empService.queryOriginalArray("employee.id,position.id",
            new QFilter[] {qf, new QFilter("isseqlatestrecord", "=", Boolean.TRUE)});
        if (empPosOrgRelArray != null && empPosOrgRelArray.length > 0) {
            for (DynamicObject empPosOrgRel : empPosOrgRelArray) {
                long positionId = empPosOrgRel.getLong("position.id");
                long employeeId = empPosOrgRel.getLong("employee.id");
                // Rows with position id 0 are ignored. A position whose only rows have employee 0
                // still gets a key with an empty set.
                if (positionId != 0) {
                    Set<Long> employeeIdSet = positionEmployeeIdSetMap.get(positionId);
                    if (employeeIdSet == null) {
                        employeeIdSet = new HashSet<>(16);
                        positionEmployeeIdSetMap.put(positionId, employeeIdSet);
                    }
                    if (employeeId != 0) {
                        employeeIdSet.add(employeeId);
                    }
                }
            }
        }
        return positionEmployeeIdSetMap;
    }

}
