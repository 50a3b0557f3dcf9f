/*
 * Forwards each depemp lookup to IHRPIDepempService in the hrpi application through
 * HRMServiceHelper.invokeHRMPService. The target method is named by a string that matches the Java
 * method name, and the parameters are wrapped in an Object array. No state is held, so calls may
 * come in any order. Each result is the helper's Object return cast unchecked to the declared
 * type, so a payload of another element type fails only when the caller reads the elements.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IDepempService;

public class DepempServiceImpl implements IDepempService {
    @Override
    public Map<String, Object> getDepemp(Long depempId) {
        // The single Long id becomes the one array element. The method name string must match the
        // target service method exactly, because the call is made by name.
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_DEPEMP_SERVICE, "getDepemp", new Object[]{depempId});
    }

    @Override
    public Map<String, Long> getDepempIds(Long empId) {
        return (Map<String, Long>)HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_DEPEMP_SERVICE, "getDepempIds", new Object[]{empId});
    }

    @Override
    public Map<String, Object> getEmpOrgrel(Long empOrgrelId) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_DEPEMP_SERVICE, "getEmpOrgrel", new Object[]{empOrgrelId});
    }

    @Override
    public Map<String, Object> getDataEmpOrgrel(Long dataEmpOrgrelId) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService(
                "hrpi", HRPI_DEPEMP_SERVICE, "getDataEmpOrgrel", new Object[]{dataEmpOrgrelId});
    }

    @Override
    public List<DynamicObject> listDataEmpOrgrelDys(List<Long> demEmpIds) {
        // The whole id list is passed as one argument rather than being spread across the array.
        return (List<DynamicObject>)HRMServiceHelper.invokeHRMPService(
                "hrpi",HRPI_DEPEMP_SERVICE,"listDataEmpOrgrelDys",new Object[]{demEmpIds});
    }

    @Override
    public Map<String, Object> listDepEmpInfo(List<Map<String, Object>> requestList) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService(
                "hrpi",HRPI_DEPEMP_SERVICE,"listDepEmpInfo",new Object[]{requestList});
    }

    @Override
    public Map<String, Object> listEmpOrgRelGroup(Map<String, Object> requestMap) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService(
                "hrpi",HRPI_DEPEMP_SERVICE,"listEmpOrgRelGroup",new Object[]{requestMap});
    }

}
