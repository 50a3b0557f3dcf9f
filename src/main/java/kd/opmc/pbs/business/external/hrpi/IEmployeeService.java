/*
 * Declares employee queries that all return field maps: by single id, by id list, service age from
 * a parameter map, and job relations for employee ids. Job relations can also be queried with an
 * extra QFilter.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * @Description 雇员共享接口
 */
public interface IEmployeeService {

    /**
     * Remote service name constant inherited by implementers as a public static final field.
     */
    String HRPI_EMPLOYEE_SERVICE = "IHRPIEmployeeService";

    Map<String, Object> getEmployee(Long id);


    List<Map<String,Object>> listEmployees(List<Long> idList);

    /**
     * 获取指定人员基本服务年限
     * queryParams:
     * "selectProperties":[],
     * "personNumber":"MhlrVD1bgP","adminOrgNumber":"BM_ZZ240",
     * "filterDate":"2022/2/22"
     */
    public  Map<String, Object> listPersonServiceAgeWithIds(Map<String, Object> queryParams);

    /**
     * 查询传入的员工ID对应的职务关系详情
     * queryParams:
     * ["1519931653011485184"],
     */
    Map<String, Object> listEmpJobRel(List<Long> empIds);

    /**
     * Overload that takes a QFilter alongside the employee ids.
     */
    Map<String, Object> listEmpJobRel(List<Long> empIds, QFilter qFilter);

    Map<String, Object> getEmpentrel(Long empentrelId);
}
