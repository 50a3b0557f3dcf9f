/*
 * Works out which user ids should handle each running flow role in a batch, and keeps only enabled
 * users. batchQueryFlowRoleHandler groups the running roles by role definition and makes sure each
 * definition sits in the workflow cache. It then passes each group to a handler function chosen by
 * role type, or to WorkflowUtils when the type has no built-in handler.
 * queryReplaceFlowRoleHandler does the same using the node definition's handler type, and
 * getUnConfirmHandler runs it for roles left without handlers. Both query paths end by filtering
 * out disabled users, removing duplicates and keeping at most 100 handlers per role.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;
import kd.opmc.pbs.business.external.epa.IEPARoleTypeService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPARoleTypeServiceImpl;
import kd.opmc.pbs.business.external.epa.po.RoleTypeCustomPo;
import kd.opmc.pbs.business.external.hrpi.IHRPIWorkRoleService;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIWorkRoleServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCEmployeeServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCHRPIEmpSupRelServiceImpl;
import kd.opmc.pbs.business.model.HandlerBatchParamsBo;
import kd.opmc.pbs.business.sys.SysUserServiceHelper;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.opmc.pbs.common.utils.CommonWorkflowCacheBo;

public class FlowBatchHandlerDomainService {

    private static final Log LOG = LogFactory.getLog(FlowBatchHandlerDomainService.class);
    /**
     * 缓存！
     */
    private Map<Long, Function<HandlerBatchParamsBo, Map<Long, List<Long>>>> roleTypeHandlerMap;
    /**
     * Cap on collected persons or users in the superior, department-head, position and org
     * handlers. Each loop checks the size after adding and breaks once it is greater than 30, so
     * up to 31 entries can be kept.
     */
    private static final int HANDLER_LIMIT_COUNT = 30;
    /**
     * Field name read from the user service, shared by the single and batch enable checks.
     */
    private static final String ISFORBIDDEN = "isforbidden";


    /**
     * 查询当前处理人是否有效
     */
    public boolean queryUserIsEnable(Long appointId) {
        // Reads only the forbidden flag and the enable value for the one user; a single-element
        // list keeps the batch service call.
        List<Map<String, Object>> userInfo = SysUserServiceHelper.getSysUserInfo(Collections.singletonList(appointId), new String[]{ISFORBIDDEN, "enable"});
        // An unknown user, or one the service returns nothing for, counts as not enabled.
        if (CollectionUtils.isEmpty(userInfo)) {
            return false;
        }
        Map<String, Object> userInfoMap = userInfo.get(0);
        String enable = (String) userInfoMap.get("enable");
        // A user is valid only when isforbidden is false and enable is the string "1". Any other
        // enable value, including null, gives false.
        return !((Boolean) userInfoMap.get(ISFORBIDDEN)) && "1".equals(enable);
    }


    /**
     * 批量查询当前处理人是否有效
     *
     * @param userIds
     * @return
     */
    public Map<Long, Boolean> batchQueryUserIsEnable(List<Long> userIds) {
        // Callers always get a map, never null, even when there is nothing to query.
        Map<Long, Boolean> ret = new HashMap<>(16);

        // Empty or null input skips the remote call.
        if (CollectionUtils.isEmpty(userIds)) {
            return ret;
        }

        // The id column is requested as well, so each returned row can be keyed back to its user.
        List<Map<String, Object>> userInfo = SysUserServiceHelper.getSysUserInfo(userIds,
                new String[]{"id", ISFORBIDDEN, "enable"});

        if (CollectionUtils.isEmpty(userInfo)) {
            return ret;
        }

        for (Map<String, Object> user : userInfo) {
            // Users the service does not return are simply absent. Every caller here reads an
            // absent entry as disabled: a missing value fails Boolean.TRUE.equals and the null
            // checks in dealUserEffectiveAndRemoveDuplicate.
            ret.put((Long) user.get("id"), !((Boolean) user.get(ISFORBIDDEN)) && "1".equals(user.get("enable")));
        }
        return ret;
    }


    /**
     * Main resolution pass. It takes running role objects and a map from running role id to its
     * running process, and returns running role id mapped to handler user ids. Every running role
     * id must have an entry in ruRoleProcMap, because the loops dereference it without a null
     * check.
     */
    public Map<Long, List<Long>> batchQueryFlowRoleHandler(List<DynamicObject> ruRoleList, Map<Long, DynamicObject> ruRoleProcMap) {
        long start = System.currentTimeMillis();
        Map<Long, List<Long>> resultMap = new HashMap<>(16);
        // One group per role definition. Each group is handled by a single handler call further
        // down.
        Map<Long, List<DynamicObject>> roleDefMap = ruRoleList.stream().collect(Collectors.groupingBy(k -> k.getLong("flowdefrole_id"), Collectors.toList()));
        // Distinct definition ids in first-seen order, used to check the workflow cache once per
        // definition.
        List<Long> roleDefIdList = ruRoleList.stream().map(k -> k.getLong("flowdefrole_id")).distinct().collect(Collectors.toList());
        // Maps each role definition to the workflow version id read from its process. This is the
        // key for the cache lookups below.
        Map<Long, Long> roleDefWorkflowMap = new HashMap<>(roleDefIdList.size());
        for (DynamicObject ruRole : ruRoleList) {
            long flowVid = 0;
            // The flowv field may hold a loaded object or a bare id. Both shapes are handled; any
            // other shape leaves the id at 0.
            if (ruRoleProcMap.get(ruRole.getLong("id")).get("flowv") instanceof DynamicObject) {
                flowVid = ruRoleProcMap.get(ruRole.getLong("id")).getLong("flowv.id");
            } else if (ruRoleProcMap.get(ruRole.getLong("id")).get("flowv") instanceof Long) {
                flowVid = ruRoleProcMap.get(ruRole.getLong("id")).getLong("flowv");
            }
            long finalFlowVid = flowVid;
            // computeIfAbsent keeps the version from the first running role seen for each
            // definition, so later roles of the same definition do not overwrite it.
            roleDefWorkflowMap.computeIfAbsent(ruRole.getLong("flowdefrole_id"), v -> finalFlowVid);
        }
        List<Long> needQueryDefIdList = new ArrayList<>(10);
        // Gives access to the per-workflow cache that holds role definitions by id.
        FlowRuProcBatchDomainService flowRuProcBatchDomainService = new FlowRuProcBatchDomainService();
        for (Long roleDefId : roleDefIdList) {
            Long workflowId = roleDefWorkflowMap.get(roleDefId);
            // A definition needs a query when the workflow entry, its role-definition map, or the
            // definition itself is missing from the cache.
            CommonWorkflowCacheBo wfCacheBo = flowRuProcBatchDomainService.getWorkflowMap(workflowId);
            if (HRObjectUtils.isEmpty(wfCacheBo) || HRObjectUtils.isEmpty(wfCacheBo.getFlowRoleDefMap()) || HRObjectUtils.isEmpty(wfCacheBo.getFlowRoleDefMap().get(roleDefId))) {
                needQueryDefIdList.add(roleDefId);
            }
        }
        if (needQueryDefIdList.size() > 0) {
            FlowDefRoleEntityService flowDefRoleEntityService = new FlowDefRoleEntityService();
            // All missing definitions are loaded in one query instead of one query per definition.
            DynamicObject[] roleDefDyns = flowDefRoleEntityService.queryRoleDefByPks(needQueryDefIdList.toArray(new Long[needQueryDefIdList.size()]));
            // Puts the loaded definitions into the cache under their workflow versions. The lookup
            // inside the dispatch loop reads only from the cache, so this step must run first.
            flowRuProcBatchDomainService.initializWorkflowDefRoleMap(roleDefDyns, roleDefWorkflowMap);
        }
        // The dispatch table is built lazily and then kept on this instance, so later calls on the
        // same object reuse it.
        if (null == roleTypeHandlerMap || roleTypeHandlerMap.isEmpty()) {
            roleTypeHandlerMap = initroleTypeBatchHandlerMap();
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : roleDefMap.entrySet()) {
            Long roleDefId = entry.getKey();
            Long workflowId = roleDefWorkflowMap.get(roleDefId);
            // Assumes the cache now has an entry for this workflow and definition, which the
            // earlier load step is there to guarantee.
            DynamicObject flowDefRole = flowRuProcBatchDomainService.getWorkflowMap(workflowId).getFlowRoleDefMap().get(roleDefId);
            HandlerBatchParamsBo handerParamsBo = new HandlerBatchParamsBo();
            handerParamsBo.setFlowRuRoles(roleDefMap.get(roleDefId));
            // Narrows the caller's process map to the running roles of this definition only, so
            // each handler sees just its own group.
            Map<Long, DynamicObject> ruRoleProcTmpMap = new HashMap<>(16);
            for (DynamicObject ruRole : roleDefMap.get(roleDefId)) {
                ruRoleProcTmpMap.put(ruRole.getLong("id"), ruRoleProcMap.get(ruRole.getLong("id")));
            }
            // Role types without a built-in handler are resolved one process at a time through
            // WorkflowUtils, then the loop moves on to the next definition.
            if (null == roleTypeHandlerMap.get(flowDefRole.getLong("roletype.id"))) {
                for (Map.Entry<Long, DynamicObject> ruRoleProcEntry : ruRoleProcTmpMap.entrySet()) {
                    Map<Long, List<Long>> cusHandlerMap = WorkflowUtils.getUserIdByUserDefRoleType(flowDefRole.getLong("roletype.id"), ruRoleProcEntry.getValue());
                    // The user-defined lookup returns null when no plug-in gave users, or a map
                    // keyed by process id whose value is stored under the running role id.
                    if (null == cusHandlerMap) {
                        continue;
                    }
                    resultMap.put(ruRoleProcEntry.getKey(), cusHandlerMap.get(ruRoleProcEntry.getValue().getLong("id")));
                }
                continue;
            }
            handerParamsBo.setRuRoleProcMap(ruRoleProcTmpMap);
            handerParamsBo.setFlowDefRole(flowDefRole);
            // Replace false tells the handlers to read their settings from the role definition,
            // not from a node definition.
            handerParamsBo.setReplace(Boolean.FALSE);

            Long roleTypeId = flowDefRole.getLong("roletype.id");
            LOG.info("【OPMC】-FlowBatchHandlerDomainService.batchQueryFlowRoleHandler,roleDefId = {},traceId is {}", roleDefId, ruRoleProcTmpMap.keySet(), RequestContext.get().getTraceId());
            // Each handler returns running role id to user ids for its group. Running role ids
            // differ between groups, so putAll does not overwrite earlier groups.
            resultMap.putAll(roleTypeHandlerMap.get(roleTypeId).apply(handerParamsBo));
        }

        long end = System.currentTimeMillis();
        LOG.info("FlowBatchHandlerDomainService.batchQueryFlowRoleHandler takes time : " + (end - start) + " ms");
        /**
         * 处理冻结和离职的人员
         */

        LOG.info("【OPMC】-batchQueryFlowRoleHandler before dealUserEffectiveAndRemoveDuplicate :{}", resultMap.toString());
        // Removes users that are not enabled and duplicate ids. Roles left with no users drop out
        // of the map.
        resultMap = dealUserEffectiveAndRemoveDuplicate(resultMap);
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.batchQueryFlowRoleHandler after dealUserEffectiveAndRemoveDuplicate :{}", resultMap.toString());

        if (null != resultMap) {
            for (Map.Entry<Long, List<Long>> entry : resultMap.entrySet()) {
                // Limits each role to its first 100 handlers. For example, 130 enabled users keep
                // list positions 0 to 99. The list comes from a HashSet, so which 100 are kept is
                // not defined by any order.
                if (null != entry.getValue() && entry.getValue().size() > 100) {
                    List handlerList = entry.getValue();
                    handlerList = handlerList.subList(0, 100);
                    // Replacing the value of a key that already exists does not change the map's
                    // structure, so the entry iteration continues normally.
                    resultMap.put(entry.getKey(), handlerList);
                }
            }
        }
        return resultMap;
    }


    /**
     * Fallback resolution for running roles, driven by the handler type set on each role's node
     * definition instead of its role definition. It returns running role id to user ids, with the
     * same filtering and 100-user cap as the main pass.
     */
    public Map<Long, List<Long>> queryReplaceFlowRoleHandler(List<DynamicObject> ruRoleList, Map<Long, DynamicObject> ruRoleProcMap) {
        long start = System.currentTimeMillis();
        Map<Long, List<Long>> resultMap = new HashMap<>(16);
        if (null == roleTypeHandlerMap || roleTypeHandlerMap.isEmpty()) {
            roleTypeHandlerMap = initroleTypeBatchHandlerMap();
        }
        Map<Long, List<DynamicObject>> roleNodeMap = new HashMap<>(16);
        // Groups running roles by node definition id. Each group is handed to one handler call in
        // the loop below.
        roleNodeMap = ruRoleList.stream().collect(Collectors.groupingBy(e -> e.getLong("flowrunode.flownodedef.id"), Collectors.toList()));
        Set<Long> nodeDefSet = new HashSet<>(16);
        // Collects the distinct node definition ids. The field may hold a bare id or a loaded
        // object; any other shape adds 0.
        for (DynamicObject ruRole : ruRoleList) {
            long nodeDefId = 0;
            Object defNode = ruRole.get("flowrunode.flownodedef");
            if (defNode instanceof Long) {
                nodeDefId = (Long) defNode;
            } else if (defNode instanceof DynamicObject) {
                nodeDefId = ((DynamicObject) defNode).getLong("id");
            }
            nodeDefSet.add(nodeDefId);
        }

        FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
        // All node definitions needed by this batch are loaded in one query.
        DynamicObject[] flowDefNodeArr = flowDefNodeEntityService.getFlowDefNode(nodeDefSet.stream().collect(Collectors.toList()));
        for (DynamicObject nodeDef : flowDefNodeArr) {
            HandlerBatchParamsBo handerParamsBo = new HandlerBatchParamsBo();
            // Looked up by the loaded node's id, so each node must be present in the grouping
            // built above.
            List<DynamicObject> ruRolesTmp = roleNodeMap.get(nodeDef.getLong("id"));
            handerParamsBo.setFlowRuRoles(ruRolesTmp);
            Map<Long, DynamicObject> ruRoleProcMapTmp = new HashMap<>(ruRolesTmp.size());
            for (DynamicObject ruRoleTp : ruRolesTmp) {
                ruRoleProcMapTmp.put(ruRoleTp.getLong("id"), ruRoleProcMap.get(ruRoleTp.getLong("id")));
            }
            handerParamsBo.setRuRoleProcMap(ruRoleProcMapTmp);
            handerParamsBo.setFlowDefNode(nodeDef);
            // Replace true makes the handlers read node-level fields such as appointemp instead of
            // role-definition fields.
            handerParamsBo.setReplace(Boolean.TRUE);

            // The node's handler type id is the key into the same dispatch table that role types
            // use.
            Long handlerType = nodeDef.getLong("handlertype.id");
            LOG.info("[OPMC】-queryReplaceFlowRoleHandler,get handlertype :{}", handlerType);
            // Types without a built-in handler go through WorkflowUtils one process at a time.
            // Here a null result is skipped instead of stored.
            if (null == roleTypeHandlerMap.get(handlerType)) {
                for (DynamicObject ruRoleTmp : ruRolesTmp) {
                    DynamicObject ruProcTmp = ruRoleProcMap.get(ruRoleTmp.getLong("id"));
                    Map<Long, List<Long>> cusHandlerMap = WorkflowUtils.getUserIdByUserDefRoleType(handlerType, ruProcTmp);
                    if (null != cusHandlerMap) {
                        resultMap.put(ruRoleTmp.getLong("id"), cusHandlerMap.get(ruProcTmp.getLong("id")));
                    }
                }
            } else {
                // Running role ids differ between node groups, so merging the results does not
                // overwrite earlier groups.
                resultMap.putAll(roleTypeHandlerMap.get(handlerType).apply(handerParamsBo));
            }
        }
        /**
         * 处理冻结和离职的人员
         */
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.queryReplaceFlowRoleHandler before dealUserEffectiveAndRemoveDuplicate :{}", resultMap.toString());
        // Same enabled and duplicate filter as the main pass, so replacement handlers get the same
        // check.
        resultMap = dealUserEffectiveAndRemoveDuplicate(resultMap);
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.queryReplaceFlowRoleHandler after dealUserEffectiveAndRemoveDuplicate :{}", resultMap.toString());
        if (null != resultMap) {
            for (Map.Entry<Long, List<Long>> entry : resultMap.entrySet()) {
                // Same 100-handler cap per role as the main pass, applied after filtering.
                if (null != entry.getValue() && entry.getValue().size() > 100) {
                    List handlerList = entry.getValue();
                    handlerList = handlerList.subList(0, 100);
                    resultMap.put(entry.getKey(), handlerList);
                }
            }
        }

        long end = System.currentTimeMillis();
        LOG.info("queryReplaceFlowRoleHandler takes time : " + (end - start) + " ms");
        return resultMap;
    }


    /**
     * Maps each built-in role type id from RoleTypeConstants to the batch handler for it. The
     * method references are bound to this instance.
     */
    private Map<Long, Function<HandlerBatchParamsBo, Map<Long, List<Long>>>> initroleTypeBatchHandlerMap() {
        Map<Long, Function<HandlerBatchParamsBo, Map<Long, List<Long>>>> roleTypeHandlerMap = new HashMap<>(16);
        roleTypeHandlerMap.put(RoleTypeConstants.EMP_SELF, this::getBatchSelf);
        roleTypeHandlerMap.put(RoleTypeConstants.APPOINTOR, this::getBatchAppointMulti);
        roleTypeHandlerMap.put(RoleTypeConstants.DIRECT_SUPERIOR, this::getBatchSuperior);
        roleTypeHandlerMap.put(RoleTypeConstants.INDIRECT_SUPERIOR, this::getBatchInDirectSuperior);
        roleTypeHandlerMap.put(RoleTypeConstants.ASSESSMENT_PLAN_CREATOR, this::getBatchEvaSchemaCreator);
        roleTypeHandlerMap.put(RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR, this::getBatchEvaActivityCreator);
        roleTypeHandlerMap.put(RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON, this::getBatchResponsibleHandler);
        roleTypeHandlerMap.put(RoleTypeConstants.EMP_DEPHEADER, this::getBatchInCharge);
        roleTypeHandlerMap.put(RoleTypeConstants.APPOINT_POSITION, this::getBatchAppointPosMultiHandler);
        roleTypeHandlerMap.put(RoleTypeConstants.APPOINT_DEPHEADER, this::getBatchAppointAdminOrgHandler);
        return roleTypeHandlerMap;
    }

    /**
     * 指定人员
     *
     * @param handerParamsBo
     * @return
     */
    private Map<Long, List<Long>> getBatchAppointMulti(HandlerBatchParamsBo handerParamsBo) {
        // Handles both role-level and node-level appointed users. The replace flag decides which
        // definition object and fields are read.
        List<Long> userIds;
        if (handerParamsBo.isReplace()) {
            DynamicObject defNode = handerParamsBo.getFlowDefNode();

            // Node path: takes the user rows from userentry, or the single appointemp value when
            // there are no rows.
            userIds = getSecondF7Ids(defNode, "userentry", "user", "appointemp");
            LOG.info("【OPMC】-getBatchAppointMulti,node replace handler is[{}]", userIds);

        } else {
            DynamicObject flowDefRole = handerParamsBo.getFlowDefRole();
            // Role path: takes the role's roleuser rows, falling back to the single secondf7 value.
            userIds = getSecondF7Ids(flowDefRole, "roleuser", "fbasedataid", "secondf7");
            LOG.info("【OPMC】-getBatchAppointMulti,role appoint handler is[{}]", userIds);

        }

        // One batch call checks every appointed user before the results are assigned.
        Map<Long, Boolean> userIsEnableMap = batchQueryUserIsEnable(userIds);
        List<Long> userList = userIds.stream().filter(userId -> {
            boolean userIsEnable = true;
            // An absent or false entry removes the user, so ids the user service did not return
            // are also dropped.
            if (!Boolean.TRUE.equals(userIsEnableMap.get(userId))) {
                userIsEnable = false;
                LOG.info("【OPMC】-getMultiAppoint,user.isNotEnable [{}]", userId);
            }
            return userIsEnable;
        }).collect(Collectors.toList());
        Map<Long, List<Long>> ret = new HashMap<>(16);

        List<DynamicObject> ruRoles = handerParamsBo.getFlowRuRoles();
        for (DynamicObject ruRole : ruRoles) {
            // Every running role in the group gets the same filtered list instance, because the
            // appointed users do not depend on the process.
            ret.put(ruRole.getLong("id"), userList);
        }


        return ret;
    }

    /**
     * 部门主管
     *
     * @param handerParamsBo
     * @return
     */
    private Map<Long, List<Long>> getBatchInCharge(HandlerBatchParamsBo handerParamsBo) {
        // Department-head handler. It goes from each process's evaluation object to its admin
        // orgs, then to the main person in charge of each org, then to user ids.
        Map<Long, List<Long>> handlerMap = new HashMap<>(16);

        List<DynamicObject> ruProcList = new ArrayList<>(10);

        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();
        Map<Long, List<Long>> actobjRuRoleMap = new HashMap<>(16);
        // Groups running role ids by the process's actevalobj, so each org lookup result can be
        // spread to all roles that share an evaluation object.
        for (Map.Entry<Long, DynamicObject> entry : roleProcMap.entrySet()) {
            DynamicObject ruProc = entry.getValue();
            if (CollectionUtils.isEmpty(actobjRuRoleMap.get(ruProc.getLong("actevalobj")))) {
                List<Long> roleList = new ArrayList<>(16);
                roleList.add(entry.getKey());
                actobjRuRoleMap.put(ruProc.getLong("actevalobj"), roleList);
            } else {
                List<Long> roleList = actobjRuRoleMap.get(ruProc.getLong("actevalobj"));
                roleList.add(entry.getKey());
                actobjRuRoleMap.put(ruProc.getLong("actevalobj"), roleList);
            }

            ruProcList.add(entry.getValue());
        }
        // Evaluation object ids for the org lookup. Duplicates are kept when several roles share
        // one.
        List<Long> actevalobjIdList = ruProcList.stream().map(o -> o.getLong("actevalobj")).collect(Collectors.toList());

        Map<Long, List<Long>> actEvaObjAdminOrgMap = new HashMap<>(16);
        Map<Long, Long> interObjToActObjMap = new HashMap<>(16);
        IEPARoleTypeService iepaRoleTypeService = new EPARoleTypeServiceImpl();

        // The workflow type of the first process decides the branch for the whole group. The list
        // is not empty because the map has at least one role.
        if ("3".equals(ruProcList.get(0).getString("workflowtype"))) {

            // When the workflow type is "3", actevalobj holds interview object ids. These are
            // loaded so they can be turned into their evalobj ids for the org query.
            DynamicObject[] interviewDyns = new EPAActevalobjServiceImpl().getInterviewobjArrayById(actevalobjIdList);
            actevalobjIdList = Arrays.stream(interviewDyns).map(o -> o.getLong("evalobj.id")).collect(Collectors.toList());

            // Maps evalobj id back to interview id. If two interview objects share an evalobj, the
            // later one wins.
            interObjToActObjMap = Arrays.stream(interviewDyns).collect(Collectors.toMap(ko -> ko.getLong("evalobj.id"), vo -> vo.getLong("id"), (v1, v2) -> v2));
            Map<Long, List<Long>> actEvaObjAdminOrgTmpMap = iepaRoleTypeService.getOrgIdsByActevalobjIds(actevalobjIdList);

            for (Map.Entry<Long, List<Long>> adminOrgEntry : actEvaObjAdminOrgTmpMap.entrySet()) {
                // Re-keys the org result by interview id so it matches the keys of the role
                // grouping above.
                actEvaObjAdminOrgMap.put(interObjToActObjMap.get(adminOrgEntry.getKey()), adminOrgEntry.getValue());
            }
        } else {
            actEvaObjAdminOrgMap = iepaRoleTypeService.getOrgIdsByActevalobjIds(actevalobjIdList);
        }


        Map<Long, List<Long>> roleOrgMap = new HashMap<>(16);
        Set<Long> orgSet = new HashSet<>(16);
        // Collects the distinct orgs across all evaluation objects for a single charge query, and
        // records each running role's org list.
        for (Map.Entry<Long, List<Long>> entry : actEvaObjAdminOrgMap.entrySet()) {
            orgSet.addAll(entry.getValue());
            // Each key returned by the org service must also be a key of the role grouping,
            // because the loop runs over that grouping's list directly.
            for (Long ruRoleId : actobjRuRoleMap.get(entry.getKey())) {
                roleOrgMap.put(ruRoleId, entry.getValue());
            }
        }
        IHRPIWorkRoleService workRoleService = new HRPIWorkRoleServiceImpl();
        // One query for the main people in charge of all orgs in the batch.
        List<Map<String, Object>> handlerList = workRoleService.getMainChargeInfoByOrg(new ArrayList<>(orgSet));

        List<Long> personIdList = new ArrayList<>(10);
        Map<Long, List<Long>> orgPersonMap = new HashMap<>(10);
        // Builds an org-to-persons map from the charge rows. Rows whose employee id is null or "0"
        // add no person but still register the org; once an org's list passes 30, its further
        // rows add no person, while other orgs' rows are still collected.
        for (Map<String, Object> personMap : handlerList) {
            Long orgId = (Long) personMap.get("adminorg");
            List<Long> personList = new ArrayList<>(10);
            if (null != orgPersonMap.get(orgId) && !orgPersonMap.get(orgId).isEmpty()) {
                personList = orgPersonMap.get(orgId);
            }
            if (null != personMap.get("employee.id") && !"0".equals(personMap.get("employee.id").toString())
                    && personList.size() <= HANDLER_LIMIT_COUNT) {
                personList.add((Long) personMap.get("employee.id"));
                personIdList.add((Long) personMap.get("employee.id"));
            }

            orgPersonMap.put(orgId, personList);
        }

        // Turns all collected persons into user ids in one call. Persons with no entry are left
        // out below.
        Map<Long, Long> userMap = getUserIdsByPersonIds(personIdList);

        for (Map.Entry<Long, List<Long>> roleOrgEntry : roleOrgMap.entrySet()) {

            List<Long> orgList = roleOrgEntry.getValue();
            Set<Long> userSet = new HashSet<>(16);

            // A running role's handlers are the union of users in charge of all its orgs. The set
            // removes a user who heads several of those orgs.
            for (Long orgId : orgList) {

                List<Long> personList = orgPersonMap.get(orgId);

                if (!CollectionUtils.isEmpty(personList)) {
                    for (Long personId : personList) {

                        if (null != userMap.get(personId)) {
                            userSet.add(userMap.get(personId));
                        }
                    }
                }

            }

            handlerMap.put(roleOrgEntry.getKey(), userSet.stream().collect(Collectors.toList()));
        }

        return handlerMap;
    }


    /**
     * Direct-superior handler. It goes from process to evaluation object, to its
     * employee-position-org relation from the performance file, to the direct superiors' user ids.
     */
    private Map<Long, List<Long>> getBatchSuperior(HandlerBatchParamsBo handerParamsBo) {

        Map<Long, List<Long>> resultMap = new HashMap<>(16);
        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();
        List<Long> actEvaobjIdList = new ArrayList<>(10);
        Map<Long, Long> rolePersonMap = new HashMap<>(16);
        // The default "2" is kept only when the map is empty. Otherwise the last process visited
        // sets the type for the whole batch.
        String workflowType = "2";
        for (Map.Entry<Long, DynamicObject> entry : roleProcMap.entrySet()) {
            workflowType = entry.getValue().getString("workflowtype");
            actEvaobjIdList.add(entry.getValue().getLong("actevalobj"));
            // Keeps running role id mapped to actevalobj, so the result can be built back per role
            // at the end.
            rolePersonMap.put(entry.getKey(), entry.getValue().getLong("actevalobj"));
        }
        Map<Long, Long> inteObjActevaObjMap = new HashMap<>(16);

        if ("3".equals(workflowType)) {

            // For type "3", actevalobj values are interview ids. They are replaced by their
            // evalobj ids, and interview id to evalobj id is kept for the final lookup.
            DynamicObject[] interviewDyns = new EPAActevalobjServiceImpl().getInterviewobjArrayById(actEvaobjIdList);
            actEvaobjIdList = Arrays.stream(interviewDyns).map(o -> o.getLong("evalobj.id")).collect(Collectors.toList());
            for (DynamicObject interObj : interviewDyns) {
                inteObjActevaObjMap.put(interObj.getLong("id"), interObj.getLong("evalobj.id"));
            }
        }
        // Performance file data is keyed by evaluation object id. An empPosOrgRelId inside it
        // links to the employee's position relation.
        Map<Long, Map<String, Object>> perfFileInfoMap = new EPAActevalobjServiceImpl().getActevaobjPerfFileInfo(actEvaobjIdList);
        List<Long> empPosOrgRelIdList = new ArrayList<>(10);
        Map<Long, Long> actevaobjDepempMap = new HashMap<>(16);
        for (Map.Entry<Long, Map<String, Object>> entry : perfFileInfoMap.entrySet()) {
            // Only files with a non-empty relation id take part. Evaluation objects without one
            // end up with a null handler list.
            if (null != entry.getValue() && null != entry.getValue().get("empPosOrgRelId") && !StringUtils.isEmpty(entry.getValue().get("empPosOrgRelId").toString())) {
                Long empPosOrgRelId = (Long) entry.getValue().get("empPosOrgRelId");
                empPosOrgRelIdList.add(empPosOrgRelId);
                actevaobjDepempMap.put(entry.getKey(), empPosOrgRelId);
            }
        }
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.getBatchSuperior,rolePersonMap = {},actevaobjDepempMap={}，traceId is {}", rolePersonMap, actevaobjDepempMap, RequestContext.get().getTraceId());

        // Relation id mapped to direct-superior user ids, capped at about 31 per relation.
        Map<Long, List<Long>> personUserMap = getSuperiorIdsByEmpPosOrgRelIds(empPosOrgRelIdList);
        LOG.info("【OPMC】-getBatchSuperior- personUserMap is [{}]", personUserMap);

        //重新组织返回结果
        for (Map.Entry<Long, Long> rolePersonEntry : rolePersonMap.entrySet()) {


            if ("3".equals(workflowType)) {

                // Chain for interview flows: role, then interview id, then evalobj id, then
                // relation id, then users. A missing link at any step stores null, which the later
                // filter drops. For example, role 10 → interview 20 → evalobj 30 → relation 40 →
                // [7, 8].
                resultMap.put(rolePersonEntry.getKey(), personUserMap.get(actevaobjDepempMap.get(inteObjActevaObjMap.get(rolePersonEntry.getValue()))));
            } else {
                // Non-interview chain without the interview step.
                resultMap.put(rolePersonEntry.getKey(), personUserMap.get(actevaobjDepempMap.get(rolePersonEntry.getValue())));
            }
        }
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.getBatchSuperior,resultMap={}，traceId is {}", resultMap, RequestContext.get().getTraceId());
        return resultMap;
    }

    /**
     * Indirect-superior handler. It follows the same process, evaluation object and relation chain
     * as the direct case, but groups roles by relation id before querying.
     */
    private Map<Long, List<Long>> getBatchInDirectSuperior(HandlerBatchParamsBo handerParamsBo) {
        Map<Long, List<Long>> resultMap = new HashMap<>(16);
        List<Long> actEvaobjIdList = new ArrayList<>(10);
        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();
        String workflowType = "2";
        Map<Long, Long> roleActEvaObjMap = new HashMap<>(16);
        for (Map.Entry<Long, DynamicObject> entry : roleProcMap.entrySet()) {
            // As in the direct case, the last process visited decides the workflow type for the
            // whole group.
            workflowType = entry.getValue().getString("workflowtype");
            roleActEvaObjMap.put(entry.getKey(), entry.getValue().getLong("actevalobj"));
            actEvaobjIdList.add(entry.getValue().getLong("actevalobj"));
        }
        Map<Long, Long> inteObjActevaObjMap = new HashMap<>(16);
        if ("3".equals(workflowType)) {

            DynamicObject[] interviewDyns = new EPAActevalobjServiceImpl().getInterviewobjArrayById(actEvaobjIdList);
            actEvaobjIdList = Arrays.stream(interviewDyns).map(o -> o.getLong("evalobj.id")).collect(Collectors.toList());
            for (DynamicObject interObj : interviewDyns) {
                inteObjActevaObjMap.put(interObj.getLong("id"), interObj.getLong("evalobj.id"));
            }
            // For interview flows, each role's value is switched in place from interview id to
            // evalobj id. Only existing keys are replaced, so the map's structure does not change
            // during forEach.
            roleActEvaObjMap.forEach((k, v) -> roleActEvaObjMap.put(k, inteObjActevaObjMap.get(v)));
        }
        Map<Long, Map<String, Object>> perfFileInfoMap = new EPAActevalobjServiceImpl().getActevaobjPerfFileInfo(actEvaobjIdList);
        List<Long> empPosOrgRelIdList = new ArrayList<>(10);
        Map<Long, Long> actevaobjDepempMap = new HashMap<>(16);
        for (Map.Entry<Long, Map<String, Object>> entry : perfFileInfoMap.entrySet()) {
            // Relation ids come from the performance file. Evaluation objects without one leave
            // their roles under a null key in the next step.
            if (null != entry.getValue() && null != entry.getValue().get("empPosOrgRelId") && !StringUtils.isEmpty(entry.getValue().get("empPosOrgRelId").toString())) {
                Long empPosOrgRelId = (Long) entry.getValue().get("empPosOrgRelId");
                empPosOrgRelIdList.add(empPosOrgRelId);
                actevaobjDepempMap.put(entry.getKey(), empPosOrgRelId);
            }
        }

        Map<Long, List<Long>> depempRoleMap = new HashMap<>(16);
        // Inverts role to evaluation object into relation id to running role ids, so each
        // indirect-superior list can be given to every role sharing that relation.
        roleActEvaObjMap.forEach((roleId, actEvaObj) -> depempRoleMap.compute(actevaobjDepempMap.get(actEvaObj), (depempId, roleIds) -> {
            if (roleIds == null) {
                List<Long> newRoleIds = new ArrayList<>(10);
                newRoleIds.add(roleId);
                return newRoleIds;
            }
            roleIds.add(roleId);
            return roleIds;
        }));

        IHRPIWorkRoleService workRoleService = new HRPIWorkRoleServiceImpl();
        // Returns relation id to rows describing the indirect superiors.
        Map<Long, List<Map<String, Object>>> inDirectSuperiorDepEmpMap = workRoleService.getInDirectSuperior(empPosOrgRelIdList);
        LOG.info("【OPMC】-getBatchInDirectSuperior- inDirectSuperiorDepEmpMap is [{}]", inDirectSuperiorDepEmpMap);

        Map<Long, List<Long>> indPersonIdsMap = new HashMap<>(16);

        List<Long> pIds = new ArrayList<>(10);
        for (Map.Entry<Long, List<Map<String, Object>>> indirectSupDepempEntry : inDirectSuperiorDepEmpMap.entrySet()) {
            List<Map<String, Object>> indirectDepempList = indirectSupDepempEntry.getValue();
            List<Long> indirectPersonIdList = new ArrayList<>(10);
            for (Map<String, Object> depempMap : indirectDepempList) {
                // The employee id is read through String.valueOf and parsed, so the value can be
                // either a number or its text form.
                pIds.add(Long.parseLong(String.valueOf(depempMap.get("employee.id"))));
                indirectPersonIdList.add(Long.parseLong(String.valueOf(depempMap.get("employee.id"))));
            }
            indPersonIdsMap.put(indirectSupDepempEntry.getKey(), indirectPersonIdList);

        }
        // One conversion for all indirect-superior persons in the batch.
        Map<Long, Long> superiorUserMap = getUserIdsByPersonIds(pIds);
        LOG.info("【OPMC】-getBatchInDirectSuperior-superiorUserMap, superiorUserMap is [{}],pIds : [{}]", superiorUserMap, pIds);

        for (Map.Entry<Long, List<Long>> entry : indPersonIdsMap.entrySet()) {
            List<Long> personIdsTmp = entry.getValue();
            Set<Long> userIds = new HashSet<>(16);
            for (Long pId : personIdsTmp) {
                // A person with no user entry adds null to the set. The later filter removes it.
                userIds.add(superiorUserMap.get(pId));
                // Stops after the set passes 30. For example, 40 superiors with distinct users
                // give 31 ids.
                if (!CollectionUtils.isEmpty(userIds) && userIds.size() > HANDLER_LIMIT_COUNT) {
                    break;
                }
            }
            // Relations that no running role points to are skipped.
            List<Long> ruRoleList = depempRoleMap.get(entry.getKey());
            if (!CollectionUtils.isEmpty(ruRoleList)) {
                for (Long ruRoleId : ruRoleList) {
                    resultMap.put(ruRoleId, new ArrayList<>(userIds));
                }

            }
        }
        LOG.info("【OPMC】-getBatchInDirectSuperior- resultMap is [{}]", resultMap);


        return resultMap;
    }


    /**
     * Returns relation id mapped to the user ids of its direct superiors. Relations without
     * superiors are not in the result.
     */
    private Map<Long, List<Long>> getSuperiorIdsByEmpPosOrgRelIds(List<Long> empPosOrgRelIdList) {
        Map<Long, List<Long>> retMap = new HashMap<>(16);

        // The second argument is passed as null; the result is keyed by relation id.
        Map<Long, List<Map<String, Object>>> directSuperior = OPMCHRPIEmpSupRelServiceImpl.getInstance().queryDirectSuperiorByEmpPosOrgRelId(empPosOrgRelIdList, null);
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.getSuperiorIdsByPersonIds,traceId={},directSuperior={}",
                RequestContext.get().getTraceId(), directSuperior);
        // If the service returns null, the method returns an empty map.
        if (directSuperior != null) {

            Map<Long, List<Long>> empPosOrgRelIdSuperiorMap = new HashMap<>(16);
            List<Long> superiorIds = new ArrayList<>(10);
            // Runs in the caller's relation order, collecting superior person ids for each
            // relation and for the whole batch.
            for (Long empPosOrgRelId : empPosOrgRelIdList) {
                List<Map<String, Object>> superiorList = directSuperior.get(empPosOrgRelId);
                if (!HRObjectUtils.isEmpty(superiorList)) {
                    List<Long> superiorListPer = new ArrayList<>(16);
                    for (Map<String, Object> superiorInfo : superiorList) {
                        Long superiorId = (Long) superiorInfo.get("employee.id");
                        // Superior rows without an employee id are skipped.
                        if (!HRObjectUtils.isEmpty(superiorId)) {
                            superiorListPer.add(superiorId);
                            superiorIds.add(superiorId);
                        }
                    }
                    empPosOrgRelIdSuperiorMap.put(empPosOrgRelId, superiorListPer);
                }

            }

            // A single person-to-user call covers superiors of all relations.
            Map<Long, Long> superiorUserMap = getUserIdsByPersonIds(superiorIds);
            LOG.info("【OPMC】-getSuperiorIdsByPersonIds- getUserIdsByPersonIds,superiorUserMap is [{}],superiorIds is [{}]", superiorUserMap, superiorIds);
            for (Map.Entry<Long, List<Long>> empPosOrgRelIdSuperiorEntry : empPosOrgRelIdSuperiorMap.entrySet()) {
                List<Long> superiorPerson = empPosOrgRelIdSuperiorEntry.getValue();
                List<Long> superiorUser = new ArrayList<>(10);
                for (Long superiorPersonId : superiorPerson) {
                    // Superiors with no mapped user are left out, not stored as null.
                    if (superiorUserMap.containsKey(superiorPersonId)) {
                        superiorUser.add(superiorUserMap.get(superiorPersonId));
                    }
                    // Each relation keeps at most 31 users: the check runs after adding and breaks
                    // once the size is greater than 30.
                    if (!CollectionUtils.isEmpty(superiorUser) && superiorUser.size() > HANDLER_LIMIT_COUNT) {
                        break;
                    }
                }
                if (null != empPosOrgRelIdSuperiorEntry.getKey()) {
                    retMap.put(empPosOrgRelIdSuperiorEntry.getKey(), superiorUser);
                }


            }
        }
        LOG.info("【OPMC】-getSuperiorIdsByPersonIds- retMap is [{}]", retMap);

        return retMap;
    }

    /**
     * Employee-self handler. Each running role's handler is the user linked to the process's own
     * employee.
     */
    private Map<Long, List<Long>> getBatchSelf(HandlerBatchParamsBo handerParamsBo) {
        Map<Long, List<Long>> resultMap = new HashMap<>(16);

        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();
        List<Long> employeeIds = new ArrayList<>(10);
        Map<Long, Long> rolePersonMap = new HashMap<>(16);
        for (Map.Entry<Long, DynamicObject> entry : roleProcMap.entrySet()) {
            employeeIds.add(entry.getValue().getLong("employee.id"));

            // Keeps running role id mapped to employee id, so each role gets its own user after
            // the batch conversion.
            rolePersonMap.put(entry.getKey(), entry.getValue().getLong("employee.id"));
        }
        Map<Long, Long> employeeUserMap = getUserIdsByPersonIds(employeeIds);

        for (Map.Entry<Long, Long> rolePersonEntry : rolePersonMap.entrySet()) {
            // Always a one-element list. If the employee has no user, the element is null and the
            // later filter removes the role.
            resultMap.put(rolePersonEntry.getKey(), Collections.singletonList(employeeUserMap.get(rolePersonEntry.getValue())));
        }
        return resultMap;
    }


    /**
     * Single place where every handler here turns person ids into a person-to-user map.
     */
    protected Map<Long, Long> getUserIdsByPersonIds(List<Long> employeeIds) {
        return OPMCEmployeeServiceImpl.getInstance().queryEnableUserIdsByEmployeeIds(employeeIds);
    }

    /**
     * 获取流程角色待指定处理人
     *
     * @param roles       流程角色
     * @param flowRuProcs 对应流程
     * @return key：流程角色Id，value：待指定的处理人
     */
    protected Map<Long, List<DynamicObject>> getUnConfirmHandler(DynamicObject[] roles, DynamicObject[] flowRuProcs) {
        // An empty role array returns an empty map without any queries.
        if (0 == roles.length) {
            return new HashMap<>(0);
        }

        // Processes keyed by id. If an id repeats, the later object wins.
        Map<Long, DynamicObject> procMap = Arrays.stream(flowRuProcs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
        Map<Long, DynamicObject> ruRoleProcMap = new HashMap<>(16);
        List<DynamicObject> needQueryHandlerRuRoleList = new ArrayList<>(10);
        needQueryHandlerRuRoleList = Arrays.stream(roles).collect(Collectors.toList());
        for (DynamicObject ruRole : roles) {
            // Links each running role to its process through flowruproc_id, in the shape
            // batchQueryFlowRoleHandler expects.
            ruRoleProcMap.put(ruRole.getLong("id"), procMap.get(ruRole.get("flowruproc_id")));
        }


        LOG.info("【OPMC】-getUnConfirmHandler- batchQueryFlowRoleHandler,needQueryHandlerRuRoleList is[{}]", needQueryHandlerRuRoleList);
        // First pass: handlers from the role definition's type.
        Map<Long, List<Long>> roleHandlerMap = batchQueryFlowRoleHandler(needQueryHandlerRuRoleList, ruRoleProcMap);
        LOG.info("【OPMC】-getUnConfirmHandler- batchQueryFlowRoleHandler,roleHandlerMap is[{}]", roleHandlerMap);
        List<DynamicObject> needFindReplaceRoles = new ArrayList<>(10);
        Map<Long, DynamicObject> replaceRuRoleProcMap = new HashMap<>(16);
        // Roles with no enabled handler after the first pass, whether absent or empty, are
        // collected for the node-level replacement query.
        for (DynamicObject ruRole : roles) {
            if (CollectionUtils.isEmpty(roleHandlerMap.get(ruRole.getLong("id")))) {
                needFindReplaceRoles.add(ruRole);
                replaceRuRoleProcMap.put(ruRole.getLong("id"), procMap.get(ruRole.get("flowruproc_id")));
            }
        }

        LOG.info("【OPMC】-getUnConfirmHandler- before queryReplaceFlowRoleHandler,needFindReplaceRoles is[{}]", needFindReplaceRoles);
        if (needFindReplaceRoles.size() > 0) {
            // Replacement results are added on top of the first pass. Roles found only there are
            // added; the others keep their first-pass handlers.
            roleHandlerMap.putAll(queryReplaceFlowRoleHandler(needFindReplaceRoles, replaceRuRoleProcMap));
        }

        // Total handler count across roles. It sizes the flat list and lets the user query be
        // skipped when it is 0.
        int personSize = roleHandlerMap.values().stream()
                .filter(Objects::nonNull)
                .mapToInt(List::size)
                .sum();
        List<Map<String, Object>> userInfo;
        if (0 == personSize) {
            userInfo = new ArrayList<>(0);
        } else {
            List<Long> userIds = roleHandlerMap.values()
                    .stream()
                    .filter(Objects::nonNull)
                    .reduce(new ArrayList<>(personSize), (a, b) -> {
                        a.addAll(b);
                        return a;
                    });
            // Drops null and non-positive ids and repeats, so each user is queried once.
            userIds = userIds.stream().filter(Objects::nonNull).filter(e -> 0 < e).distinct().collect(Collectors.toList());
            userInfo = SysUserServiceHelper.getSysUserInfo(userIds, new String[]{"id", "name", "number"});
        }
        // A light bos_user type with only id, name and number, enough to describe each handler.
        DynamicObjectType userType = EntityMetadataCache.getSubDataEntityType("bos_user",
                Arrays.asList("id", "name", "number"));
        // Builds one user object per returned row, keyed by id. A repeated id keeps the later row.
        Map<Long, DynamicObject> personMap = userInfo.stream()
                .map(e -> {
                    DynamicObject aPerson = new DynamicObject(userType);
                    aPerson.set("id", e.get("id"));
                    aPerson.set("name", e.get("name"));
                    aPerson.set("number", e.get("number"));
                    return aPerson;
                })
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
        Map<Long, List<DynamicObject>> retMap = new HashMap<>(roleHandlerMap.size());
        for (Map.Entry<Long, List<Long>> entry : roleHandlerMap.entrySet()) {
            // Turns each role's id list into user objects. Ids the user service did not return
            // become an object built from userType and the id, so they still appear in the result.
            List<DynamicObject> persons = entry.getValue().stream()
                    .filter(Objects::nonNull)
                    .map(e -> personMap.getOrDefault(e, new DynamicObject(userType, e)))
                    .collect(Collectors.toList());
            retMap.put(entry.getKey(), persons);
        }
        return retMap;
    }

    /**
     * 获取绩效责任人
     *
     * @param handerParamsBo
     * @return
     */
    private Map<Long, List<Long>> getBatchResponsibleHandler(HandlerBatchParamsBo handerParamsBo) {
        return getUserIdsByRoleType(handerParamsBo, RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON);
    }

    /**
     * 获取活动负责人
     *
     * @param handerParamsBo
     * @return
     */
    private Map<Long, List<Long>> getBatchEvaActivityCreator(HandlerBatchParamsBo handerParamsBo) {
        return getUserIdsByRoleType(handerParamsBo, RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR);
    }

    /**
     * 获取方案创建人处理人
     *
     * @param handerParamsBo
     * @return
     */
    private Map<Long, List<Long>> getBatchEvaSchemaCreator(HandlerBatchParamsBo handerParamsBo) {
        return getUserIdsByRoleType(handerParamsBo, RoleTypeConstants.ASSESSMENT_PLAN_CREATOR);
    }

    /**
     * 根据roleTypeId获取处理人
     *
     * @param handerParamsBo
     * @param roleTypeId     角色类型Id
     * @return
     */
    private Map<Long, List<Long>> getUserIdsByRoleType(HandlerBatchParamsBo handerParamsBo, Long roleTypeId) {
        // Shared path for the evaluation roles (plan creator, activity creator, responsible
        // person). The EPA service resolves users per evaluation object for the given role type,
        // and the result is mapped back to running roles.
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.getUserIdsByRoleType traceId={},handerParamsBo={},roleTypeId={}",
                RequestContext.get().getTraceId(), handerParamsBo, roleTypeId);
        Map<Long, List<Long>> resultMap = new HashMap<>(16);

        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();
        Map<Long, List<Long>> roleActevaObjMap = new HashMap<>(16);
        //先处理访谈
        List<Long> interObjIdList = new ArrayList<>(10);
        for (Map.Entry<Long, DynamicObject> roleProcEntry : roleProcMap.entrySet()) {
            DynamicObject ruProc = roleProcEntry.getValue();
            if ("3".equals(ruProc.getString("workflowtype"))) {
                interObjIdList.add(ruProc.getLong("actevalobj"));
            }
        }
        Map<Long, Long> interviewActevaObjMap = new HashMap<>(16);
        Map<Long, Long> actevaInterviewObjMap = new HashMap<>(16);
        if (interObjIdList.size() > 0) {
            // Builds interview id to evalobj id and its reverse with one load. Repeated keys keep
            // the later value.
            DynamicObject[] interviewObjArr = new EPAActevalobjServiceImpl().getIntObjArrayById(interObjIdList);
            interviewActevaObjMap = Arrays.stream(interviewObjArr).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getLong("evalobj.id"), (v1, v2) -> v2));
            actevaInterviewObjMap = Arrays.stream(interviewObjArr).collect(Collectors.toMap(k -> k.getLong("evalobj.id"), v -> v.getLong("id"), (v1, v2) -> v2));
        }


        Set<Long> actevaObjIdSet = new HashSet<>(16);
        for (Map.Entry<Long, DynamicObject> roleProcEntry : roleProcMap.entrySet()) {
            DynamicObject ruProc = roleProcEntry.getValue();
            // Groups running role ids by the raw actevalobj value, which is the interview id for
            // interview flows. This grouping is used to spread results back at the end.
            if (CollectionUtils.isEmpty(roleActevaObjMap.get(ruProc.getLong("actevalobj")))) {
                List<Long> roleList = new ArrayList<>(16);
                roleList.add(roleProcEntry.getKey());
                roleActevaObjMap.put(ruProc.getLong("actevalobj"), roleList);
            } else {
                List<Long> roleList = roleActevaObjMap.get(ruProc.getLong("actevalobj"));
                roleList.add(roleProcEntry.getKey());
                roleActevaObjMap.put(ruProc.getLong("actevalobj"), roleList);
            }

            // The query set always holds evaluation object ids: interview ids are converted,
            // others are used as they are.
            if ("3".equals(ruProc.getString("workflowtype"))) {
                actevaObjIdSet.add(interviewActevaObjMap.get(ruProc.getLong("actevalobj")));
            } else {
                actevaObjIdSet.add(ruProc.getLong("actevalobj"));
            }

            LOG.info("invoke getUserIdsByRoleType,actevaobj is[{}],roleTypeId is [{}]", ruProc.getLong("actevalobj"), roleTypeId);

        }

        RoleTypeCustomPo roleTypeCustomPo = new RoleTypeCustomPo();
        roleTypeCustomPo.setActevalobjIdList(new ArrayList<>(actevaObjIdSet));
        IEPARoleTypeService iepaRoleTypeService = new EPARoleTypeServiceImpl();
        // Returns evaluation object id mapped to user ids for the requested role type.
        Map<Long, List<Long>> evaObjPersonMap = iepaRoleTypeService.getUserIdByRoleTypeId(roleTypeId, roleTypeCustomPo);
        LOG.info("【OPMC】-FlowBatchHandlerDomainService.getUserIdsByRoleType traceId={},evaObjPersonMap={}",
                RequestContext.get().getTraceId(), evaObjPersonMap);

        // When the batch has interview processes, the result is re-keyed from evalobj id to
        // interview id so it matches the role grouping.
        if (!actevaInterviewObjMap.isEmpty()) {
            Map<Long, List<Long>> evaObjPersonTmpMap = new HashMap<>(16);
            for (Map.Entry<Long, List<Long>> userEntry : evaObjPersonMap.entrySet()) {
                evaObjPersonTmpMap.put(actevaInterviewObjMap.get(userEntry.getKey()), userEntry.getValue());
            }
            evaObjPersonMap = evaObjPersonTmpMap;
        }
        for (Map.Entry<Long, List<Long>> entry : evaObjPersonMap.entrySet()) {
            LOG.info("invoke getUserIdByRoleTypeId,result key is :" + entry.getKey() + ",value is :" + entry.getValue());
            // Every running role under this evaluation object gets that object's user list.
            for (Long ruRoleId : roleActevaObjMap.get(entry.getKey())) {
                resultMap.put(ruRoleId, entry.getValue());
            }

        }
        LOG.info("invoke getUserIdByRoleTypeId,handlerMap is :" + resultMap.toString());
        return resultMap;
    }

    /**
     * Appointed-position handler. It collects users holding the configured positions and gives the
     * same set to every running role in the group.
     */
    private Map<Long, List<Long>> getBatchAppointPosMultiHandler(HandlerBatchParamsBo handerParamsBo) {
        Map<Long, List<Long>> handlerMap = new HashMap<>(16);

        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();
        Map<Long, List<Long>> rolePersonMap = new HashMap<>(16);
        // Groups running role ids by the process employee. The grouping is used only to reach
        // every role; the handler set does not depend on the employee.
        roleProcMap.forEach((ruRoleId, dynamicObject) -> {
            Long employeeId = dynamicObject.getLong("employee.id");
            rolePersonMap.compute(employeeId, (id, roleIds) -> {
                if (roleIds == null) {
                    List<Long> newRoleIds = new ArrayList<>(10);
                    newRoleIds.add(ruRoleId);
                    return newRoleIds;
                }
                roleIds.add(ruRoleId);
                return roleIds;
            });
        });
        List<Long> posIds;
        // The replace flag picks node fields (postentry or appointemp) or role fields (postentry
        // or secondf7), with the same entry-or-single fallback.
        if (handerParamsBo.isReplace()) {
            DynamicObject defNode = handerParamsBo.getFlowDefNode();

            posIds = getSecondF7Ids(defNode, "postentry", "post", "appointemp");
        } else {
            DynamicObject flowDefRole = handerParamsBo.getFlowDefRole();
            posIds = getSecondF7Ids(flowDefRole, "postentry", "post", "secondf7");

        }

        // Returns position id mapped to the set of user ids holding it.
        Map<Long, Set<Long>> positionUserIdSetMap = OPMCEmployeeServiceImpl.getInstance().getAllUserIdsOfPosition(posIds);
        List<Long> allUserIdList = new ArrayList<>(10);
        for (Map.Entry<Long, Set<Long>> personEntry : positionUserIdSetMap.entrySet()) {
            allUserIdList.addAll(personEntry.getValue());
        }
        Set<Long> userSet = new HashSet<>(16);
        // Merges users across positions, removing repeats, and stops once the set passes 30. For
        // example, 3 positions with 20 users each give 31 distinct ids.
        for (Long userId : allUserIdList) {
            userSet.add(userId);
            if (userSet.size() > HANDLER_LIMIT_COUNT) {
                break;
            }
        }

        for (Map.Entry<Long, List<Long>> rolePersonEntry : rolePersonMap.entrySet()) {
            List<Long> ruRoleList = rolePersonEntry.getValue();
            if (!CollectionUtils.isEmpty(ruRoleList)) {
                for (Long ruRoleId : ruRoleList) {
                    // Each role gets its own copy of the shared set.
                    handlerMap.put(ruRoleId, new ArrayList<>(userSet));
                }

            }
        }


        return handlerMap;

    }

    /**
     * Appointed-department-head handler. It finds the main people in charge of one configured org
     * and gives their users to every running role in the group.
     */
    private Map<Long, List<Long>> getBatchAppointAdminOrgHandler(HandlerBatchParamsBo handerParamsBo) {
        Map<Long, List<Long>> handlerMap = new HashMap<>(16);

        Map<Long, DynamicObject> roleProcMap = handerParamsBo.getRuRoleProcMap();

        Map<Long, List<Long>> rolePersonMap = new HashMap<>(16);
        roleProcMap.forEach((ruRoleId, dynamicObject) -> {
            Long employeeId = dynamicObject.getLong("employee.id");
            rolePersonMap.compute(employeeId, (id, roleIds) -> {
                if (roleIds == null) {
                    List<Long> newRoleIds = new ArrayList<>(10);
                    newRoleIds.add(ruRoleId);
                    return newRoleIds;
                }
                roleIds.add(ruRoleId);
                return roleIds;
            });
        });
        // Only a single org id is read: appointemp on the node, or secondf7 on the role
        // definition. Entry rows are not used here.
        long adminOrgId = 0;
        if (handerParamsBo.isReplace()) {
            DynamicObject defNode = handerParamsBo.getFlowDefNode();
            adminOrgId = defNode.getLong("appointemp");
        } else {
            DynamicObject flowDefRole = handerParamsBo.getFlowDefRole();
            adminOrgId = flowDefRole.getLong("secondf7");
        }
        IHRPIWorkRoleService workRoleService = new HRPIWorkRoleServiceImpl();
        // Charge rows for the one org.
        List<Map<String, Object>> orgPersonList = workRoleService.getMainChargeInfoByOrg(Collections.singletonList(adminOrgId));
        Set<Long> allPersonIdSet = new HashSet<>(16);
        for (Map<String, Object> orgPersonMap : orgPersonList) {

            // Skips rows whose employee id is null or "0", then caps the persons at about 31.
            if (null != orgPersonMap.get("employee.id") && !"0".equals(orgPersonMap.get("employee.id").toString())) {
                allPersonIdSet.add((Long) orgPersonMap.get("employee.id"));
            }
            if (allPersonIdSet.size() > HANDLER_LIMIT_COUNT) {
                break;
            }
        }
        List<Long> pIdList = new ArrayList<>(allPersonIdSet);
        // The handler set is built from the values of the person-to-user map, so persons without a
        // user add nothing.
        Map<Long, Long> personUserMap = getUserIdsByPersonIds(pIdList);
        Set<Long> userSet = new HashSet<>(16);
        for (Map.Entry<Long, Long> entry : personUserMap.entrySet()) {
            userSet.add(entry.getValue());
        }

        for (Map.Entry<Long, List<Long>> rolePersonEntry : rolePersonMap.entrySet()) {
            List<Long> ruRoleList = rolePersonEntry.getValue();
            if (!CollectionUtils.isEmpty(ruRoleList)) {
                for (Long ruRoleId : ruRoleList) {
                    // As in the position handler, every running role gets its own copy of the same
                    // user set.
                    handlerMap.put(ruRoleId, new ArrayList<>(userSet));
                }

            }
        }


        return handlerMap;

    }


    /**
     * 处理冻结和离职的人员，并去重
     *
     * @param handlerMap <detailId,handlerIds> 人员信息
     * @return 有效且去重的人员信息
     */
    protected Map<Long, List<Long>> dealUserEffectiveAndRemoveDuplicate(Map<Long, List<Long>> handlerMap) {

        // Never returns null. Roles whose list is null, empty, or left empty after filtering are
        // not in the result.
        Map<Long, List<Long>> resultMap = new HashMap<>(16);

        if (handlerMap.isEmpty()) {
            return resultMap;
        }

        // Collects the distinct non-null ids across all roles for a single enable query.
        Set<Long> allUserIdSet = new HashSet<>(16);

        for (Map.Entry<Long, List<Long>> entry : handlerMap.entrySet()) {
            List<Long> userList = entry.getValue();
            if (!CollectionUtils.isEmpty(userList)) {
                for (Long userId : userList) {
                    if (null != userId) {
                        allUserIdSet.add(userId);
                    }
                }
            }
        }

        // An absent or false entry means the user is dropped.
        Map<Long, Boolean> userEnableMap = batchQueryUserIsEnable(new ArrayList<>(allUserIdSet));
        for (Map.Entry<Long, List<Long>> entry : handlerMap.entrySet()) {
            List<Long> userList = entry.getValue();
            if (CollectionUtils.isEmpty(userList)) {
                continue;
            }
            // The HashSet removes repeats within a role; the original order is not kept. For
            // example, [5, 5, 7] with 7 disabled becomes [5].
            Set<Long> userSet = new HashSet<>(16);
            for (Long userId : userList) {
                if (null != userEnableMap.get(userId) && userEnableMap.get(userId)) {
                    userSet.add(userId);
                }
            }
            // Leaving out empty roles means callers see them as absent. getUnConfirmHandler relies
            // on that to send them for replacement.
            if (!CollectionUtils.isEmpty(userSet)) {
                resultMap.put(entry.getKey(), new ArrayList<>(userSet));
            }

        }
        return resultMap;
    }
    /**
     * Reads ids from a definition object. If the entry collection has rows, it returns the id of
     * the multiProperty reference on each row. Otherwise it returns a one-element list holding the
     * id stored in singleProperty.
     */
    private List<Long> getSecondF7Ids(DynamicObject defNodeOrDefRoleObj,String entryProperty,String multiProperty,String singleProperty){
        DynamicObjectCollection secondF7Objs = defNodeOrDefRoleObj.getDynamicObjectCollection(entryProperty);
        if(secondF7Objs.size()>0){
            // Every row must have the referenced object, because its id is read without a null
            // check.
            return secondF7Objs.stream().map(secondF7IdObj->secondF7IdObj.getDynamicObject(multiProperty).getLong("id")).collect(Collectors.toList());
        }
        return Collections.singletonList(defNodeOrDefRoleObj.getLong(singleProperty));
    }

}
