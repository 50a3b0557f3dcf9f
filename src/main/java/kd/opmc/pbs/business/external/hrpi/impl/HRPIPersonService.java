/*
 * Wraps person, user and position lookups held in the hrpi application, dispatching each through
 * HRMServiceHelper.invokeHRMPService. Most methods go to IHRPIEmployeeService, but
 * getUserIdByPersonInfo targets IHRPIPersonService and listFieldsFilterInfo targets
 * IHRPIPersonSyncService. Check the service name of each method before changing it. No state is
 * shared between calls, and every result is cast unchecked to the declared type.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IHRPIPersonService;

/**
 * description: 人员
 *
 */

public class HRPIPersonService implements IHRPIPersonService {

    @Override
    public Map<String, List<Map<String, Object>>> getActivePersonByOrg(Long adminOrgId) {
        return (Map<String, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", IHRPIEMPLOYEESERVICE, "getActivePersonByOrg", new Object[]{adminOrgId});
    }

    @Override
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> personInfo) {
        // The personInfo map goes as a single argument to IHRPIPersonService, not to the employee
        // service that the neighbouring methods use.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                IHRPIPERSONSERVICE, "getUserIdByPersonInfo", new Object[]{personInfo});
    }


    @Override
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", IHRPIEMPLOYEESERVICE, "getPersonBaseInfo", new Object[]{personId});
    }

    /**
     * 获取人员信息
     *
     * @param personId 人员信息id
     * @return 人员
     */
    @Override
    public Map<String, Object> getPersonInfo(Long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", IHRPIEMPLOYEESERVICE, "getPersonInfo",
                new Object[]{personId});
    }

    @Override
    public Map<Long, Set<Long>> getAllUsersOfPosition(String posType, List<Long> positionIds) {
        // posType and positionIds travel as two array elements in that order, which must match the
        // target method's parameter order.
        return (Map<Long, Set<Long>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", IHRPIEMPLOYEESERVICE, "getAllUsersOfPosition", new Object[]{posType, positionIds});
    }

    @Override
    public DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter custFilter, String entityName) {
        // Uses the same target and argument order as
        // IHRPIPersonSyncServiceImpl.listFieldsFilterInfo: selected fields, then filter, then
        // entity name.
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi",
                IHRPIPERSONSYNCSERVICE, "listFieldsFilterInfo", new Object[]{selectFields, custFilter, entityName});
    }

    @Override
    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", IHRPIEMPLOYEESERVICE, "queryPersonInfoByUserIds", new Object[]{userIds});
    }

    @Override
    public List<DynamicObject> queryUsersByEmployeeIds(List<Long> employeeIdList, String selectFields) {
        // The select field string travels second; OPMCEmployeeServiceImpl calls the same target
        // with null in that position.
        return (List<DynamicObject>) HRMServiceHelper.invokeHRMPService(
                "hrpi", IHRPIEMPLOYEESERVICE, "queryUsersByEmployeeIds",new Object[]{employeeIdList,selectFields});
    }
}
