/*
 * Declares batch lookups between employees, users and positions. Employee-to-user maps come in
 * plain, enabled and valid variants; the others return user enable flags, user sets per position,
 * and user-to-employee maps.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every method takes a batch of Long ids and returns a map with Long keys. The three
 * employee-to-user variants share one Map<Long,Long> shape, so callers choose one by the filter
 * they need, not by result type.
 */
public interface IOPMCEmployeeService {
    
    
    
    /**
     *根据给出员工ID集合查询其用户关系
     * @param employeeIds:员工ID集合
     * @return:用户关系(人员,用户)
     */
    Map<Long,Long> queryUserIdsByEmployeeIds(List<Long> employeeIds);

    /**
     * 根据给出员工ID集合查询其启用的用户关系
     * @param employeeIds:员工ID
     * @return:启用的用户关系(人员,用户)
     */
    Map<Long,Long> queryEnableUserIdsByEmployeeIds(List<Long> employeeIds);

    /**
     * 根据给出员工ID集合查询其有效的用户关系
     * @param employeeIds：员工ID
     * @return：有效的用户关系
     */
    Map<Long,Long> queryValidUserIdsByEmployeeIds(List<Long> employeeIds);

    /**
     * 批量查询用户是否启用
     * @param userIds：用户ID集合
     * @return：是否启用的MAP
     */
    Map<Long,Boolean> batchQueryUserIsEnable (List<Long> userIds);


    /**
     * 获取当前岗位对应的所有用户ID
     * @param positionIds： 岗位ID集合
     * @return ： 岗位对应的用户ID集合
     */
    Map<Long,Set<Long>> getAllUserIdsOfPosition(Collection<Long> positionIds);

    /**
     * 根据人员侧用户id，查询获得员工侧用户id
     */
    Map<Long, Long> queryEmployeeIdsByUserIds(List<Long> userIdList);

}
