/*
 * Relays employee queries to IHRPIEmployeeService in the hrpi application via HRMServiceHelper,
 * with one call per method. Each call passes the method name as a string and packs the parameters
 * into an Object array. Nothing is held between calls, and results are cast unchecked to the
 * declared map or list types.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;

public class EmployeeServiceImpl implements IEmployeeService {
    @Override
    public Map<String, Object> getEmployee(Long employeeId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_EMPLOYEE_SERVICE, "getEmployee", new Object[]{employeeId});
    }

    @Override
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_EMPLOYEE_SERVICE, "listEmployees", new Object[]{employeeIds});
    }

    @Override
    public Map<String, Object> listPersonServiceAgeWithIds(Map<String, Object> requestMap) {
        // The request map is forwarded whole as the single argument.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_EMPLOYEE_SERVICE, "listPersonServiceAgeWithIds", new Object[]{requestMap});
    }

    @Override
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_EMPLOYEE_SERVICE, "listEmpJobRel", new Object[]{employeeIds});
    }

    /**
     * Uses the same target method name as the one-argument overload, with the QFilter appended as
     * a second array element. The two overloads differ only in the length of the argument array
     * sent under that name.
     */
    @Override
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds, QFilter customerFilter) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_EMPLOYEE_SERVICE, "listEmpJobRel", new Object[]{employeeIds, customerFilter});
    }

    @Override
    public Map<String, Object> getEmpentrel(Long employeeId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_EMPLOYEE_SERVICE, "getEmpentrel", new Object[]{employeeId});
    }

}
