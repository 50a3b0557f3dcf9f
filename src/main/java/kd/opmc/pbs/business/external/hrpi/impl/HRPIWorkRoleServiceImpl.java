/*
 * Resolves reporting lines. Direct superiors come straight from IHRPIWorkRoleService in hrpi,
 * while main-charge lookups and the indirect-superior chain go through the shared
 * OPMCHRPIEmpSupRelServiceImpl instance. getInDirectSuperior climbs two levels: it queries direct
 * superiors for the given employee-position-org relation ids and collects those superiors' own
 * relation ids. It then queries again with those ids and regroups the second-level results under
 * each original id. The logger is the only state the class holds.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IHRPIWorkRoleService;
import kd.opmc.pbs.business.external.hrpi.IOPMCHRPIEmpSupRelService;

public class HRPIWorkRoleServiceImpl implements IHRPIWorkRoleService {

    private static final Log LOG = LogFactory.getLog(IHRPIWorkRoleService.class);

    @SuppressWarnings("unchecked")
    @Override
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        return (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
            "hrpi", IHRPI_WORKROLE_SERVICE, "getDirectSuperiorByDepempId",
            new Object[] {depempIds});

    }

    @Override
    public Map<Long, List<Map<String, Object>>> getDirectSuperior(List<Long> personIds) {
        return (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
            "hrpi", IHRPI_WORKROLE_SERVICE, "getDirectSuperior",
            new Object[] {personIds});
    }

    @Override
    public List<Map<String, Object>> getMainChargeInfoByOrg(List<Long> orgIdList) {
        IOPMCHRPIEmpSupRelService empSupRelService = OPMCHRPIEmpSupRelServiceImpl.getInstance();
            // This method always passes null as the second argument.
            return empSupRelService.queryMainChargeInfoByOrg(orgIdList, null);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> getInDirectSuperior(List<Long> empPosOrgRelIdList) {
        // Each superior record carries its own relation id under this key, which links a
        // first-level superior to the second-level lookup.
        String empPosOrgRelIdKey = "empposorgrel.id";
        // Stays empty and is returned unchanged when the first query yields null.
        Map<Long, List<Map<String, Object>>> resultMap = new HashMap<>(16);

        LOG.info("【OPMC】-getInDirectSuperior,empPosOrgRelIdList : {}", empPosOrgRelIdList.toString());
        IOPMCHRPIEmpSupRelService empSupRelService = OPMCHRPIEmpSupRelServiceImpl.getInstance();
        // 直接汇报ids
        Map<Long, List<Map<String, Object>>> superiorMap = empSupRelService.queryDirectSuperiorByEmpPosOrgRelId(empPosOrgRelIdList, null);
        if (null != superiorMap) {
            LOG.info("【OPMC】-getInDirectSuperior,first step queryDirectSuperiorByEmpPosOrgRelId ,superiorMap is : {}", superiorMap);
            // 所有直接汇报对应EmpposorgrelIds
            List<Long> directEmpPosOrgRelIdList = new ArrayList<>(10);
            // Flattens the superiors' relation ids of every input into one list. distinct applies
            // within each input only, so a superior shared by two inputs appears twice in the list
            // sent to the second query.
            superiorMap.entrySet().stream().forEach(entry -> {
                List<Map<String, Object>> directList = entry.getValue();
                List<Long> empPosOrgRelIds = directList.stream().map(obj -> {
                    Object empPosOrgRelId = obj.get(empPosOrgRelIdKey);
                    // A record lacking the key becomes id 0 instead of being dropped, so 0 is
                    // queried and looked up like any other id.
                    return Long.parseLong(null == empPosOrgRelId ? "0" : empPosOrgRelId.toString());
                }).distinct().collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(empPosOrgRelIds)){
                    directEmpPosOrgRelIdList.addAll(empPosOrgRelIds);
                }
                });

            LOG.info("【OPMC】-getInDirectSuperior,first step queryDirectSuperiorByEmpPosOrgRelId ,directEmpPosOrgRelIdList is : {}",
                CollectionUtils.isEmpty(directEmpPosOrgRelIdList) ? "" : directEmpPosOrgRelIdList.toString());

            // 直接汇报作为员工岗位ids 查询 人员关系
            Map<Long, List<Map<String ,Object>>> inDirectQueryMap = empSupRelService.queryDirectSuperiorByEmpPosOrgRelId(directEmpPosOrgRelIdList, null);
            // 二级汇报为空时按无间接上级处理
            Map<Long, List<Map<String ,Object>>> inDirectMap = null == inDirectQueryMap ? new HashMap<>(0) : inDirectQueryMap;
            LOG.info("【OPMC】-getInDirectSuperior,second step  queryDirectSuperiorByEmpPosOrgRelId ,inDirectMap is : {}", inDirectMap.toString());
            // 直接与间接合并
            resultMap = superiorMap.entrySet().stream().collect(Collectors.toMap(Map.Entry:: getKey, superiorEntry -> {
                List<Map<String, Object>> inDirectAll = new ArrayList<>(10);
                List<Map<String, Object>> superiorTmpList = superiorEntry.getValue();
                if (!CollectionUtils.isEmpty(superiorTmpList)){
                    List<Long> superiorIdTmpList = superiorTmpList.stream().map(obj -> {
                        Object empPosOrgRelId = obj.get(empPosOrgRelIdKey);
                        return Long.parseLong(null == empPosOrgRelId ? "0" : empPosOrgRelId.toString());
                    }).distinct().collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(superiorIdTmpList)){
                        for (Long superiorId : superiorIdTmpList){
                            // Ids with no second-level entry are skipped, which leaves an empty
                            // list for an input whose superiors have none.
                            List<Map<String ,Object>> inDirectList = inDirectMap.get(superiorId);
                            if (!CollectionUtils.isEmpty(inDirectList)){
                                inDirectAll.addAll(inDirectList);
                            }
                        }
                    }
                }
                return inDirectAll;
            }, (v1,v2)->v2));
        }
        LOG.info("【OPMC】-getInDirectSuperior,resultMap : {}", resultMap.toString());
        return resultMap;
    }
}
