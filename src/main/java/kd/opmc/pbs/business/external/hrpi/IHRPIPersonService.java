/*
 * Declares person queries: active persons of an org grouped by a String key, platform user ids
 * from typed person id lists, and base information for a single person. It also offers generic
 * filtered table reads and conversions between user ids and employee records.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IHRPIPersonService {

    /**
     * Names of the remote person, person-sync and employee services, inherited by implementers as
     * public static final fields.
     */
    String IHRPIPERSONSERVICE = "IHRPIPersonService";
    String IHRPIPERSONSYNCSERVICE = "IHRPIPersonSyncService";
    String IHRPIEMPLOYEESERVICE = "IHRPIEmployeeService";

    //查询组织下在岗人员，返回值中的全职结构包括“全职”和“全职借调”
    Map<String,List<Map<String, Object>>> getActivePersonByOrg(Long orgId);


    //根据类型和人员id，组装请求参数获取人员信息所对应的平台用户id
    Map<String, Object> getUserIdByPersonInfo(Map<String,List<Long>> idMap);

    //根据人员id查询所有信息
    Map<String,Object> getPersonBaseInfo(Long personId);

    Map<String, Object> getPersonInfo(Long personId);

    /**
     * Maps ids from idList to sets of Long ids, with the String key passed alongside.
     */
    Map<Long, Set<Long>> getAllUsersOfPosition(String key, List<Long> idList);

    /**
     * Generic query taking a field string, a QFilter and a table name, and returning matching
     * records as a DynamicObject array.
     */
    DynamicObject[] listFieldsFilterInfo(String selectProperties, QFilter filter, String tableName);

    /**
     *
     * @param userIds :用户ID列表
     * @return :map{employeeId:[userId1,userId2...]}
     */
    Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds);

    /**
     *
     * @param employees :员工ID列表
     * @param selectProperties :查询字段
     * @return :DynamicObject列表
     */
    List<DynamicObject> queryUsersByEmployeeIds(List<Long> employees, String selectProperties);
}
