/*
 * Resolves role-type user ids and org ids for a list of actevalobj ids, using the epa app's
 * IEPAActevalobjService in the opmc cloud. Every query goes through LocalServiceInvokeHelper. Both
 * role-type methods share one dispatch: the role type id selects one of three remote method names,
 * and each is called with the same id list from RoleTypeCustomPo. An id that matches none of them
 * yields an empty map. The class keeps no state beyond the logger and fixed call coordinates, so
 * its methods may be called in any order.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.opmc.pbs.business.external.epa.IEPARoleTypeService;
import kd.opmc.pbs.business.external.epa.po.RoleTypeCustomPo;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

public class EPARoleTypeServiceImpl implements IEPARoleTypeService {

    private static final Log LOGGER = LogFactory.getLog(EPARoleTypeServiceImpl.class);

    /**
     * Cloud, app and service name locate the remote service, and the constants below are its
     * method names, so each must match the remote method exactly or the call cannot be resolved.
     */
    private static final String CLOUD_ID = "opmc";
    private static final String APP_ID = "epa";
    private static final String SERVICE_NAME = "IEPAActevalobjService";
    private static final String QUERY_ACTIVITY_RESPERSONIDBYIDS = "queryActivityRespersonIdByIds";
    private static final String QUERY_ACTIVITY_CREATE_SCHEMEIDBYIDS = "queryActivityCreateSchemeIdByIds";
    private static final String QUERY_ACTIVITY_CREATEIDBYIDS = "queryActivityCreateIdByIds";
    private static final String GET_PERFFILEV_ORGIDBYID = "getPerffilevOrgIdById";

    @Override
    public Map<Long, List<Long>> getUserIdByRoleType(DynamicObject roleType, RoleTypeCustomPo po) {
        // roleType must be non-null, because its id is read here before any branch runs.
        LOGGER.info("DynamicObject of roleType is {}", roleType.getLong("id"));
        LOGGER.info("RoleTypeCustomPo is {}", po);
        Long id = roleType.getLong("id");
        // Default result when the role type matches none of the three constants: an empty map
        // rather than null.
        Map<Long, List<Long>> map = new HashMap<>(16);
        if (RoleTypeConstants.ASSESSMENT_PLAN_CREATOR.equals(id)) {
            // The remote result is cast without checking its generic types and replaces the
            // default map unchanged.
            map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID, APP_ID,
                    SERVICE_NAME, QUERY_ACTIVITY_CREATE_SCHEMEIDBYIDS, po.getActevalobjIdList());
        } else if (RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON.equals(id)) {
            map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID, APP_ID,
                    SERVICE_NAME, QUERY_ACTIVITY_RESPERSONIDBYIDS, po.getActevalobjIdList());
        } else if (RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR.equals(id)) {
            map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID, APP_ID,
                    SERVICE_NAME, QUERY_ACTIVITY_CREATEIDBYIDS, po.getActevalobjIdList());
        }
        LOGGER.info("map is {}", map);
        return map;
    }

    @Override
    public Map<Long, List<Long>> getOrgIdsByActevalobjIds(List<Long> actevalobjIdList) {
        LOGGER.info("actevalobjIdList is {}", actevalobjIdList);
        // No role-type dispatch here: the id list goes straight to the org-id query, and the
        // remote result is returned as is.
        Map<Long, List<Long>> map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID,
                APP_ID, SERVICE_NAME, GET_PERFFILEV_ORGIDBYID, actevalobjIdList);
        LOGGER.info("map is {}", map);
        return map;
    }

    @Override
    public Map<Long, List<Long>> getUserIdByRoleTypeId(Long roleType, RoleTypeCustomPo po) {
        LOGGER.info("roleType is：" + roleType);
        Map<Long, List<Long>> map = new HashMap<>(16);
        // Uses the same role-to-method mapping as getUserIdByRoleType, but is keyed by a bare
        // Long, so callers without the role-type record can use it.
        if (RoleTypeConstants.ASSESSMENT_PLAN_CREATOR.equals(roleType)) {
            // Each branch logs the id list with toString, so po and its list must be non-null
            // whenever the role type matches.
            LOGGER.info("ASSESSMENT_PLAN_CREATOR,param is :" + po.getActevalobjIdList().toString());
            map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID, APP_ID,
                    SERVICE_NAME, QUERY_ACTIVITY_CREATE_SCHEMEIDBYIDS, po.getActevalobjIdList());
        } else if (RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON.equals(roleType)) {
            LOGGER.info("ASSESSMENT_RESPONSIBLE_PERSON,param is :" + po.getActevalobjIdList().toString());
            map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID, APP_ID,
                    SERVICE_NAME, QUERY_ACTIVITY_RESPERSONIDBYIDS, po.getActevalobjIdList());
        } else if (RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR.equals(roleType)) {
            LOGGER.info("ASSESSMENT_ACTIVITY_CREATOR,param is :" + po.getActevalobjIdList().toString());
            map = (Map<Long, List<Long>>) LocalServiceInvokeHelper.getServiceInstanceMethod(CLOUD_ID, APP_ID,
                    SERVICE_NAME, QUERY_ACTIVITY_CREATEIDBYIDS, po.getActevalobjIdList());
        }
        LOGGER.info("map is {}", map);
        return map;
    }
}
