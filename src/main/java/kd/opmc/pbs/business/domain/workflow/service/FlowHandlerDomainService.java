/*
 * Resolves and maintains the handlers (responsible users) of workflow role instances, and moves
 * tasks, roles, nodes and process instances between pending and running states. Handler lookup
 * starts in queryReplaceFlowRoleHandler or batchQueryFlowRoleHandler, which choose a resolver from
 * roleTypeHandlerMap by role-type id, get a map from process-instance id to user ids, and pass it
 * through dealUserEffectiveAndRemoveDuplicate so only enabled, distinct users remain. Assigning
 * handlers writes tasks inside a TX.required transaction, then runs the activeRolesIfPending →
 * activeNodesIfPending → activeProcIfPending cascade, which re-activates each level only when no
 * other pending child holds it back. pendingByTasks walks the same levels the other way with no
 * such check. Start and reminder messages go through
 * FlowHandlerBatchDomainService.sendMessageMerge, and getDynActEvaObjProcessInfo renders a
 * per-process chain of node names and handler names.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.param.BatchDataConfigApplicationService;
import kd.opmc.pbs.business.domain.msg.service.MergeMsgSendService;
import kd.opmc.pbs.business.domain.workflow.dto.AssignHandlerDTO;
import kd.opmc.pbs.business.domain.workflow.entityservice.CrossRoleSetEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuMsgEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;
import kd.opmc.pbs.business.domain.workflow.vo.AssignHandlerVO;
import kd.opmc.pbs.business.domain.workflow.vo.ReminderVO;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.IEPARoleTypeService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPARoleTypeServiceImpl;
import kd.opmc.pbs.business.external.epa.po.RoleTypeCustomPo;
import kd.opmc.pbs.business.external.hrpi.IHRPIWorkRoleService;
import kd.opmc.pbs.business.external.hrpi.IOPMCEmployeeService;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIWorkRoleServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCEmployeeServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCHRPIEmpSupRelServiceImpl;
import kd.opmc.pbs.business.model.HandlerParamsBo;
import kd.opmc.pbs.business.sys.SysUserServiceHelper;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

/**
 * 流程-责任人服务类
 */
public class FlowHandlerDomainService {

    private final static Log LOG = LogFactory.getLog(FlowHandlerDomainService.class);

    /**
     * Built on first use by initroleTypeHandlerMap and rebuilt whenever it is found null or empty.
     * It belongs to this instance, not to the class. Each resolver takes a HandlerParamsBo and
     * returns process-instance id → handler user ids. A role type with no key here is sent to
     * WorkflowUtils.getUserIdByUserDefRoleType instead.
     */
    private Map<Long, Function<HandlerParamsBo, Map<Long,List<Long>>>> roleTypeHandlerMap;

    /**
     * Used both as a requested field name and as the key read back from the SysUserServiceHelper
     * result rows, so the two must stay the same string.
     */
    private static final String ISFORBIDDEN = "isforbidden";

    /**
     * 获取指定角色实例替换后的责任人
     * @param ruProcId 流程实例ID
     * @param handlerType 责任人类型
     * @param ruRole 角色实例
     * @return 责任人用户ID
     */
    public List<Long> queryReplaceFlowRoleHandler(Long ruProcId,Long handlerType,DynamicObject ruRole){
        long start=System.currentTimeMillis();

        // The replace flag is set to TRUE so that resolvers checking isReplace read the node
        // definition (the "appointemp" field or its entries) rather than the role definition's
        // "secondf7" field.
        HandlerParamsBo handerParamsBo = new HandlerParamsBo();

        // The resolvers work on lists, so the single process id is wrapped in a one-element list.
        // The result map is then read back under that same id.
        List<Long> ruProcIdList = new ArrayList<>(10);
        ruProcIdList.add(ruProcId);

        handerParamsBo.setFlowRuProcIds(ruProcIdList);
        handerParamsBo.setReplace(Boolean.TRUE);

        FlowDefRoleEntityService flowDefRoleEntityService = new FlowDefRoleEntityService();
        DynamicObject flowDefRole = flowDefRoleEntityService.queryRoleDefByPk(ruRole.getLong("flowdefrole_id"));
        handerParamsBo.setFlowDefRole(flowDefRole);
        long defNodeId = 0;
        // flowrunode.flownodedef can arrive either as a raw id (Long) or as a loaded
        // DynamicObject, depending on how ruRole was loaded. Both forms are handled. Any other
        // value leaves defNodeId at 0, so getFlowDefNode is called with 0. The variable holds the
        // definition-node id, not the run-node id.
        Object defNode = ruRole.get("flowrunode.flownodedef");
        if(defNode instanceof Long){
            defNodeId = (Long)defNode;
        } else if(defNode instanceof DynamicObject){
            defNodeId = ((DynamicObject) defNode).getLong("id");
        }
        FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
        DynamicObject flowDefNode = flowDefNodeEntityService.getFlowDefNode(defNodeId);
        handerParamsBo.setFlowDefNode(flowDefNode);

        // The resolver table is built lazily. Both a null map and an empty map cause a rebuild, so
        // the first call made on each instance pays the setup cost.
        if(null == this.roleTypeHandlerMap || this.roleTypeHandlerMap.isEmpty()){
            this.roleTypeHandlerMap = initroleTypeHandlerMap();
        }

        // A role type with no built-in resolver is treated as user-defined. The process record is
        // loaded, and the custom result is returned as is, without the enabled-user filtering that
        // the built-in path applies below.
        if(null == this.roleTypeHandlerMap.get(handlerType)){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            DynamicObject[] ruProcDyns = flowRuProcEntityService.loadRuProcByIds(Collections.singletonList(ruProcId));
            if(null != ruProcDyns && ruProcDyns.length>0){
                Map<Long, List<Long>> cusHandlerMap = WorkflowUtils.getUserIdByUserDefRoleType(handlerType,ruProcDyns[0]);
                if(null != cusHandlerMap){
                    return cusHandlerMap.get(ruProcId);
                }
                return new ArrayList<>(10);
            }
        }
        LOG.info("【OPMC】- before queryReplaceFlowRoleHandler ruProcId is [{}],handlerType is [{}]",
                ruProcId,handlerType);
        // The resolver returns process id → user ids and may include null user ids. Null entries
        // come, for example, from employees with no mapped user in getInCharge.
        Map<Long, List<Long>> handlerMap = this.roleTypeHandlerMap.get(handlerType).apply(handerParamsBo);

        // After this filtering, a process with no enabled handler has no key.
        // resultMap.get(ruProcId) can then return null, and callers receive that null rather than
        // an empty list.
        Map<Long, List<Long>> resultMap = dealUserEffectiveAndRemoveDuplicate(handlerMap);

        long end = System.currentTimeMillis();
        LOG.info("queryReplaceFlowRoleHandler takes time : "+(end-start)+" ms");
        if(null != resultMap){
            if(null != resultMap.get(ruProcId)){
                LOG.info("【OPMC】-after queryReplaceFlowRoleHandler,handler is[{}]",handlerMap.get(ruProcId));
            }
            return resultMap.get(ruProcId);
        }
        return new ArrayList<>(10);
    }

    /**
     * 根据用户id获取停用、是否启用的信息
     */
    public boolean queryUserIsEnable(Long appointId) {
        // Only the first returned row is read. The user counts as enabled only when isforbidden is
        // false and "enable" equals the string "1". An empty lookup result returns false.
        List<Map<String, Object>> userInfo = SysUserServiceHelper.getSysUserInfo(Collections.singletonList(appointId), new String[] { ISFORBIDDEN, "enable" });
        if(CollectionUtils.isEmpty(userInfo)){
            return false;
        }
        Map<String, Object> userInfoMap = userInfo.get(0);
        String enable = (String)userInfoMap.get("enable");
        return !(Boolean)userInfoMap.get(ISFORBIDDEN) && "1".equals(enable);
    }

    /**
     * 根据用户id获取停用、是否启用的信息
     */
    public Map<Long,Boolean> batchQueryUserIsEnable(List<Long> userIds) {
        // The "id" field is requested in addition to the two flags, so that each returned row can
        // be keyed. Users absent from the lookup are absent from the map. Each caller chooses its
        // own default: checkInvalidUsers uses true, while startProcessAfterWaiting and
        // sendRemindMessage use false.
        List<Map<String, Object>> userInfo = SysUserServiceHelper.getSysUserInfo(userIds, new String[] {"id", ISFORBIDDEN, "enable" });
        Map<Long,Boolean> ret = new HashMap<>(16);
        if(CollectionUtils.isEmpty(userInfo)){
            return ret;
        }
        for (Map<String, Object> user : userInfo) {
            // Example: a row {id=5, isforbidden=false, enable="1"} gives 5→true, and {id=6,
            // isforbidden=true, enable="1"} gives 6→false. isforbidden is unboxed directly, so it
            // must be present in every row.
            ret.put((Long)user.get("id"), !(Boolean)user.get(ISFORBIDDEN) && "1".equals(user.get("enable")));
        }

        return ret;
    }

    /**
     * 获取流程角色实例对应的责任人
     * @param flowRuProcIds
     * @param roleDefId
     * @return Map
     */
    public Map<Long, List<Long>> batchQueryFlowRoleHandler(List<Long> flowRuProcIds, Long roleDefId, DynamicObject ruProc) {

        // Elapsed time is measured from here to the final log line, covering the definition
        // lookup, the resolver call and the filtering.
        long start=System.currentTimeMillis();

        FlowDefRoleEntityService flowDefRoleEntityService = new FlowDefRoleEntityService();
        DynamicObject flowDefRole = flowDefRoleEntityService.queryRoleDefByPk(roleDefId);
        // An unknown role definition gives an empty map before any resolver runs. Callers
        // therefore cannot tell a missing definition apart from a role that has no handlers.
        if (HRObjectUtils.isEmpty(flowDefRole)) {
            return new HashMap<>(16);
        }

        HandlerParamsBo handerParamsBo = new HandlerParamsBo();
        handerParamsBo.setFlowRuProcIds(flowRuProcIds);
        handerParamsBo.setFlowDefRole(flowDefRole);
        handerParamsBo.setReplace(Boolean.FALSE);
        // When a process record is supplied, it is cached as a one-element array. Resolvers that
        // honour getRuProcDyns then skip their own reload and work only from this record, even if
        // flowRuProcIds lists more ids.
        if(null != ruProc){
            DynamicObject[] ruProcDyns = new DynamicObject[1];
            ruProcDyns[0] = ruProc;
            handerParamsBo.setRuProcDyns(ruProcDyns);
        }

        if(null == this.roleTypeHandlerMap || this.roleTypeHandlerMap.isEmpty()){
            this.roleTypeHandlerMap = initroleTypeHandlerMap();
        }

        // User-defined role types are resolved from ruProc alone and returned without the
        // enabled-user filtering. The table is keyed by the role definition's roletype.id.
        if(null == this.roleTypeHandlerMap.get(flowDefRole.getLong("roletype.id"))){
            return WorkflowUtils.getUserIdByUserDefRoleType(flowDefRole.getLong("roletype.id"),ruProc);
        }

        LOG.info("【OPMC】-before batchQueryFlowRoleHandler,flowRuProcIds is[{}],roleDefId is[{}]",flowRuProcIds,roleDefId);
        // The replace flag was set to FALSE above, so resolvers read the role definition's own
        // appointment fields ("secondf7" or its entry rows).
        Map<Long, List<Long>> handlerMap = this.roleTypeHandlerMap.get(flowDefRole.getLong("roletype.id")).apply(handerParamsBo);
        Map<Long, List<Long>> resultMap = dealUserEffectiveAndRemoveDuplicate(handlerMap) ;
        if(!resultMap.isEmpty()){
            LOG.info("【OPMC】-after batchQueryFlowRoleHandler,handlerMap is[{}]",resultMap);
        } else {
            LOG.info("【OPMC】-after batchQueryFlowRoleHandler,can not found handler.flowRuProcIds is[{}],roleDefId is[{}]",
                    flowRuProcIds,roleDefId);
        }
        long end = System.currentTimeMillis();
        LOG.info("batchQueryFlowRoleHandler takes time : "+(end-start)+" ms");
        return resultMap;
    }

    /**
     * 流程角色类型获取责任人逻辑Map
     * @return Map
     */
    private  Map<Long, Function<HandlerParamsBo, Map<Long,List<Long>>>> initroleTypeHandlerMap() {
        // Registers one resolver per built-in role-type constant. Adding a role type means adding
        // a put here; otherwise that type falls to the user-defined path in both query methods.
        Map<Long, Function<HandlerParamsBo, Map<Long,List<Long>>>>  roleTypeHandlerMap  = new HashMap<>(16);
        roleTypeHandlerMap.put(RoleTypeConstants.EMP_SELF, this::getSelf);
        roleTypeHandlerMap.put(RoleTypeConstants.APPOINTOR, this::getAppointMulti);
        roleTypeHandlerMap.put(RoleTypeConstants.DIRECT_SUPERIOR, this::getSuperior);
        roleTypeHandlerMap.put(RoleTypeConstants.INDIRECT_SUPERIOR, this::getInDirectSuperior);
        roleTypeHandlerMap.put(RoleTypeConstants.ASSESSMENT_PLAN_CREATOR, this::getEvaSchemaCreator);
        roleTypeHandlerMap.put(RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR, this::getEvaActivityCreator);
        roleTypeHandlerMap.put(RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON, this::getResponsibleHandler);
        roleTypeHandlerMap.put(RoleTypeConstants.EMP_DEPHEADER, this::getInCharge);
        roleTypeHandlerMap.put(RoleTypeConstants.APPOINT_POSITION, this::getAppointPosMultiHandler);
        roleTypeHandlerMap.put(RoleTypeConstants.APPOINT_DEPHEADER, this::getAppointAdminOrgHandler);

        return roleTypeHandlerMap;
    }

    /**
     * 返回指定人中可用的用户
     * @return Map
     */
    private Map<Long,List<Long>> getAppointMulti(HandlerParamsBo handlerParamsBo) {

        List<Long> flowRuProcIds = handlerParamsBo.getFlowRuProcIds();

        DynamicObject flowDefRole = handlerParamsBo.getFlowDefRole();
        List<Long> userIds = null;
        // In replace mode, the definition node is looked up from the role definition's "defnode"
        // field, not from the HandlerParamsBo. The node's userentry/user rows are read first,
        // falling back to its single "appointemp" field.
        if(handlerParamsBo.isReplace()){
            FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
            DynamicObject defNode = flowDefNodeEntityService.getFlowDefNode(flowDefRole.getLong("defnode"));
            userIds = getSecondF7Ids(defNode, "userentry", "user", "appointemp");
            LOG.info("【OPMC】-getMultiAppoint,node replace handler is[{}]",userIds);
        } else {
            userIds = getSecondF7Ids(flowDefRole, "roleuser", "fbasedataid", "secondf7");
            LOG.info("【OPMC】-getMultiAppoint,role appoint handler is[{}]",userIds);
        }

        // All candidate ids are checked in one batch lookup. Boolean.TRUE.equals treats users
        // missing from the lookup the same as disabled users, so both are dropped and logged.
        Map<Long, Boolean> userIsEnableMap = batchQueryUserIsEnable(userIds);
        List<Long> userList =userIds.stream().filter(userId -> {
            boolean userIsEnable = true;
            if( !Boolean.TRUE.equals(userIsEnableMap.get(userId)) ){
                userIsEnable = false;
                LOG.info("【OPMC】-getMultiAppoint,user.isNotEnable [{}]",userId);
            }
            return userIsEnable;
        }).collect(Collectors.toList());

        Map<Long, List<Long>> ret = new HashMap<>(16);
        // Every process in the batch is mapped to the same list instance. Appointed users do not
        // depend on the process, so changing the list for one key changes it for all keys.
        flowRuProcIds.forEach(id -> ret.put(id, userList));
        return ret;
    }

    /**
     * @Description 返回部门负责人
     */
    private Map<Long,List<Long>> getInCharge(HandlerParamsBo handerParamsBo) {

        Map<Long,List<Long>> handlerMap = new HashMap<>(16);

        List<Long> ruProcIds = handerParamsBo.getFlowRuProcIds();

        // Keyed by the value of the process's actevalobj field. For workflow type "3" that value
        // is an interview-object id, which is why results are re-keyed back to it before lookup at
        // the end.
        Map<Long, Long> actevaObjProcMap = new HashMap<>(16);
        DynamicObject[] ruProcDyns = handerParamsBo.getRuProcDyns();
        // Resolvers reuse records already placed in the params by batchQueryFlowRoleHandler. They
        // only load by id when none were supplied.
        if(null == ruProcDyns || ruProcDyns.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            ruProcDyns = flowRuProcEntityService.queryProcByPkIds(ruProcIds);
        }
        for (DynamicObject ruProc : ruProcDyns) {
            actevaObjProcMap.put(ruProc.getLong("actevalobj"), ruProc.getLong("id"));
        }
        List<Long> actevalobjIdList = Arrays.stream(ruProcDyns).map(o -> o.getLong("actevalobj")).collect(Collectors.toList());
        Map<Long, List<Long>> actEvaObjAdminOrgMap = new HashMap<>(16);
        Map<Long, Long> interObjToActObjMap = new HashMap<>(16);
        IEPARoleTypeService iepaRoleTypeService = new EPARoleTypeServiceImpl();
        // The branch is chosen from the first record's workflowtype, so a batch is handled as a
        // single type. Type "3" records hold an interview-object id in actevalobj, and this id
        // must be translated to its evaluation object before organisations can be queried.
        if ("3".equals(ruProcDyns[0].getString("workflowtype"))) {
            DynamicObject[] interviewDyns = new EPAActevalobjServiceImpl().getInterviewobjArrayById(actevalobjIdList);
            actevalobjIdList = Arrays.stream(interviewDyns).map(o -> o.getLong("evalobj.id")).collect(Collectors.toList());
            // Maps evaluation-object id → interview-object id. When two interview objects share
            // one evaluation object, the later one wins, so only its process receives handlers.
            interObjToActObjMap = Arrays.stream(interviewDyns).collect(Collectors .
                        toMap(ko -> ko.getLong("evalobj.id"),vo -> vo.getLong("id"),(v1, v2) -> v2));
            Map<Long, List<Long>> actEvaObjAdminOrgTmpMap = iepaRoleTypeService.getOrgIdsByActevalobjIds(actevalobjIdList);
            // Example: a process whose actevalobj is interview object 11, pointing at evaluation
            // object 20. Organisations come back keyed by 20. The map re-keys them to 11, and
            // actevaObjProcMap then finds the process from 11.
            for (Map.Entry<Long, List<Long>> adminOrgEntry : actEvaObjAdminOrgTmpMap.entrySet()) {
                actEvaObjAdminOrgMap.put(interObjToActObjMap.get(adminOrgEntry.getKey()), adminOrgEntry.getValue());
            }
        } else {
            actEvaObjAdminOrgMap = iepaRoleTypeService.getOrgIdsByActevalobjIds(actevalobjIdList);
        }

        IHRPIWorkRoleService ihrpiWorkRoleService = new HRPIWorkRoleServiceImpl();

        for (Map.Entry<Long,List<Long>> entry : actEvaObjAdminOrgMap.entrySet()) {
            LOG.info("actevaobj key is [{}],adminorg is [{}]",entry.getKey(),entry.getValue());

            // Loads the main person in charge for every organisation linked to this evaluation
            // object. Each returned row carries that person's "employee.id".
            List<Map<String,Object>> handlerList = ihrpiWorkRoleService.getMainChargeInfoByOrg(entry.getValue());

            List<Long> employeeList = new ArrayList<>(10);
            for (Map<String,Object> personMap : handlerList) {
                employeeList.add((Long) personMap.get("employee.id"));
            }
            // Employees with no entry in the user map add a null user id. Null ids are dropped
            // later by dealUserEffectiveAndRemoveDuplicate, not here.
            Map<Long, Long> userMap = getUserIdsByEmployeeIds(employeeList);
            List<Long> userList = new ArrayList<>(10);
            for (Long employeeId : employeeList) {
                userList.add(userMap.get(employeeId));
            }
            handlerMap.put(actevaObjProcMap.get(entry.getKey()),userList);
            LOG.info("actevaobj key is [{}],got handler is [{}]",entry.getKey(), userList.toString());
        }

        return handlerMap;
    }

    /**
     * @Description 返回评估对象主岗负责人的直接上级
     * @return
     */
    private Map<Long,List<Long>> getSuperior(HandlerParamsBo handerParamsBo) {

        // 获取流程实例
        DynamicObject[] flowRuProcs = handerParamsBo.getRuProcDyns();
        if(null == flowRuProcs || flowRuProcs.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            flowRuProcs = flowRuProcEntityService.queryProcByPkIds(handerParamsBo.getFlowRuProcIds());
        }

        // Duplicate evaluation objects are removed, so processes that share one are looked up only
        // once.
        List<Long> actEvaobjIdList = Arrays.stream(flowRuProcs).map(pro -> pro.getLong("actevalobj")).distinct().collect(Collectors.toList());

        String workflowType = flowRuProcs[0].getString("workflowtype");
        Map<Long,Long> inteObjActevaObjMap = new HashMap<>(16);
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        // For type "3", the interview-object ids are replaced by their evaluation-object ids.
        // inteObjActevaObjMap keeps interview id → evaluation id, so each process can be traced
        // forward later.
        if ("3".equals(workflowType)) {
            DynamicObject[] interviewDyns = iepaActevalobjService.getInterviewobjArrayById(actEvaobjIdList);
            actEvaobjIdList = Arrays.stream(interviewDyns).map(o -> o.getLong("evalobj.id")).collect(Collectors.toList());
            for (DynamicObject interObj : interviewDyns) {
                inteObjActevaObjMap.put(interObj.getLong("id"),interObj.getLong("evalobj.id"));
            }
        }

        // This maps process id → actevalobj value. If a process id appears
        // twice, the first record is kept.
        Map<Long, Long> procActevaObjMap = Arrays.stream(flowRuProcs).collect(Collectors.toMap( x-> x.getLong("id"),y -> y.getLong("actevalobj"),(e1,e2) -> e1));

        // 获取评估对象对应人员任职经历信息
        Map<Long, Map<String, Object>> perfFileInfoMap = iepaActevalobjService.getActevaobjPerfFileInfo(actEvaobjIdList);
        List<Long> empPosOrgRelIdList = new ArrayList<>(10);
        Map<Long,Long> actevaobjDepempMap = new HashMap<>(16);

        for (Map.Entry<Long,Map<String, Object>> entry : perfFileInfoMap.entrySet()) {
            Long empPosOrgRelId = (Long)entry.getValue().get("empPosOrgRelId");
            empPosOrgRelIdList.add(empPosOrgRelId);
            actevaobjDepempMap.put(entry.getKey(),empPosOrgRelId);
        }

        // One batched lookup returns empPosOrgRelId → superior user ids for every process at once.
        Map<Long,List<Long>> getSuperiorIdUserMap = getSuperiorIdsByEmpPosOrgRelIds(empPosOrgRelIdList);

        Map<Long, List<Long>> ret = new HashMap<>(16);

        for (Map.Entry<Long,Long> procActevaObjEntry : procActevaObjMap.entrySet()) {
            // Chain for type "3": process → interview id → evaluation id → empPosOrgRelId →
            // superior users. For other types the interview step is skipped. If any link is
            // missing, that process gets a null value instead of being left out.
            if ("3".equals(workflowType)) {
                ret.put(procActevaObjEntry.getKey(),getSuperiorIdUserMap.get(actevaobjDepempMap.get(inteObjActevaObjMap.get(procActevaObjEntry.getValue()))));
            }
            else {
                ret.put(procActevaObjEntry.getKey(),getSuperiorIdUserMap.get(actevaobjDepempMap.get(procActevaObjEntry.getValue())));
            }
        }

        return ret;

    }

    /**
     * @Description 返回评估对象主岗负责人的间接上级
     * @return Map<Long, List<Long>>
     */
    private Map<Long,List<Long>> getInDirectSuperior(HandlerParamsBo handerParamsBo) {

        List<Long> flowRuProcIds = handerParamsBo.getFlowRuProcIds();

        DynamicObject[] flowRuProcs = handerParamsBo.getRuProcDyns();

        if(null == flowRuProcs || flowRuProcs.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            flowRuProcs = flowRuProcEntityService.queryProcByPkIds(flowRuProcIds);
        }
        // Duplicate evaluation objects are removed here as well. The first record decides the
        // workflow type for the whole batch.
        List<Long> actEvaobjIdList = Arrays.stream(flowRuProcs).map(pro -> pro.getLong("actevalobj")).distinct().collect(Collectors.toList());

        String workflowType = flowRuProcs[0].getString("workflowtype");
        Map<Long,Long> actevaObjInteObjMap = new HashMap<>(16);
        if ("3".equals(workflowType)) {
            DynamicObject[] interviewDyns = new EPAActevalobjServiceImpl().getInterviewobjArrayById(actEvaobjIdList);
            actEvaobjIdList = Arrays.stream(interviewDyns).map(o -> o.getLong("evalobj.id")).collect(Collectors.toList());
            for (DynamicObject interObj : interviewDyns) {
                // This map runs the opposite way from getSuperior: evaluation-object id →
                // interview-object id. It is read after perf-file lookup, whose keys are
                // evaluation ids.
                actevaObjInteObjMap.put(interObj.getLong("evalobj.id"),interObj.getLong("id"));
            }
        }
        // Keyed by actevalobj value (the interview id for type "3"). If several processes share
        // one, the first process is kept.
        Map<Long, Long> actEvaObjProcMap = Arrays.stream(flowRuProcs).collect(Collectors.toMap(y -> y.getLong("actevalobj"),x -> x.getLong("id"), (e1, e2) -> e1));
        Map<Long, Map<String, Object>> perfFileInfoMap = new EPAActevalobjServiceImpl().getActevaobjPerfFileInfo(actEvaobjIdList);
        List<Long> empPosOrgRelIdList = new ArrayList<>(10);
        Map<Long,Long> actevaobjDepempMap = new HashMap<>(16);
        for (Map.Entry<Long,Map<String, Object>> entry : perfFileInfoMap.entrySet()) {

            // Evaluation objects with no assignment record, or with one that is blank when
            // printed, are skipped. They get no entry and so no handlers.
            if(null == entry.getValue() || null == entry.getValue().get("empPosOrgRelId") || HRStringUtils.isEmpty(entry.getValue().get("empPosOrgRelId").toString())){
                continue;
            }
            Long empPosOrgRelId = (Long)entry.getValue().get("empPosOrgRelId");
            empPosOrgRelIdList.add(empPosOrgRelId);
            actevaobjDepempMap.put(entry.getKey(),empPosOrgRelId);
        }

        // 获取主岗间接上级信息
        Map<Long,Long> depempProcMap = new HashMap<>(16);
        // Builds empPosOrgRelId → process id. Example for type "3": evaluation object 20 has
        // record 300 and interview id 11, and 11 belongs to process 7, so 300→7.
        actevaobjDepempMap.forEach((k,v) -> {
            if ("3".equals(workflowType)) {
                depempProcMap.put(v, actEvaObjProcMap.get(actevaObjInteObjMap.get(k)));
            } else {
                depempProcMap.put(v,actEvaObjProcMap.get(k));
            }
        });

        IHRPIWorkRoleService ihrpiWorkRoleService = new HRPIWorkRoleServiceImpl();
        // Returns, per assignment record, the indirect superiors as maps that carry "employee.id".
        Map<Long,List<Map<String,Object>>> depempMap = ihrpiWorkRoleService.getInDirectSuperior(empPosOrgRelIdList);
        LOG.info("【OPMC】-getInDirectSuperior,depempMap is[{}]",depempMap);

        Map<Long,List<Long>> indPersonIdsMap = new HashMap<>(16);
        // 根据间接上级信息获取person
        for (Map.Entry<Long,List<Map<String,Object>>> indPersonIdsEntry : depempMap.entrySet()) {
            List<Map<String,Object>> personIdList = indPersonIdsEntry.getValue();
            List<Long> pIds = new ArrayList<>(10);
            for (Map<String,Object> pmap : personIdList) {
                // The value is printed and then parsed, so the employee id is read whatever
                // numeric type the map holds.
                pIds.add(Long.parseLong(String.valueOf(pmap.get("employee.id"))));
            }
            // The employee ids are turned into user ids. Going through a HashSet removes superiors
            // who share a user, and the user order is not kept.
            Map<Long, Long> superiorUserMap = getUserIdsByEmployeeIds(pIds);

            Set<Long> userIds = new HashSet<>(16);
            for (Map.Entry<Long,Long> userMap : superiorUserMap.entrySet()) {
                userIds.add(userMap.getValue());
            }
            indPersonIdsMap.put(indPersonIdsEntry.getKey(),new ArrayList<>(userIds));
        }

        Map<Long,List<Long>> ret = new HashMap<>(16);
        for (Map.Entry<Long,List<Long>> personUserEntry : indPersonIdsMap.entrySet()) {
            // Assignment records that cannot be traced back to a process are left out of the
            // result.
            if(depempProcMap.containsKey(personUserEntry.getKey())){
                ret.put(depempProcMap.get(personUserEntry.getKey()),personUserEntry.getValue());
            }
        }
        LOG.info("【OPMC】-getInDirectSuperior,ret is[{}]",ret);

        return ret;

    }

    /**
     * 根据任职经历ID查询主岗员工直接上级员工ID
     * @param empPosOrgRelIdList 员工任职经历ID数组
     * @return Map<Long,List<Long>>
     */
    public Map<Long,List<Long>> getSuperiorIdsByEmpPosOrgRelIds(List<Long> empPosOrgRelIdList) {

        LOG.info("【OPMC】-getSuperiorIdsByPersonIds,empPosOrgRelIdList is[{}]",empPosOrgRelIdList);

        Map<Long,List<Long>> retMap = new HashMap<>(16);
        // Direct superiors are queried for all assignment records in one call. A null result
        // leaves the returned map empty.
        Map<Long, List<Map<String, Object>>> directSuperior = OPMCHRPIEmpSupRelServiceImpl.getInstance().queryDirectSuperiorByEmpPosOrgRelId(empPosOrgRelIdList, null);
        if (directSuperior != null) {
            // 任职经历ID->直接上级员工ID
            Map<Long,List<Long>> empPosOrgRelIdSuperiorMap = new HashMap<>(16);
            List<Long> superiorIds = new ArrayList<>(10);
            for (Long empPosOrgRelId : empPosOrgRelIdList) {
                List<Map<String, Object>> superiorList = directSuperior.get(empPosOrgRelId);
                // Records with no superior rows get no key at all. Records whose superiors have no
                // user still get an empty list further down.
                if(HRObjectUtils.isEmpty(superiorList)){
                    continue;
                }
                List<Long> superiorListPer = new ArrayList<>(16);
                for (Map<String, Object> superiorInfo : superiorList) {
                    Long superiorId = (Long)superiorInfo.get("employee.id");
                    // Blank employee ids are skipped. The kept ids are gathered both per record
                    // and in one flat list, so users can be fetched in a single batch.
                    if ( !HRObjectUtils.isEmpty(superiorId)) {
                        superiorListPer.add(superiorId);
                        superiorIds.add(superiorId);
                    }
                }
                empPosOrgRelIdSuperiorMap.put(empPosOrgRelId,superiorListPer);
            }

            LOG.info("【OPMC】-queryUserIdsByEmployeeIds,superiorIds is[{}]",superiorIds);
            Map<Long, Long> superiorUserMap = getUserIdsByEmployeeIds(superiorIds);
            LOG.info("【OPMC】-queryUserIdsByEmployeeIds- queryUserIdsByEmployeeIds,superiorUserMap is[{}]",superiorUserMap);

            for (Map.Entry<Long,List<Long>> empPosOrgRelIdSuperiorEntry : empPosOrgRelIdSuperiorMap.entrySet()) {
                List<Long> superiorEmployeeIds = empPosOrgRelIdSuperiorEntry.getValue();
                List<Long> superiorUser = new ArrayList<>(10);
                for (Long employeeId : superiorEmployeeIds) {
                    // Superiors whose employee has no user id are dropped. Example: record 300
                    // with superiors [e1, e2], where only e1 has user u1, gives 300→[u1].
                    if(superiorUserMap.containsKey(employeeId)){
                        superiorUser.add(superiorUserMap.get(employeeId));
                    }
                }
                retMap.put(empPosOrgRelIdSuperiorEntry.getKey(), superiorUser);
            }

        }
        LOG.info("【OPMC】-getSuperiorIdsByPersonIds ,retMap is : {}",retMap);
        return retMap;
    }

    /**
     * @Description 返回本人
     * @return Map<Long,List<Long>>
     */
    private Map<Long,List<Long>> getSelf(HandlerParamsBo handerParamsBo) {

        // 获取流程实例
        DynamicObject[] flowRuProcs = handerParamsBo.getRuProcDyns();
        if(null == flowRuProcs || flowRuProcs.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            flowRuProcs = flowRuProcEntityService.queryProcByPkIds(handerParamsBo.getFlowRuProcIds());
        }

        // Duplicate employee ids are removed, so the user lookup gets each employee once. Enabled
        // status is not checked here; dealUserEffectiveAndRemoveDuplicate does that later.
        List<Long> employeeIds = Arrays.stream(flowRuProcs).map(pro -> pro.getLong( "employee.id")).distinct().collect(Collectors.toList());
        IOPMCEmployeeService employeeService = OPMCEmployeeServiceImpl.getInstance();
        Map<Long, Long> employeeIdUserIdMap = employeeService.queryUserIdsByEmployeeIds(employeeIds);

        // Maps employee → process, keeping the first process for a repeated employee. Example:
        // processes P1 and P2 both for employee E give only P1→[user of E], and P2 has no entry.
        Map<Long, Long> personProcMap = Arrays.stream(flowRuProcs).collect(Collectors.toMap(dy -> dy.getLong("employee.id"),dy -> dy.getLong("id"),(e1,e2) -> e1));

        Map<Long, List<Long>> ret = new HashMap<>(16);
        for (Map.Entry<Long,Long> personUserEntry : employeeIdUserIdMap.entrySet()) {
            // Each process gets a one-element immutable list holding its employee's own user id.
            ret.put(personProcMap.get(personUserEntry.getKey()), Collections.singletonList(personUserEntry.getValue()));
        }
        return ret;
    }

    /**
     * 根据员工ID查询用户ID
     * @param employeeIds 员工ID数组
     * @return Map<Long,Long>
     */
    private Map<Long,Long> getUserIdsByEmployeeIds(List<Long> employeeIds) {
        // Every resolver that goes from employee to user shares this single lookup. Callers treat
        // a missing key as meaning "no user for that employee".
        return  OPMCEmployeeServiceImpl.getInstance().queryEnableUserIdsByEmployeeIds(employeeIds);
    }

    /**
     * Splits the role-instance ids into groups of the configured batch size (default 500, replaced
     * by the CONCURRENT_QUERY_ROLECOUNT row's "num" when that is positive). Each group is resolved
     * in turn through executeQueryHandlerByRuleIds, and the results are merged by role id. An
     * empty id list gives an empty map.
     */
    public Map<Long, List<DynamicObject>> queryHandlerByRuleIds(List<Long> roleIds) {
        long start  = System.currentTimeMillis();
        Map<Long, List<DynamicObject>> retMap = new ConcurrentHashMap<>(16);

        List<List<Long>> roleIdGroupList = new ArrayList<>(10);

        int roleSize = roleIds.size();
        List<Long> roleTmpList = new ArrayList<>(10);
        BatchDataConfigApplicationService batchDataConfigApplicationService = new BatchDataConfigApplicationService();
        //获取配置的每轮批量查询数
        DynamicObject batchDataConfigDy  = batchDataConfigApplicationService.getBatchDataConfigByKey("CONCURRENT_QUERY_ROLECOUNT");
        int batchSize = 500;
        if(null != batchDataConfigDy && batchDataConfigDy.getInt("num")>0){
            batchSize = batchDataConfigDy.getInt("num");
        }
        // A group is closed as soon as it reaches the batch size, and the else-branch closes the
        // last, partial group. Example: 1201 ids with size 500 give groups of 500, 500 and 201,
        // while exactly 1000 ids give two groups and nothing is left over.
        for(int i=0;i<roleSize;i++){
            roleTmpList.add(roleIds.get(i));
            if(roleTmpList.size() % batchSize == 0){
                roleIdGroupList.add(roleTmpList);
                roleTmpList = new ArrayList<>(10);
            } else if(i == roleSize-1 && roleTmpList.size()>0){
                roleIdGroupList.add(roleTmpList);
            }
        }

        int count = roleIdGroupList.size();
        for(int j=0;j<count;j++){
            List<Long> roleList = roleIdGroupList.get(j);
            Map<Long, List<DynamicObject>> handlerMap = executeQueryHandlerByRuleIds(roleList);
            for (Map.Entry<Long,List<DynamicObject>> entry : handlerMap.entrySet()) {
                retMap.put(entry.getKey(),entry.getValue());
            }
        }
        long end  = System.currentTimeMillis();
        LOG.info("【OPMC】-FlowHandlerDomainService.queryHandlerByRuleIds({}) takes time :{}",roleIds, (end-start)+"ms");
        return retMap;
    }

        /**
         * 根据流程角色实例查询对应责任人信息
         * @param roleIds
         * @return Map
         */
        public Map<Long, List<DynamicObject>> executeQueryHandlerByRuleIds(List<Long> roleIds) {

            long start  = System.currentTimeMillis();

            FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();

            // Fields needed to route each role instance: issethandler and iscrossrole choose the
            // path, flowruproc_id links to the process, and flowdefrole_id is used for cross-role
            // settings.
            String properties = "id, issethandler, iscrossrole, flowrunode.handlertype, "
                    + "flowrunode.appointemp, flowruproc_id, flowdefrole_id,flowdefrole,flowrunode.id,"
                    + "flowruproc.actevaobj,flowrunode.flownodedef.id";
            DynamicObject[] roles = flowRuRoleEntityService.query(properties, new QFilter("id", "in", roleIds).toArray());
            // Roles that already have any task are treated as having confirmed handlers, even when
            // issethandler is false. Their handlers are then read from tasks rather than
            // recomputed.
            Set<Long> hasTaskRuroleIdSet = getHasTaskRuroleIds(roleIds);

            List<Long> flowRuProcIds =
                    Arrays.stream(roles).filter(e -> !e.getBoolean("issethandler")).map(e -> e.getLong("flowruproc_id")).collect(Collectors.toList());
            //根据流程角色是否实时计算责任人分组
            List<DynamicObject> autoQueryHandlerRoles =
                    Arrays.stream(roles).filter(e -> !e.getBoolean("issethandler") && !hasTaskRuroleIdSet.contains(e.getLong("id"))).collect(Collectors.toList());
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            DynamicObject[] flowRuProcs = flowRuProcEntityService.query("id, procstatus, settingmode,employee,actevalobj,flowv,defproc,workflowtype",
                    new QFilter("id", "in", flowRuProcIds).toArray());
            FlowBatchHandlerDomainService flowBatchHandlerDomainService = new FlowBatchHandlerDomainService();
            // The live calculation happens in FlowBatchHandlerDomainService. Its result is the
            // base map that the next two steps overwrite by role id.
            Map<Long, List<DynamicObject>> retMap =
                    flowBatchHandlerDomainService.getUnConfirmHandler(autoQueryHandlerRoles.toArray(new DynamicObject[0]), flowRuProcs);

            // Roles with the set flag or with tasks take their handlers from their tasks. Their
            // processes are loaded with a smaller field list, because getConfirmHandler does not
            // need the type fields.
            List<Long> setHadlerflowRuProcIds = Arrays.stream(roles).filter(e -> e.getBoolean("issethandler") || hasTaskRuroleIdSet.contains(e.getLong("id")))
                    .map(e -> e.getLong("flowruproc_id")).collect(Collectors.toList());
            List<DynamicObject> hasSetHandlerRoles =
                    Arrays.stream(roles).filter(e -> e.getBoolean("issethandler") || hasTaskRuroleIdSet.contains(e.getLong("id"))).collect(Collectors.toList());
            DynamicObject[] hasSetHandlerRuProcs = flowRuProcEntityService.query(
                    "id, procstatus, settingmode,employee,actevalobj", new QFilter("id", "in", setHadlerflowRuProcIds).toArray());
            retMap.putAll(getConfirmHandler(hasSetHandlerRoles.toArray(new DynamicObject[0]), hasSetHandlerRuProcs));
            // Only processes loaded for roles without the set flag are checked here, so a cross
            // role whose handler was already set is not overwritten by its cross-role
            // configuration.
            Set<Long> noActiveProcIds =
                    Arrays.stream(flowRuProcs).filter(e -> FlowRuProcStatusEnum.NOTACTIVE.getCode().equals(e.getString("procstatus"))).map(e -> e.getLong("id"))
                            .collect(Collectors.toSet());
            List<DynamicObject> crossNoActRoles = Arrays.stream(roles)
                    .filter(e -> e.getBoolean("iscrossrole") && noActiveProcIds.contains(e.getLong("flowruproc_id"))).collect(Collectors.toList());
            // Cross roles in not-yet-active processes take their handlers from the cross-role
            // settings, and these replace anything computed above for the same role id.
            retMap.putAll(getCrocssUnActiveRolesHandlers(crossNoActRoles));
            long end = System.currentTimeMillis();
            LOG.info("【OPMC】-FlowHandlerDomainService.queryHandlerByRuleIds({}) takes time :{}",roleIds, (end-start)+"ms");

            if(null != retMap){
                for (Map.Entry<Long,List<DynamicObject>> entry : retMap.entrySet()) {
                    // Each role's handler list is cut to its first 100 entries before returning,
                    // so very large appointments are truncated. The raw List type lets the subList
                    // view be stored back under the same key.
                    if(null != entry.getValue() && entry.getValue().size() > 100){
                        List handlerList = entry.getValue();
                        handlerList = handlerList.subList(0, 100);
                        retMap.put(entry.getKey(), handlerList);
                    }
                }
            }
            return retMap;
        }

        /**
         * Collects the ids of role instances that have at least one task returned by
         * queryTasksByRunRoleIds, whatever the task status. executeQueryHandlerByRuleIds uses this
         * set to send those roles to the task-based handler path.
         */
        protected Set<Long> getHasTaskRuroleIds(List<Long> roleIds) {
            Set<Long> hasTaskRuroleIdSet = new HashSet<>(16);
            FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
            DynamicObject[] taskDynsTmp = flowRuTaskEntityService.queryTasksByRunRoleIds(roleIds);
            for (DynamicObject taskDyn : taskDynsTmp) {
                hasTaskRuroleIdSet.add(taskDyn.getLong("flowrurole.id"));
            }
            return hasTaskRuroleIdSet;
        }

        /**
     * 获取非启用的角色实例的交叉角色的责任人
     * @param crossNoActRoles 交叉角色
     * @return Map
     */
    protected Map<Long, List<DynamicObject>> getCrocssUnActiveRolesHandlers(List<DynamicObject> crossNoActRoles) {

        if (CollectionUtils.isEmpty(crossNoActRoles)) {
            return new HashMap<>(0);
        }
        // Cross-role settings are stored per role definition, so the role instances are reduced to
        // their definition ids for one batched settings query.
        List<Long> defRoleIds = crossNoActRoles.stream().map(e -> e.getLong("flowdefrole_id")).collect(Collectors.toList());
        CrossRoleSetEntityService crossRoleSetEntityService = new CrossRoleSetEntityService();
        DynamicObject[] roleConfig = crossRoleSetEntityService.queryByDefRoleIds(defRoleIds);
        Map<Long, DynamicObjectCollection> defMap = Arrays.stream(roleConfig).collect(
                Collectors.groupingBy(k -> k.getLong("defroleid_id"), Collectors.mapping(e -> e.getDynamicObjectCollection("entryentity"),
                        Collectors.reducing(new DynamicObjectCollection(), (k1, k2) -> {
                            DynamicObjectCollection merged = new DynamicObjectCollection();
                            merged.addAll(k1);
                            merged.addAll(k2);
                            return merged;
                        }))));
        // Turns each definition's setting rows into the list of "handlerid" objects (user
        // records). Duplicate keys cannot occur after grouping, so the merge function is never
        // actually used.
        Map<Long, List<DynamicObject>> defHandlerMap = defMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, v -> v.getValue().stream().map(e -> e.getDynamicObject("handlerid")).collect(Collectors.toList()),
                        (v1, v2) -> v2));

        // The result is keyed by role-instance id. Roles whose definition has no configured
        // handler are left out, so they keep whatever handler the earlier steps found.
        return crossNoActRoles.stream().filter(e -> !CollectionUtils.isEmpty(defHandlerMap.get(e.getLong("flowdefrole_id")))).collect(
                Collectors.toMap(k -> k.getLong("id"), v -> defHandlerMap.get(v.getLong("flowdefrole_id")), (v1, v2) -> v2));
    }

    /**
     * 获取已指定责任人的角色实例下的责任人信息
     * @param roles 流程角色实例
     * @param flowRuProcs 流程实例
     * @return Map
     */
    protected Map<Long, List<DynamicObject>> getConfirmHandler(DynamicObject[] roles, DynamicObject[] flowRuProcs) {

        // An empty role array skips the task query. The flowRuProcs argument is not read by this
        // method.
        if(0 == roles.length){
            return new HashMap<>(0);
        }
        List<Long> aRoleIds = Arrays.stream(roles).map(e -> e.getLong("id")).collect(Collectors.toList());

        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();

        DynamicObject[] tasks = flowRuTaskEntityService.query(
                "id, flowrurole_id, handler.id, handler.name, handler.number,taskstatus,iscotask", new QFilter("flowrurole", "in", aRoleIds).toArray());

        // The live handlers are those from tasks that are neither expired nor processed and are
        // not co-tasks. They are grouped as role id → handler user objects, in task order.
        Map<Long, List<DynamicObject>> resultMap =
                Arrays.stream(tasks)
                        .filter(e -> !e.getString("taskstatus").equals(FlowRuTaskStatusEnum.EXPIRED.getCode()) && !e.getString("taskstatus").equals(FlowRuTaskStatusEnum.PROCESSED.getCode()) && !e.getBoolean("iscotask")).collect(Collectors.groupingBy(k -> k.getLong("flowrurole_id"), Collectors.mapping(v -> v.getDynamicObject("handler"), Collectors.toList())));

        // Processed tasks (co-tasks excluded) are appended after the live ones, so finished
        // handlers still show. Example: role R with tasks A waiting, B processed, C expired gives
        // [A.handler, B.handler]. A role with only processed tasks gets just those handlers.
        Map<Long, List<DynamicObject>> completedHandlerMap = Arrays.stream(tasks)
                .filter(e -> e.getString("taskstatus").equals(FlowRuTaskStatusEnum.PROCESSED.getCode()) && !e.getBoolean("iscotask")).collect(
                        Collectors.groupingBy(k -> k.getLong("flowrurole_id"), Collectors.mapping(v -> v.getDynamicObject("handler"), Collectors.toList())));
        for (Map.Entry<Long, List<DynamicObject>> entry : completedHandlerMap.entrySet()) {
            List<DynamicObject> userList = resultMap.get(entry.getKey());
            if (CollectionUtils.isEmpty(userList) || CollectionUtils.isEmpty(entry.getValue())) {
                if (!CollectionUtils.isEmpty(entry.getValue())) {
                    resultMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                userList.addAll(entry.getValue());
                resultMap.put(entry.getKey(), userList);
            }
        }

        return resultMap;

    }

    /**
     * 发起流程前的任务指定责任人操作
     * @return 指定结果列表
     */
    public List<AssignHandlerVO> assignHandlerBeforeStartProcess(List<Long> roleIds, List<Long> handlerIds) {
        // With no roles or no handlers, nothing is written and an empty result is returned.
        if(CollectionUtils.isEmpty(roleIds) || CollectionUtils.isEmpty(handlerIds)){
            return new ArrayList<>(0);
        }
        DynamicObject[] roles = queryRolesByIds(roleIds);
        // The list is sized for one task per role × handler pair. Every role receives every
        // handler.
        List<DynamicObject> tasks = new ArrayList<>(roles.length * handlerIds.size());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for (DynamicObject role : roles) {
            tasks.addAll(flowRuTaskEntityService.generateTaskByRuRole(role, handlerIds,false));
        }
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        // issethandler is only changed on the loaded objects here. It is saved together with the
        // tasks inside the transaction below.
        flowRuRoleEntityService.setRoleIsSetHander(roles);
        // Before the process starts, every generated task is forced to NOT_ACTIVE, whatever
        // generateTaskByRuRole set, so none becomes actionable early.
        for (DynamicObject task : tasks) {
            task.set("taskstatus", FlowRuTaskStatusEnum.NOT_ACTIVE.getCode());
        }

        TXHandle required = TX.required();
        try {
            //先删除指定责任人的任务，然后保存任务
            flowRuTaskEntityService.deleteByFilter(new QFilter("flowrurole_id", "in", roleIds).toArray());
            flowRuTaskEntityService.save(tasks.toArray(new DynamicObject[0]));
            flowRuRoleEntityService.update(roles);
            // Roles, nodes and processes that were pending only because of the replaced tasks are
            // re-activated within the same transaction.
            activeRolesIfPending(tasks);
            List<Long> procIdList =
                    Arrays.stream(roles).map(e1 -> e1.getLong("flowruproc.id")).distinct().collect(Collectors.toList());
            // The stored process-information summaries are rebuilt for every affected process, so
            // the displayed handler chain matches the new tasks.
            new ProcessInfoDomainService().createProcessInfo(procIdList);
        } catch (Exception e) {
            LOG.error("assignHandlerAfterStartProcess 1 fail:", e);
            // The transaction is marked for rollback before the wrapped KDException is thrown. The
            // finally block closes the handle in every case, so the rollback takes effect.
            required.markRollback();
            throw new KDException(e, new ErrorCode(this.getClass()
                    .getName(), e.getMessage()),
                    new Object[0]);
        } finally {
            required.close();
        }
        // One success entry per created task. Task ids are read after the save above.
        return tasks.stream().map(e1 -> {
            AssignHandlerVO vo = new AssignHandlerVO();
            vo.setRoleId(e1.getLong("flowrurole.id"));
            vo.setHandlerId(e1.getLong("handler_id"));
            vo.setTaskId(e1.getLong("id"));
            vo.setSuccess(true);
            return vo;
        }).collect(Collectors.toList());
    }

    /**
     * 指定责任人后操作
     * @return 指定结果列表
     */
    public List<AssignHandlerVO> assignHandlerAfterStartProcess(List<Long> roleIds, List<Long> handlerIds) {

        if (CollectionUtils.isEmpty(roleIds) || CollectionUtils.isEmpty(handlerIds)) {
            return new ArrayList<>(0);
        }
        DynamicObject[] roles = queryRolesByIds(roleIds);
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        String properties = "id, taskstatus, updatestatustime, modifier, modifytime, flowrurole, flowrunode, flowruproc, handler";

        // All current tasks of the roles are loaded, whatever their status. Grouping by role lets
        // getHandTasks and buildRes see each role's existing handlers.
        DynamicObject[] tasks = flowRuTaskEntityService.query(properties, new QFilter("flowrurole_id", "in", roleIds).toArray());
        Map<Long, List<DynamicObject>> roleIdTaskMap =
                Arrays.stream(tasks).collect(Collectors.groupingBy(k -> k.getLong("flowrurole_id"), Collectors.toList()));
        HashSet<String> canTaskStatus = getCanTaskStatus();
        // Modifiable tasks whose handler is still requested become WAITING, and the other
        // modifiable tasks become EXPIRED. Requested handlers with no task of any status get new
        // tasks.
        List<DynamicObject> handlerTask = getHandTasks(handlerIds, roles, roleIdTaskMap, canTaskStatus);

        Set<Long> handRoleIds =
                handlerTask.stream().map(e1 -> e1.getLong("flowrurole_id")).collect(Collectors.toSet());
        // Only roles that actually received or changed a task are marked as set and updated. Roles
        // whose tasks were all locked are left untouched.
        DynamicObject[] handRoles = Arrays.stream(roles).filter(e1 -> handRoleIds.contains(e1.getLong("id"))).toArray(DynamicObject[]::new);
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        flowRuRoleEntityService.setRoleIsSetHander(handRoles);

        TXHandle required = TX.required();
        try {
            // Existing tasks (non-zero id) and newly generated ones (id 0) are saved in separate
            // calls, both within the same transaction.
            DynamicObject[] updateTask = handlerTask.stream().filter(e1 -> 0L != e1.getLong("id")).toArray(DynamicObject[]::new);
            flowRuTaskEntityService.save(updateTask);
            DynamicObject[] addTask = handlerTask.stream().filter(e1 -> 0L == e1.getLong("id")).toArray(DynamicObject[]::new);
            flowRuTaskEntityService.save(addTask);
            flowRuRoleEntityService.update(handRoles);
            activeRolesIfPending(handlerTask);
        } catch (Exception e) {
            LOG.error("assignHandlerAfterStartProcess 1 fail:", e);
            required.markRollback();
            throw new KDException(e, new ErrorCode(this.getClass()
                    .getName(), e.getMessage()),
                    new Object[0]);
        } finally {
            required.close();
        }
        // The result merges successes for the handled tasks with failures for locked tasks found
        // in the original per-role grouping.
        return buildRes(roles, roleIdTaskMap, canTaskStatus, handlerTask);
    }

    /**
     * 指定责任人任务可更新的状态
     * @return 可更新的状态
     */
    protected HashSet<String> getCanTaskStatus() {
        // Tasks in these four states may have their handler changed or be expired. Tasks in any
        // other state (processed, returned, expired, rejected, pending) are reported as not
        // modifiable.
        return new HashSet<>(Arrays
                .asList(FlowRuTaskStatusEnum.NOT_ACTIVE.getCode(), FlowRuTaskStatusEnum.WAITING.getCode(),
                        FlowRuTaskStatusEnum.PROCESSING.getCode(), FlowRuTaskStatusEnum.BE_WAITTING.getCode()));
    }

    /**
     * 根据ID获取流程实例角色
     * @param roleIds 角色ID
     * @return 流程实例角色
     */
    protected DynamicObject[] queryRolesByIds(List<Long> roleIds) {
        // Besides the role's state fields, flowdefrole.outflow and flowdefrole.minnum are loaded.
        // These are role-definition settings that downstream handling may read.
        String properties =
                "rolestatus," + "flowruproc," + "flowrunode," + "flowdefrole.id," + "assessyear," + "assessperiod," + "activity," + "perforg,"
                        + "updatestatustime," + "issethandler," + "crossroleset.id," + "turnoversort," + "setno," + "iscrossrole," + "modifier,"
                        + "modifytime,flowdefrole.outflow,flowdefrole.minnum";

        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        return flowRuRoleEntityService.query(properties, new QFilter("id", "in", roleIds).toArray());
    }

    /**
     * 指定责任人
     * @return 指定的任务
     */
    @Deprecated
    protected List<DynamicObject> getHandTasks(List<Long> handlerIds, DynamicObject[] roles, Map<Long, List<DynamicObject>> roleIdTaskMap, HashSet<String> canTaskStatus) {
        List<DynamicObject> retHandlerTask = new ArrayList<>(roles.length * handlerIds.size());
        Set<Long> handlerIdSet = new HashSet<>(handlerIds);
        // Works out, per run node, whether the definition node requires manual operation. The flag
        // decides whether new tasks start as BE_WAITTING.
        Map<Long, Boolean> manualopMap = getManualOpMapByRoles(Arrays.stream(roles).collect(Collectors.toList()));
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for (DynamicObject role : roles) {
            List<DynamicObject> aTasks = roleIdTaskMap.get(role.getLong("id"));
            // A role with no existing task gets a new task for every requested handler.
            if (CollectionUtils.isEmpty(aTasks)) {
                List<DynamicObject> tasks = flowRuTaskEntityService.generateTaskByRuRole(role, handlerIds, false);
                updateTaskStatus(tasks, manualopMap);
                retHandlerTask.addAll(tasks);
            } else {
                // Example: requested {U1, U2}, existing U1 PROCESSED and U3 WAITING. U3's task is
                // expired, U1's is skipped as locked and later reported, and only U2 gets a new
                // task, because U1 already holds one. An expired task holds no one, so a handler
                // whose task was expired earlier gets a new one.
                retHandlerTask.addAll(handlerExistTasks(aTasks, handlerIdSet, canTaskStatus));
                Set<Long> hasTaskHandlers = aTasks.stream().filter(e -> !FlowRuTaskStatusEnum.EXPIRED.getCode().equals(e.getString("taskstatus")))
                        .map(e -> e.getLong("handler_id")).collect(Collectors.toSet());
                List<Long> noTaskHanders = handlerIdSet.stream().filter(e -> !hasTaskHandlers.contains(e)).collect(Collectors.toList());
                List<DynamicObject> tasks = flowRuTaskEntityService.generateTaskByRuRole(role, noTaskHanders, false);
                updateTaskStatus(tasks, manualopMap);
                retHandlerTask.addAll(tasks);
            }
        }
        return retHandlerTask;
    }

    /**
     * Sets the initial status of each task: BE_WAITTING when its run node requires manual
     * operation, WAITING when its node is its process's current node, otherwise NOT_ACTIVE.
     * manualopMap must contain every task's flowrunode_id, because the looked-up Boolean is
     * unboxed directly.
     */
    protected void updateTaskStatus(List<DynamicObject> tasks, Map<Long, Boolean> manualopMap) {
        Map<Long, Long> procCurNodeMap = getProcCurNodeMap(tasks);
        for (DynamicObject task : tasks) {
            if (manualopMap.get(task.getLong("flowrunode_id"))) {
                task.set("taskstatus", FlowRuTaskStatusEnum.BE_WAITTING.getCode());
            } else if (procCurNodeMap.getOrDefault(task.getLong("flowruproc_id"), 0L) == task.getLong("flowrunode_id")) {
                task.set("taskstatus", FlowRuTaskStatusEnum.WAITING.getCode());
            } else {
                task.set("taskstatus", FlowRuTaskStatusEnum.NOT_ACTIVE.getCode());
            }
        }
    }

    /**
     * 组织返回结果
     * @param roles 角色
     * @param roleIdTaskMap 任务
     * @param canTaskStatus 可操作的任务状态
     * @param handlerTask 指定的任务
     * @return 返回结果
     */
    protected List<AssignHandlerVO> buildRes(DynamicObject[] roles, Map<Long, List<DynamicObject>> roleIdTaskMap, HashSet<String> canTaskStatus, List<DynamicObject> handlerTask) {

        // Every handled task is reported as a success first, whether it was added, kept or
        // expired.
        List<AssignHandlerVO> ret = new ArrayList<>(handlerTask.size());
        for (DynamicObject aTask : handlerTask) {
            AssignHandlerVO vo = new AssignHandlerVO();
            vo.setRoleId(aTask.getLong("flowrurole_id"));
            vo.setTaskId(aTask.getLong("id"));
            vo.setHandlerId(aTask.getLong("handler_id"));
            vo.setSuccess(true);
            ret.add(vo);
        }
        // Every existing task in a locked state, other than the handled ones, is then reported as
        // a failure, including tasks whose handler was not part of the request. The message is
        // built from the task's status and a localised person-type label.
        for (DynamicObject role : roles) {
            List<DynamicObject> aTasks = roleIdTaskMap.get(role.getLong("id"));
            if (!CollectionUtils.isEmpty(aTasks)) {
                for (DynamicObject aTask : aTasks) {
                    if (!canTaskStatus.contains(aTask.getString("taskstatus")) && !handlerTask.contains(aTask)) {
                        AssignHandlerVO vo = new AssignHandlerVO();
                        vo.setRoleId(aTask.getLong("flowrurole_id"));
                        vo.setTaskId(aTask.getLong("id"));
                        vo.setHandlerId(aTask.getLong("handler_id"));
                        vo.setSuccess(false);
                        vo.setErrorMessage(getReSultMessage(aTask,ResManager.loadKDString("制定人", "FlowHandlerDomainService_0", "opmc-pbs-business", new Object[0])));
                        ret.add(vo);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 指定责任人后_已经存在的任务
     * @param tasks 任务
     * @param handlerIdSet 处理人
     * @param canTaskStatus 可处理的任务状态
     * @return 可处理的任务
     */
    @Deprecated
    protected List<DynamicObject> handlerExistTasks(List<DynamicObject> tasks, Set<Long> handlerIdSet, HashSet<String> canTaskStatus) {
        // Locked tasks are skipped and left out of the return list, except the handler-0
        // placeholder of a role nobody could handle, which gives way (expires) to the assigned
        // handlers. Each eligible task has its status changed right away through
        // FlowRunSupDomainService, one call per task, before the caller's save.
        List<DynamicObject> retHandlerTask = new ArrayList<>(tasks.size());
        FlowRunSupDomainService flowRunSupDomainService = new FlowRunSupDomainService();
        for (DynamicObject task : tasks) {
            if (!canTaskStatus.contains(task.getString("taskstatus")) && 0L != task.getLong("handler_id")) {
                continue;
            }
            if (handlerIdSet.contains(task.getLong("handler_id"))) {
                flowRunSupDomainService.updateTaskStatus(new DynamicObject[]{ task }, FlowRuTaskStatusEnum.WAITING.getCode());
            } else {
                flowRunSupDomainService.updateTaskStatus(new DynamicObject[]{ task }, FlowRuTaskStatusEnum.EXPIRED.getCode());
            }
            retHandlerTask.add(task);
        }
        return retHandlerTask;
    }

    /**
     * 获取不可以更新的原因
     * @param task 任务
     * @param personType 人员类型
     * @return 原因
     */
    protected String getReSultMessage(DynamicObject task, String personType) {
        String taskStatus = task.getString("taskstatus");
        DynamicObject handler = task.getDynamicObject("handler");
        // Starts with the "processed" label, so any status not listed below still gets that text.
        String handlerStatus = ResManager.loadKDString("已处理", "FlowHandlerDomainService_1", "opmc-pbs-business", new Object[0]);
        if (FlowRuTaskStatusEnum.PROCESSED.getCode().equals(taskStatus)) {
            handlerStatus = ResManager.loadKDString("已处理", "FlowHandlerDomainService_1", "opmc-pbs-business", new Object[0]);
        } else if (FlowRuTaskStatusEnum.RETURNED.getCode().equals(taskStatus)) {
            handlerStatus = ResManager.loadKDString("已退回", "FlowHandlerDomainService_2", "opmc-pbs-business", new Object[0]);
        } else if (FlowRuTaskStatusEnum.EXPIRED.getCode().equals(taskStatus)) {
            handlerStatus = ResManager.loadKDString("已失效", "FlowHandlerDomainService_3", "opmc-pbs-business", new Object[0]);
        } else if (FlowRuTaskStatusEnum.REJECTED.getCode().equals(taskStatus)) {
            handlerStatus = ResManager.loadKDString("已拒绝", "FlowHandlerDomainService_4", "opmc-pbs-business", new Object[0]);
        } else if (FlowRuTaskStatusEnum.PENDING.getCode().equals(taskStatus)) {
            handlerStatus = ResManager.loadKDString("已挂起", "FlowHandlerDomainService_5", "opmc-pbs-business", new Object[0]);
        }
        // Fills the localised template with the handler's name and number, the status label and
        // the person type, so the task must have its "handler" reference loaded.
        return ResManager.loadKDString("{0}（{1}）：“{2}”数据不能修改{3}。", "FlowHandlerDomainService_6", "opmc-pbs-business", handler.getString("name"), handler.getString("number"), handlerStatus, personType);
    }

    /**
     * 取出会使角色不再有有效任务的失效任务，并从指定任务中移除
     * @param handlerTask 指定的任务
     * @return 失效的任务
     */
    protected List<DynamicObject> getRoleOnlyErrorTasks(List<DynamicObject> handlerTask) {
        List<DynamicObject> retTasks = new ArrayList<>(0);
        // Only roles with at least one task being expired in this batch can lose their last
        // effective task, so only those roles are checked.
        Set<Long> handRoleIds =
                handlerTask.stream().filter(e -> FlowRuTaskStatusEnum.EXPIRED.getCode().equals(e.getString("taskstatus"))).map(e -> e.getLong("flowrurole_id")).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(handRoleIds)) {
            return retTasks;
        }
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] effectTasks = flowRuTaskEntityService.queryEffectTasksByRoleIds(handRoleIds);
        // If none of these roles has any effective task, nothing is returned and handlerTask is
        // left as it was.
        if (0 == effectTasks.length) {
            return retTasks;
        }

        Set<Long> deleteTaskIds =
                handlerTask.stream().filter(e -> FlowRuTaskStatusEnum.EXPIRED.getCode().equals(e.getString("taskstatus"))).map(e -> e.getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> addTasks = handlerTask.stream().filter(e -> 0L == e.getLong("id")).collect(Collectors.toList());
        addTasks.addAll(Arrays.asList(effectTasks));

        // Counts, per role, the effective and newly added tasks that are not being expired.
        // Example: role R has effective T1 and T2, and both are being expired with no new task, so
        // R counts 0 and its tasks are moved out. With one new task for R, R counts 1 and is kept.
        Map<Long, Long> roleCounts = addTasks.stream().filter(e -> !deleteTaskIds.contains(e.getLong("id"))).collect(
                Collectors.groupingBy(k -> k.getLong("flowrurole_id"), Collectors.counting()));
        for (Long handRoleId : handRoleIds) {
            if (0L == roleCounts.getOrDefault(handRoleId, 0L)) {
                // The Long loop variable is unboxed against the primitive id, so values are
                // compared rather than references. The matching tasks are copied to the return
                // list and then removed from handlerTask.
                retTasks.addAll(handlerTask.stream().filter(e -> handRoleId == e.getLong("flowrurole_id")).collect(Collectors.toList()));
                handlerTask.removeIf(e -> handRoleId == e.getLong("flowrurole_id"));
            }
        }
        return retTasks;
    }

    /**
     * 挂起任务
     * @param tasks 任务
     * @return 挂起的任務
     */
    public List<DynamicObject> pendingInvalidUsers(List<DynamicObject> tasks) {
        // Only tasks whose handler is disabled are moved to PENDING, together with their roles,
        // nodes and processes. Those tasks are returned.
        List<DynamicObject> unableTask = checkInvalidUsers(tasks);
        pendingByTasks(unableTask);
        return unableTask;
    }

    /**
     * 不可以的责任人
     * @param tasks 需要校验的任务
     * @return 不可以的责任人
     */
    public List<DynamicObject> checkInvalidUsers(List<DynamicObject> tasks) {
        List<Long> userIds =
                tasks.stream().map(e -> e.getLong("handler_id")).filter(e -> 0L < e).collect(Collectors.toList());
        Map<Long, Boolean> enableMap = batchQueryUserIsEnable(userIds);
        Predicate<DynamicObject> unablePre =
                e -> !enableMap.getOrDefault(e.getLong("handler_id"), true);
        return tasks.stream().filter(unablePre).collect(Collectors.toList());
    }

    /**
     * 激活挂起的角色
     * @param tasks 任务
     */
    public void activeRolesIfPending(List<DynamicObject> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        List<Long> roleIds = tasks.stream().map(e -> e.getLong("flowrurole_id")).collect(Collectors.toList());
        // Only roles currently pending are candidates for re-activation.
        DynamicObject[] pendingRoles = flowRuRoleEntityService.queryPendingRoleByIds(roleIds);
        if (0 == pendingRoles.length) {
            return;
        }
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        Set<Long> pendingRolesIds = Arrays.stream(pendingRoles).map(e -> e.getLong("id")).collect(Collectors.toSet());
        QFilter filter = new QFilter("flowrurole", "in", pendingRolesIds);
        //挂起任务
        filter.and("taskstatus", "=", FlowRuTaskStatusEnum.PENDING.getCode());
        DynamicObject[] pendingTask = flowRuTaskEntityService.query("id,flowrurole_id", filter.toArray());
        Set<Long> handTaskIds =
                tasks.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        // Counts the pending tasks of each role, leaving out the tasks just handled. A role is
        // re-activated only when none of its other tasks is still pending.
        Map<Long, Long> roleCount = Arrays.stream(pendingTask)
                .filter(e -> !handTaskIds.contains(e.getLong("id")))
                .collect(Collectors.groupingBy(k -> k.getLong("flowrurole_id"), Collectors.counting()));
        List<DynamicObject> updateRoles = Arrays.stream(pendingRoles).filter(e -> 0L == roleCount.getOrDefault(e.getLong("id"), 0L)).collect(Collectors.toList());

        Map<Long, Set<Long>> procCurRoleMap = getProcCurRolesMap(updateRoles);
        // A re-activated role becomes RUNNING when its process lists it among the current roles,
        // and NOT_ACTIVE otherwise. Its node is then checked in the same way.
        Map<Boolean, List<DynamicObject>> roles = updateRoles.stream().collect(Collectors.groupingBy(e -> procCurRoleMap.getOrDefault(e.getLong("flowruproc_id"), Collections.emptySet()).contains(e.getLong("id"))));
        WorkflowUtils.updateRoleStatus(roles.getOrDefault(true, Collections.emptyList()), FlowRuRoleStatusEnum.RUNNING.getCode());
        WorkflowUtils.updateRoleStatus(roles.getOrDefault(false, Collections.emptyList()), FlowRuRoleStatusEnum.NOT_ACTIVE.getCode());
        flowRuRoleEntityService.update(updateRoles.toArray(new DynamicObject[0]));
        activeNodesIfPending(updateRoles);
    }

    /**
     * 激活挂起的节点
     * @param roles 角色
     */
    public void activeNodesIfPending(List<DynamicObject> roles) {
        if (CollectionUtils.isEmpty(roles)) {
            return;
        }
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        Set<Long> nodeIds = roles.stream().map(e -> e.getLong("flowrunode_id")).collect(Collectors.toSet());
        // Nodes are taken from the re-activated roles' flowrunode_id. Only nodes currently pending
        // continue.
        DynamicObject[] pendingNodes = flowRuNodeEntityService.queryPendingNodeByIds(nodeIds);
        if (0 == pendingNodes.length) {
            return;
        }
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        List<Long> pendingNodeIds = Arrays.stream(pendingNodes).map(e -> e.getLong("id")).collect(Collectors.toList());
        DynamicObject[] pendingRoles = flowRuRoleEntityService.queryPendingRoleByNodeIds(pendingNodeIds);
        Set<Long> handRoleIds =
                roles.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        // A pending node stays pending while it has any pending role other than the ones just
        // re-activated.
        Map<Long, Long> nodeCount = Arrays.stream(pendingRoles)
                .filter(e -> !handRoleIds.contains(e.getLong("id")))
                .collect(Collectors.groupingBy(k -> k.getLong("flowrunode_id"), Collectors.counting()));

        List<DynamicObject> updateNodes = Arrays.stream(pendingNodes)
                .filter(e -> 0L == nodeCount.getOrDefault(e.getLong("id"), 0L))
                .collect(Collectors.toList());
        // The current node of each process decides the new status: RUNNING for the current node,
        // NOT_ACTIVE for the rest. The re-activated nodes then go on to the process level.
        Map<Long, Long> procCurNodeMap = getProcCurNodeMap(updateNodes);
        //当前节点更新为执行中
        Map<Boolean, List<DynamicObject>> nodes =
                updateNodes.stream().collect(Collectors.groupingBy(e -> procCurNodeMap
                        .getOrDefault(e.getLong("flowruproc_id"), 0L) == e.getLong("id")));
        WorkflowUtils.updateNodeStatus(nodes.getOrDefault(true, Collections.emptyList()), FlowRuNodeStatusEnum.RUNNING.getCode());
        WorkflowUtils.updateNodeStatus(nodes.getOrDefault(false, Collections.emptyList()), FlowRuNodeStatusEnum.NOT_ACTIVE.getCode());
        flowRuNodeEntityService.update(updateNodes.toArray(new DynamicObject[0]));
        activeProcIfPending(updateNodes);
    }

    /**
     *  流程实例对象的当前节点
     *  @param dycs
     *  @return Map<Long, Long>
     */
    protected Map<Long, Long> getProcCurNodeMap(List<DynamicObject> dycs) {
        // Accepts tasks or nodes, since both carry flowruproc_id. An empty input returns an
        // immutable empty map.
        List<Long> procIds = dycs.stream().map(e -> e.getLong("flowruproc_id")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(procIds)) {
            return Collections.emptyMap();
        }
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        DynamicObject[] procs = flowRuProcEntityService.queryProcByPkIds(procIds);
        // If a process id repeats among the loaded records, the last record's current node is
        // used.
        return Arrays.stream(procs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getLong("currentnode_id"), (v1, v2) -> v2));
    }

    /**
     * 流程实例对象的当前角色
     * @param dycs
     * @return Map<Long, Set<Long>>
     */
    protected Map<Long, Set<Long>> getProcCurRolesMap(List<DynamicObject> dycs) {
        List<Long> procIds = dycs.stream().map(e -> e.getLong("flowruproc_id")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(procIds)) {
            return Collections.emptyMap();
        }
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        DynamicObject[] procs = flowRuProcEntityService.queryProcByPkIds(procIds);
        // The current roles of each process are the "ruroleid_id" values of its "entryentity"
        // rows, collected into a set for membership tests.
        return Arrays.stream(procs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getDynamicObjectCollection("entryentity").stream().map(e -> e.getLong("ruroleid_id")).collect(Collectors.toSet()), (v1, v2) -> v2));
    }

    /**
     * 挂起后激活
     * @param nodes 节点
     */
    public void activeProcIfPending(List<DynamicObject> nodes) {
        if (CollectionUtils.isEmpty(nodes)) {
            return;
        }
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        Set<Long> procIds = nodes.stream().map(e -> e.getLong("flowruproc_id")).collect(Collectors.toSet());
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        // Only processes currently pending are candidates.
        DynamicObject[] pendingProcs = flowRuProcEntityService.queryPendingProcByIds(procIds);
        if (0 == pendingProcs.length) {
            return;
        }
        Set<Long> pendingProcIds = Arrays.stream(pendingProcs).map(e -> e.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] pendingNodes = flowRuNodeEntityService.queryPendingNodeByProcIds(pendingProcIds);
        Set<Long> handNodeIds = nodes.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        // A process is resumed only when none of its pending nodes remains apart from those just
        // re-activated. Resumed processes always become RUNNING; there is no NOT_ACTIVE branch at
        // this level.
        Map<Long, Long> procCount = Arrays.stream(pendingNodes)
                .filter(e -> !handNodeIds.contains(e.getLong("id")))
                .collect(Collectors.groupingBy(k -> k.getLong("flowruproc_id"), Collectors.counting()));
        List<DynamicObject> updateProcs =
                Arrays.stream(pendingProcs).filter(e -> 0L == procCount.getOrDefault(e.getLong("id"), 0L)).collect(Collectors.toList());
        WorkflowUtils.updateProcStatus(updateProcs, FlowRuProcStatusEnum.RUNNING.getCode());
        flowRuProcEntityService.update(updateProcs.toArray(new DynamicObject[0]));
    }

    /**
     * 组织返回值
     * @param dtos 输入
     * @param errorTasks 错误的任务
     * @param errorRoleTasks 会使角色没有评估人的任务
     * @return 返回值
     */
    protected List<AssignHandlerVO> buildRes(List<AssignHandlerDTO> dtos, List<DynamicObject> errorTasks, List<DynamicObject> errorRoleTasks) {
        List<AssignHandlerVO> ret = new ArrayList<>(dtos.size());
        // Tasks refused because of their status are indexed by task id. A refusal here takes
        // precedence over the minimum-evaluator check below.
        Map<Long, DynamicObject> errorTaskMap =
                errorTasks.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
        Map<Long, DynamicObject> errorRoleTaskMap =
                errorRoleTasks.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
        List<Long> procIds =
                errorRoleTaskMap.values().stream().map(e -> e.getLong("flowruproc_id")).collect(Collectors.toList());
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        // Processes are loaded with their employee, because the message for the "keep at least one
        // evaluator" case names the evaluated person.
        DynamicObject[] procs = flowRuProcEntityService.queryPersonByPkIds(procIds);
        Map<Long, DynamicObject> procMap =
                Arrays.stream(procs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
        for (AssignHandlerDTO dto : dtos) {
            AssignHandlerVO vo = new AssignHandlerVO();
            ret.add(vo);
            vo.setHandlerId(dto.getHandlerId());
            vo.setTaskId(dto.getTaskId());
            vo.setRoleId(dto.getRoleId());
            // Each request gets one result in input order. It fails on a locked task first, then
            // on a role that would lose its last evaluator, and succeeds otherwise.
            if (null != errorTaskMap.get(dto.getTaskId())) {
                vo.setSuccess(false);
                vo.setErrorMessage(getReSultMessage(errorTaskMap.get(dto.getTaskId()), ResManager.loadKDString("评估人", "FlowHandlerDomainService_7", "opmc-pbs-business", new Object[0])));
            } else if (null != errorRoleTaskMap.get(dto.getTaskId())) {
                vo.setSuccess(false);
                DynamicObject task = errorRoleTaskMap.get(dto.getTaskId());
                DynamicObject proc = procMap.get(task.getLong("flowruproc_id"));
                DynamicObject employee = proc.getDynamicObject("employee");
                vo.setErrorMessage(ResManager.loadKDString("{0}（{1}）：角色 {2} 至少保留一个评估人。", "FlowHandlerDomainService_8", "opmc-pbs-business", employee.getString("name"), employee.getString("number"), task.getString("flowrurole.name")));
            } else {
                vo.setSuccess(true);
            }
        }
        return ret;
    }

    /**
     * 指定责任人
     * @param dtos 指定责任人
     * @param roleIdMap 角色ID
     * @param handlerTasks 指定的任务
     * @return 有效的任务
     */
    protected List<DynamicObject> handTask(List<AssignHandlerDTO> dtos, Map<Long, DynamicObject> roleIdMap, List<DynamicObject> handlerTasks) {
        Set<Long> canHandTasksIds =
                handlerTasks.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        //0:新增任务 1:更换责任人 2:任务失效
        Map<Short, List<AssignHandlerDTO>> markType = dtos.stream().filter(e -> 0 == e.getHandType() || ((1 == e.getHandType() || 2 == e.getHandType()) && canHandTasksIds.contains(e.getTaskId()))).collect(Collectors.groupingBy(AssignHandlerDTO::getHandType, Collectors.toList()));
        Map<Long, Boolean> manualopMap = getManualOpMapByRoles(roleIdMap.values());
        List<DynamicObject> retHandlerTask = new ArrayList<>(handlerTasks.size());
        // One timestamp and the current user id are shared by every task changed in this call.
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for (Map.Entry<Short, List<AssignHandlerDTO>> entry : markType.entrySet()) {
            if (0 == entry.getKey()) {
                // New-handler requests are grouped per role, so each role generates its tasks in
                // one call. The initial status then comes from updateTaskStatus.
                Map<Long, List<Long>> roleHanderMap = entry.getValue().stream().collect(
                        Collectors.groupingBy(AssignHandlerDTO::getRoleId,Collectors.mapping(AssignHandlerDTO::getHandlerId, Collectors.toList())));
                for (Map.Entry<Long, List<Long>> roleEntry : roleHanderMap.entrySet()) {
                    DynamicObject role = roleIdMap.get(roleEntry.getKey());
                    List<DynamicObject> tasks = flowRuTaskEntityService.generateTaskByRuRole(role, roleEntry.getValue(),false);
                    updateTaskStatus(tasks, manualopMap);
                    retHandlerTask.addAll(tasks);
                }
            } else  if (1 == entry.getKey()) {
                Map<Long, DynamicObject> handTaskMap =
                        handlerTasks.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
                List<DynamicObject> tasks = entry.getValue().stream().map(e -> handTaskMap.get(e.getTaskId())).collect(Collectors.toList());
                // Status is recalculated before the handler is swapped, so a changed task follows
                // its node's current or manual state instead of keeping its old status.
                updateTaskStatus(tasks, manualopMap);
                for (AssignHandlerDTO dto : entry.getValue()) {
                    DynamicObject task = handTaskMap.get(dto.getTaskId());
                    if(null == task){
                        continue;
                    }
                    task.set("handler", dto.getHandlerId());
                    task.set("modifier", userId);
                    task.set("modifytime", date);
                    task.set("updatestatustime", date);
                    retHandlerTask.add(task);
                }
            } else if (2 == entry.getKey()) {
                Map<Long, DynamicObject> handTaskMap =
                        handlerTasks.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (v1, v2) -> v2));
                for (AssignHandlerDTO dto : entry.getValue()) {
                    DynamicObject task = handTaskMap.get(dto.getTaskId());
                    if(null == task){
                        continue;
                    }
                    // Expired tasks keep their handler. Only status, modifier and timestamps
                    // change.
                    task.set("taskstatus", FlowRuTaskStatusEnum.EXPIRED.getCode());
                    task.set("modifier", userId);
                    task.set("modifytime", date);
                    task.set("updatestatustime", date);
                    retHandlerTask.add(task);
                }
            }
        }
        return retHandlerTask;
    }

    /**
     * Maps each element's run node id to its definition node's "manualop" flag. The elements
     * passed in are role instances, which carry flowrunode_id and flowrunode.flownodedef_id.
     * Definition nodes that are not found count as false, and for a repeated run node the first
     * element wins. An empty input returns an immutable empty map.
     */
    protected Map<Long, Boolean>  getManualOpMapByRoles(Collection<DynamicObject> roles) {
        if (CollectionUtils.isEmpty(roles)){
            return Collections.emptyMap();
        }
        List<Long> nodeDefIds = roles.stream().map(e -> e.getLong("flowrunode.flownodedef_id")).collect(Collectors.toList());
        FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
        DynamicObject[] flowDefNodes = flowDefNodeEntityService.getFlowDefNode(nodeDefIds);
        Map<Long, Boolean> manualop = Arrays.stream(flowDefNodes).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getBoolean("manualop"), (v1, v2) -> v2));
        return roles.stream().collect(Collectors.toMap(k -> k.getLong("flowrunode_id"), v -> manualop.getOrDefault(v.getLong("flowrunode.flownodedef_id"), false)
                , (a, b) -> a));
    }

    /**
     * 等待中的任务启动流程，责任人不可用的任务转挂起
     * @param taskIds 任务ID
     * @return 启动结果
     */
    public Map<Long,Boolean> startProcessAfterWaiting(List<Long> taskIds) {

        if (taskIds.isEmpty()) {
            return Collections.emptyMap();
        }
        String selectFields = "id, taskstatus, updatestatustime, modifier, modifytime, flowrunode, handler_id, flowruproc,flowrunode.id,flowrurole.id";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        // Only tasks still in BE_WAITTING can be started. Tasks in other states give false.
        qFilter.and("taskstatus", "=", FlowRuTaskStatusEnum.BE_WAITTING.getCode());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] tasks = flowRuTaskEntityService.query(selectFields, qFilter.toArray());
        if (0 == tasks.length) {
            // If none of the requested tasks is waiting, every requested id maps to false and no
            // transaction is opened.
            return taskIds.stream().collect(Collectors.toMap(k -> k, v -> false, (v1, v2) -> v2));
        }
        TXHandle required = TX.required();
        // Every requested id defaults to false. Only tasks that actually start successfully are
        // switched to true.
        Map<Long, Boolean> ret = taskIds.stream().collect(Collectors.toMap(k -> k, v -> false, (v1, v2) -> v2));
        try {
            List<Long> handlerIds = Arrays.stream(tasks).map(e -> e.getLong("handler_id")).filter(e -> 0L < e).distinct().collect(Collectors.toList());
            Map<Long, Boolean> userEnable = batchQueryUserIsEnable(handlerIds);
            // Handlers missing from the lookup count as disabled here, the opposite of
            // checkInvalidUsers, so their tasks go to PENDING rather than starting.
            Map<Boolean, List<DynamicObject>> groupTasks = Arrays.stream(tasks).collect   (
                            Collectors.groupingBy(k -> userEnable.getOrDefault(k.getLong("handler_id"), false)));
            //不可用的流转到挂起状态
            pendingByTasks(groupTasks.get(false));

            // Both the pending changes and the start run inside one transaction, so a failure in
            // either rolls back both.
            ret.putAll(startProcess(groupTasks.get(true)));

        } catch (Exception e) {
            LOG.error("startProcessAfterWaiting 1 fail:", e);
            required.markRollback();
            throw new KDException(
                    e, new ErrorCode(this.getClass().getName(), e.getMessage()), new Object[0]);
        } finally {
            required.close();
        }
        return ret;
    }

    /**
     * 启动流程
     * @param tasks 任务
     * @return 成功失败
     */
    protected Map<Long,Boolean> startProcess(List<DynamicObject> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return new HashMap<>(0);
        }
        Set<Long> ruNodeSet = new HashSet<>(16);
        Set<Long> ruRoleSet =  new HashSet<>(16);

        for (DynamicObject task : tasks) {
            ruNodeSet.add(task.getLong("flowrunode.id"));
            ruRoleSet.add(task.getLong("flowrurole.id"));
        }
        //任务->待处理
        WorkflowUtils.updateTaskStatus(tasks, FlowRuTaskStatusEnum.WAITING.getCode());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        flowRuTaskEntityService.save(tasks.toArray(new DynamicObject[0]));
        //查询所有任务
        DynamicObject[] unActivetasks = flowRuTaskEntityService.queryAllTaskByRoleIds(new ArrayList<>(ruRoleSet));
        Set<Long> unActiveRuRoleSet = new HashSet<>(16);
        Set<Long> unActiveRuNodSet =  new HashSet<>(16);
        for (DynamicObject unActiveTask : unActivetasks) {
            unActiveRuRoleSet.add(unActiveTask.getLong("flowrurole.id"));
            unActiveRuNodSet.add(unActiveTask.getLong("flowrunode.id"));
        }
        //改变状态的角色
        ruRoleSet.removeAll(unActiveRuRoleSet);
        //改变状态的节点，仍有挂起角色的节点保持挂起
        ruNodeSet.removeAll(unActiveRuNodSet);
        ruNodeSet.removeAll(Arrays.stream(new FlowRuNodeEntityService().queryPendingNodeByIds(ruNodeSet)).map(e -> e.getLong("id")).collect(Collectors.toSet()));
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        DynamicObject[] updateRuRoles = flowRuRoleEntityService.queryByRuRoleIds(new ArrayList<>(ruRoleSet));
        WorkflowUtils.updateRoleStatus(updateRuRoles, FlowRuRoleStatusEnum.RUNNING.getCode());
        flowRuRoleEntityService.save(updateRuRoles);
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        DynamicObject[] updateRuNodes = flowRuNodeEntityService.queryByRuNodeIds(new ArrayList<>(ruNodeSet));
        WorkflowUtils.updateNodeStatus(updateRuNodes, FlowRuNodeStatusEnum.RUNNING.getCode());
        flowRuNodeEntityService.save(updateRuNodes);
        List<Long> taskIds = tasks.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        // The message kind is chosen from the first task's process alone, so all tasks in the
        // batch are notified as one workflow type.
        FlowMsgMergeEnumBO bo = getFlowRuMsgEnum(tasks.get(0));
        SendMessageDTO dto = new SendMessageDTO(taskIds, bo);
        FlowHandlerBatchDomainService flowHandlerBatchDomainService = new FlowHandlerBatchDomainService();
        // The result maps each task id to whether its merged start message was sent.
        return flowHandlerBatchDomainService.sendMessageMerge(Collections.singletonList(dto));
    }

    /**
     * 根据任务获取发送类型
     * @param task 任务
     * @return 发送类型
     */
    protected FlowMsgMergeEnumBO getFlowRuMsgEnum(DynamicObject task) {
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        DynamicObject proc = flowRuProcEntityService.queryRuProcByPk(task.getLong("flowruproc_id"));
        String flowType = proc.getString("workflowtype");
        FlowMsgMergeEnumBO ret;
        // Workflow type "1" uses the START_FORMULATE single/multiple pair, and every other type
        // uses START_EVALUATE.
        if ("1".equals(flowType)) {
            ret = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_FORMULATE_SIN, FlowRuMsgMergeEnum.START_FORMULATE_MUL);
        } else {
            ret = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.START_EVALUATE_SIN, FlowRuMsgMergeEnum.START_EVALUATE_MUL);
        }
        return ret;
    }

    /**
     * 待处理状态的任务，发送督办信息
     * @param taskIds
     * @return Map<Long, ReminderVO>
     */
    public Map<Long, ReminderVO> reminderProcess(List<Long> taskIds) {
        if (CollectionUtils.isEmpty(taskIds)) {
            return new HashMap<>(0);
        }
        String properties = "id, taskstatus, updatestatustime, modifier, modifytime, flowrurole_id, flowrunode_id, flowruproc, handler,iscotask";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        // Tasks hosted by a listed task (co-tasks) are loaded as well, and status is restricted to
        // WAITING or PROCESSING.
        qFilter.or("hosttask.id", "in", taskIds);
        qFilter.and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(),FlowRuTaskStatusEnum.PROCESSING.getCode()));
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] tasks = flowRuTaskEntityService.query(properties, qFilter.toArray());
        Map<Long, ReminderVO> msgMap = sendRemindMessage(tasks);
        // Every requested id gets an entry. Ids not loaded (wrong status or unknown) default to
        // errorType 1. Entries for co-tasks that were not requested are not returned.
        return taskIds.stream().collect(Collectors.toMap(k -> k, v -> msgMap.getOrDefault(v, new ReminderVO(v, (short) 1)), (v1, v2) -> v2));
    }

    /**
     * 发送督办信息
     * @param tasks 需督办的任务
     * @return 当前任务状态
     */
    protected Map<Long, ReminderVO> sendRemindMessage(DynamicObject[] tasks) {
        if (0 >= tasks.length) {
            return new HashMap<>(0);
        }
        // Every loaded task starts as errorType 1 and is overwritten once its outcome is known.
        Map<Long, ReminderVO> ret = Arrays.stream(tasks).map(e -> e.getLong("id")).
                collect(Collectors.toMap(k -> k, v -> new ReminderVO(v, (short) 1), (v1, v2) -> v2));
        List<Long> handlerIds = Arrays.stream(tasks).map(e -> e.getLong("handler_id")).filter(e -> 0L < e).distinct().collect(Collectors.toList());
        //如果任务中的用户停用，将关联流程修改为挂起
        Map<Long, Boolean> userEnable = batchQueryUserIsEnable(handlerIds);
        // Handlers missing from the lookup are grouped with disabled users, so their tasks are
        // suspended and marked with errorType 2.
        Map<Boolean, List<DynamicObject>> groupTasks = Arrays.stream(tasks).collect
                (Collectors.groupingBy(k -> userEnable.getOrDefault(k.getLong("handler_id"), false)));
        List<DynamicObject> pendingTasks = groupTasks.get(false);
        pendingByTasks(pendingTasks);
        if(!CollectionUtils.isEmpty(pendingTasks)){
            for (DynamicObject pendingTask : pendingTasks) {
                ret.get(pendingTask.getLong("id")).setErrorType((short) 2);
            }
        }
        List<DynamicObject> remindTasks = groupTasks.get(true);
        if (!CollectionUtils.isEmpty(remindTasks)) {
            // Only non-co tasks produce messages. Co-tasks are split off so they can be reported
            // without a message of their own.
            List<DynamicObject> mainRemindTaskList = remindTasks.stream().filter(e -> !e.getBoolean("iscotask")).collect(Collectors.toList());
            List<DynamicObject> coopRemindTaskList = remindTasks.stream().filter(e -> e.getBoolean("iscotask")).collect(Collectors.toList());
            //主任务发送消息，协同任务标识为已发送
            if(!CollectionUtils.isEmpty(mainRemindTaskList)){
               sendRemindMessage(mainRemindTaskList,ret);
            }
            if(!CollectionUtils.isEmpty(coopRemindTaskList)){
                for (DynamicObject coopRemindTask : coopRemindTaskList) {
                    ret.put(coopRemindTask.getLong("id"), new ReminderVO(coopRemindTask.getLong("id"), (short) 0));
                }
            }

        }
        return ret;
    }

    /**
     * 发送催办信息
     * @param remindTasks 催办任务
     * @param ret 结果
     */
    protected void sendRemindMessage(List<DynamicObject> remindTasks,  Map<Long, ReminderVO> ret) {
        List<Long> taskIds = remindTasks.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        // The message kind comes from the first task's process, so the batch is assumed to share
        // one workflow type. The tasks must have "flowruproc" loaded.
        FlowMsgMergeEnumBO bo = getReminderFlowRuMsgEnum(remindTasks.get(0));
        SendMessageDTO dto = new SendMessageDTO(taskIds, bo);
        FlowHandlerBatchDomainService flowHandlerBatchDomainService = new FlowHandlerBatchDomainService();
        Map<Long, Boolean> msgResMap =
                flowHandlerBatchDomainService.sendMessageMerge(Collections.singletonList(dto));
        for (Map.Entry<Long, Boolean> entry : msgResMap.entrySet()) {
            // The send result's true/false becomes errorType 0/1. Each returned task id must
            // already be a key in ret.
            ret.get(entry.getKey()).setErrorType(entry.getValue() ? (short) 0 : (short) 1);
        }
    }

    /**
     *  根据评估对象发送督办信息
     *  @param actevalObjIds 评估对象ID
     *  @return 结果
     */
    public Map<Long, Boolean> reminderProcessByActevalObj(List<Long> actevalObjIds) {
        if (CollectionUtils.isEmpty(actevalObjIds)) {
            return new HashMap<>(0);
        }
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        // Works from the process instances of the given evaluation objects. Evaluation objects
        // with no such process are reported as false.
        DynamicObject[] procs = flowRuProcEntityService.queryRunProcByEvaObjIds(actevalObjIds);
        if (0 >= procs.length) {
            return new HashMap<>(0);
        }
        String properties = "id, taskstatus, updatestatustime, modifier, modifytime, flowrurole_id, flowrunode_id, flowruproc, handler,iscotask";
        Map<Long, Long> procObjMap = Arrays.stream(procs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getLong("actevalobj"), (v1, v2) -> v2));
        QFilter qFilter = new QFilter("flowruproc_id", "in", procObjMap.keySet());
        qFilter.and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(),FlowRuTaskStatusEnum.PROCESSING.getCode()));
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] tasks = flowRuTaskEntityService.query(properties, qFilter.toArray());
        Map<Long, ReminderVO> sendResult = sendRemindMessage(tasks);
        // A process counts as reminded when any one of its tasks was reminded successfully.
        // Example: process P for evaluation object 9 has tasks A (sent) and B (failed), so 9→true.
        Set<Long> successTaskIds = sendResult.entrySet().stream().filter(e -> e.getValue().isSuccess()).
                map(Map.Entry::getKey).collect(Collectors.toSet());
        Set<Long> successProcIds = Arrays.stream(tasks).filter(e -> successTaskIds.contains(e.getLong("id"))).map(e -> e.getLong("flowruproc_id")).collect(Collectors.toSet());
        Map<Long, Boolean> sucessRet = successProcIds.stream().collect(Collectors.toMap(procObjMap::get, v -> true, (v1, v2) -> v2));
        // Every requested evaluation object appears in the result, defaulting to false.
        return actevalObjIds.stream().collect(Collectors.toMap(k -> k, v -> sucessRet.getOrDefault(v, false), (v1, v2) -> v2));
    }

    /**
     * 当前任务的督办信息类型
     * @param task 任务
     * @return 督办信息类型
     */
    protected FlowMsgMergeEnumBO getReminderFlowRuMsgEnum(DynamicObject task) {
        // The task's flowruproc reference must be loaded with workflowtype. An unlisted type
        // leaves both message kinds unset.
        DynamicObject flowruProc = task.getDynamicObject("flowruproc");
        String workFlowType = flowruProc.getString("workflowtype");
        FlowMsgMergeEnumBO ret = new FlowMsgMergeEnumBO();
        switch (workFlowType) {
            case "1":
                ret.setSingle(FlowRuMsgMergeEnum.URG_FORMULATE_SIN);
                ret.setMultiple(FlowRuMsgMergeEnum.URG_FORMULATE_MUL);
                break;
            case "2":
                ret.setSingle(FlowRuMsgMergeEnum.URG_EVALUATE_SIN);
                ret.setMultiple(FlowRuMsgMergeEnum.URG_EVALUATE_MUL);
                break;
            case "3":
                ret.setSingle(FlowRuMsgMergeEnum.URG_INTERVIEW_SIN);
                ret.setMultiple(FlowRuMsgMergeEnum.URG_INTERVIEW_MUL);
                break;
            case "4":
                ret.setSingle(FlowRuMsgMergeEnum.URG_CALIBRATION_SIN);
                ret.setMultiple(FlowRuMsgMergeEnum.URG_CALIBRATION_SIN);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 任务挂起操作
     * @param tasks 任务
     */
    public void pendingByTasks(List<DynamicObject> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        // Tasks are suspended and saved first, then their roles, nodes and processes are all set
        // to PENDING. Unlike activation, a parent is suspended even if other children are still
        // running.
        WorkflowUtils.updateTaskStatus(tasks, FlowRuTaskStatusEnum.PENDING.getCode());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        flowRuTaskEntityService.save(tasks.toArray(new DynamicObject[0]));

        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        List<Long> roleIds = tasks.stream().map(e -> e.getLong("flowrurole_id")).distinct().collect(Collectors.toList());
        DynamicObject[] roles = flowRuRoleEntityService.queryByRuRoleIds(roleIds);
        WorkflowUtils.updateRoleStatus(roles, FlowRuRoleStatusEnum.PENDING.getCode());
        flowRuRoleEntityService.save(roles);

        List<Long> nodeIds = tasks.stream().map(e -> e.getLong("flowrunode_id")).distinct().collect(Collectors.toList());
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        DynamicObject[] nodes = flowRuNodeEntityService.queryByRuNodeIds(nodeIds);
        WorkflowUtils.updateNodeStatus(nodes, FlowRuNodeStatusEnum.PENDING.getCode());
        flowRuNodeEntityService.save(nodes);

        List<Long> procIds = tasks.stream().map(e -> e.getLong("flowruproc_id")).distinct().collect(Collectors.toList());
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        DynamicObject[] procs = flowRuProcEntityService.queryProcByPkIds(procIds);
        WorkflowUtils.updateProcStatus(procs, FlowRuProcStatusEnum.PENDING.getCode());
        flowRuProcEntityService.save(procs);
        // Each suspended process of a type other than "3" notifies its creator through
        // sendPendingMsg.
        for (DynamicObject aProc : procs) {
            if (HRStringUtils.equals("3", aProc.getString("workflowtype"))) {
                continue;
            }
            sendPendingMsg(aProc);
        }
    }

    /**
     * Sends the PENDING template to the process creator with a link to the pbs_flowrumonitor form
     * for this process. It reads the evaluation object's perf-file name from the interview or
     * activity service depending on workflowtype. "procname" is that name followed by the first
     * workflow's name, or by defproc.name when no workflow is found. When no perf-file name
     * exists, both "actevalobj" and "procname" stay empty. The recipient is creator_id, falling
     * back to the "creator" field when that is 0.
     */
    protected void sendPendingMsg(DynamicObject ruProc) {
        Map<Long, String> objPerffileNames = Maps.newHashMapWithExpectedSize(1);
        Map<String, String> urlParams = Maps.newHashMapWithExpectedSize(2);
        DynamicObject[] workflows = new WorkFlowEntityService().getWorkFlowsByDefProcId(new HashSet<>(Collections.singleton(ruProc.getLong("defproc.id"))));
        urlParams.put("formId", "pbs_flowrumonitor");
        urlParams.put("pkId", ruProc.getPkValue().toString());
        long userId = ruProc.getLong("creator_id");
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        if (HRStringUtils.equals(ruProc.getString("workflowtype"), "3")) {
            objPerffileNames = iepaActevalobjService.queryInterViewObjPerffileNamesByObjIds(Collections.singletonList(ruProc.getLong("actevalobj")));
        } else {
            objPerffileNames = iepaActevalobjService.queryActEvalObjPerffileNamesByObjIds(Collections.singletonList(ruProc.getLong("actevalobj")));
        }
        if (userId == 0L) {
            userId = ruProc.getLong("creator");
        }
        urlParams.put("actevalobj", HRStringUtils.isEmpty(objPerffileNames.get(ruProc.getLong("actevalobj"))) ? "" : objPerffileNames
                .get(ruProc.getLong("actevalobj")));
        urlParams.put("procname", HRStringUtils.isEmpty(objPerffileNames.get(ruProc.getLong("actevalobj"))) ? "" : objPerffileNames
                .get(ruProc.getLong("actevalobj")) + (workflows.length != 0 ? workflows[0].getString("name") : ruProc.getString("defproc.name")));
        MergeMsgSendService mergeMsgSendService = new MergeMsgSendService();
        mergeMsgSendService.sendMessageWithUrl(FlowRuMsgEnum.PENDING.getTemplateId(), Collections.singletonList(userId), ruProc, urlParams, FlowRuMsgEnum.PENDING.getTag());
    }

    /**
     * 根据任务ID获取可指定责任人的任务
     * @param taskIds 任务ID
     * @return 任务
     */
    public Map<Long, DynamicObject> queryEvalIdsByTaskIds(List<Long> taskIds) {
        if(CollectionUtils.isEmpty(taskIds)){
            return new HashMap<>(0);
        }
        String properties = "id, taskstatus, updatestatustime, flowruproc,handler.name,handler.number";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        // Only tasks in a modifiable status are returned, so the result is keyed by task id and
        // contains only tasks whose handler may be changed.
        qFilter.and("taskstatus", "in", getCanTaskStatus());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] tasks = flowRuTaskEntityService.query(properties, qFilter.toArray());
        return Arrays.stream(tasks).collect(Collectors.toMap(task -> task.getLong("id"), task -> task, (v1, v2) -> v2));
    }

    /**
     * 获取评估活动责任人
     *
     */
    private Map<Long,List<Long>> getResponsibleHandler(HandlerParamsBo handerParamsBo) {
        // Delegates to the EPA role-type lookup with the responsible-person role type.
        return getUserIdsByRoleType(handerParamsBo,RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON);
    }

    /**
     * 获取评估活动创建人
     *
     */
    private Map<Long,List<Long>> getEvaActivityCreator(HandlerParamsBo handerParamsBo) {
        return getUserIdsByRoleType(handerParamsBo,RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR);
    }

    /**
     * 获取评估方案创建人
     *
     */
    private Map<Long,List<Long>> getEvaSchemaCreator(HandlerParamsBo handerParamsBo) {
        return getUserIdsByRoleType(handerParamsBo,RoleTypeConstants.ASSESSMENT_PLAN_CREATOR);
    }

    /**
     * Resolves role types held by the EPA service. Type "3" interview-object ids are first
     * translated to evaluation objects. The method builds evaluation object → process and
     * actevaObjIdList, calls getUserIdByRoleTypeId, and maps each result back to its process. When
     * two processes share an evaluation object, the later one takes the mapping, so only it
     * receives handlers. The interview lookup is called even when no type "3" process is present.
     */
    private Map<Long,List<Long>> getUserIdsByRoleType(HandlerParamsBo handerParamsBo,Long roleTypeId) {

        Map<Long,List<Long>> handlerMap = new HashMap<>(16);

        DynamicObject[] ruProcDyns = handerParamsBo.getRuProcDyns();

        if(null == ruProcDyns || ruProcDyns.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            ruProcDyns = flowRuProcEntityService.queryProcByPkIds(handerParamsBo.getFlowRuProcIds());
        }
        LOG.debug("【OPMC】-getUserIdsByRoleType,ruProcDyns is[{}],roleTypeId is: {} ",ruProcDyns,roleTypeId);

        //评估对象到流程的映射
        Map<Long, Long> actevaObjProcMap = new HashMap<>(16);
        List<Long> actevaObjIdList = new ArrayList<>(10);
        List<Long> interObjIdList = new ArrayList<>(10);
        for (DynamicObject ruProcTmp : ruProcDyns) {
            if (HRStringUtils.equals("3", ruProcTmp.getString("workflowtype"))) {
                interObjIdList.add(ruProcTmp.getLong("actevalobj"));
            }
        }
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        DynamicObject[] interviewObjArr = iepaActevalobjService.getIntObjArrayById(interObjIdList);
        Map<Long, Long> interviewActevaObjMap = Arrays.stream(interviewObjArr).collect(Collectors
                .toMap(k -> k.getLong("id"), v -> v.getLong("evalobj.id"), (v1, v2) -> v2));
        for (DynamicObject ruProc : ruProcDyns) {
            //访谈设定参考评估对象，需要转换
            if (HRStringUtils.equals("3", ruProc.getString("workflowtype"))) {
                actevaObjProcMap.put(interviewActevaObjMap.get(ruProc.getLong("actevalobj")), ruProc.getLong("id"));
                actevaObjIdList.add(interviewActevaObjMap.get(ruProc.getLong("actevalobj")));
            } else {
                actevaObjProcMap.put(ruProc.getLong("actevalobj"), ruProc.getLong("id"));
                actevaObjIdList.add(ruProc.getLong("actevalobj"));
            }
            LOG.info("invoke getUserIdsByRoleType,actevaobj is[{}],roleTypeId is [{}]"
                    ,ruProc.getLong("actevalobj"),roleTypeId);
        }

        RoleTypeCustomPo roleTypeCustomPo = new RoleTypeCustomPo();
        roleTypeCustomPo.setActevalobjIdList(actevaObjIdList);

        IEPARoleTypeService iepaRoleTypeService = new EPARoleTypeServiceImpl();
        Map<Long, List<Long>> evaObjPersonMap = iepaRoleTypeService.getUserIdByRoleTypeId(roleTypeId, roleTypeCustomPo);
        for (Map.Entry<Long,List<Long>> entry : evaObjPersonMap.entrySet()) {
            LOG.info("invoke getUserIdByRoleTypeId,result key is :"+entry.getKey()+",value is :"+entry.getValue());
            handlerMap.put(actevaObjProcMap.get(entry.getKey()), entry.getValue());
        }

        LOG.info("invoke getUserIdByRoleTypeId,handlerMap is :"+handlerMap.toString());

        return handlerMap;
    }

    /**
     * 获取指定岗位的责任人用户ID
     *
     */
    private Map<Long,List<Long>> getAppointPosMultiHandler(HandlerParamsBo handerParamsBo) {

        Map<Long,List<Long>> handlerMap = new HashMap<>(16);

        DynamicObject[] ruProcDyns = handerParamsBo.getRuProcDyns();
        if(null == ruProcDyns || ruProcDyns.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            ruProcDyns = flowRuProcEntityService.queryProcByPkIds(handerParamsBo.getFlowRuProcIds());
        }

        List<Long> posIds = null;
        // In replace mode, positions come from the definition node's "postentry" rows, falling
        // back to its "appointemp" field. Otherwise they come from the role definition's rows,
        // falling back to "secondf7".
        if(handerParamsBo.isReplace()){
            DynamicObject defNode = handerParamsBo.getFlowDefNode();
            posIds = getSecondF7Ids(defNode, "postentry", "post", "appointemp");
        } else {
            DynamicObject flowDefRole = handerParamsBo.getFlowDefRole();
            posIds = getSecondF7Ids(flowDefRole, "postentry", "post", "secondf7");
        }

        Map<Long, Set<Long>> positionUserIdSetMap = OPMCEmployeeServiceImpl.getInstance().getAllUserIdsOfPosition(posIds);

        // Users of all positions are flattened into one list. Duplicates are kept here and removed
        // later by dealUserEffectiveAndRemoveDuplicate.
        List<Long> userIdList = new ArrayList<>(10);
        for (Map.Entry<Long,Set<Long>> entry: positionUserIdSetMap.entrySet()) {
            userIdList.addAll(entry.getValue());
        }
        // Every process in the batch gets the same users, as with the appointed users.
        Arrays.stream(ruProcDyns).forEach(proc -> handlerMap.put(proc.getLong("id"), userIdList));
        return handlerMap;
    }

    /**
     * 获取指定行政组织负责人的用户ID
     *
     */
    private Map<Long,List<Long>> getAppointAdminOrgHandler(HandlerParamsBo handerParamsBo) {
        Map<Long,List<Long>> handlerMap = new HashMap<>(16);
        DynamicObject[] ruProcDyns = handerParamsBo.getRuProcDyns();
        if(null == ruProcDyns || ruProcDyns.length < 1){
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            ruProcDyns = flowRuProcEntityService.queryProcByPkIds(handerParamsBo.getFlowRuProcIds());
        }
        long adminOrgId = 0L;
        // Only one organisation is read: the node's "appointemp" in replace mode, otherwise the
        // role definition's "secondf7". An unset field gives 0.
        if(handerParamsBo.isReplace()){
            DynamicObject defNode = handerParamsBo.getFlowDefNode();
            adminOrgId = defNode.getLong("appointemp");
        } else {
            DynamicObject flowDefRole = handerParamsBo.getFlowDefRole();
            adminOrgId = flowDefRole.getLong("secondf7");
        }

        IHRPIWorkRoleService ihrpiWorkRoleService = new HRPIWorkRoleServiceImpl();
        List<Map<String, Object>> orgPersonList = ihrpiWorkRoleService.getMainChargeInfoByOrg(Collections.singletonList(adminOrgId));
        Set<Long> allEmployeeIdSet = new HashSet<>(16);
        for (Map<String,Object> orgPersonMap : orgPersonList) {
            allEmployeeIdSet.add((Long)orgPersonMap.get("employee.id"));
        }
        // The employee set removes duplicates before mapping employees to users. As with the
        // position resolver, every process in the batch gets the same users.
        List<Long> pIdList = allEmployeeIdSet.stream().collect(Collectors.toList());
        Map<Long, Long> personUserMap = getUserIdsByEmployeeIds(pIdList);
        List<Long> userIdList = new ArrayList<>(10);
        for (Map.Entry<Long,Long> entry : personUserMap.entrySet()) {
            userIdList.add(entry.getValue());
        }
        LOG.info("【OPMC】-getAppointAdminOrgHandler,userIdList : {}",userIdList.toString());
        Arrays.stream(ruProcDyns).forEach(proc -> handlerMap.put(proc.getLong("id"), userIdList));
        return handlerMap;
    }

    /**
     * Cleans resolver output per process: null user ids are dropped, enabled status is checked in
     * one batch per process, only enabled users are kept, and a HashSet removes duplicates without
     * keeping order. Example: [5, null, 5, 7] with 7 disabled gives [5]. Processes left with no
     * user are omitted, and an empty input map returns an empty map.
     */
    protected Map<Long, List<Long>> dealUserEffectiveAndRemoveDuplicate(Map<Long, List<Long>> handlerMap){

        Map<Long, List<Long>> resultMap = new HashMap<>(16);
        if(handlerMap.isEmpty()){
            return resultMap;
        }

        for (Map.Entry<Long,List<Long>> entry : handlerMap.entrySet()) {
            List<Long> userList = entry.getValue();
            if(CollectionUtils.isEmpty(userList)){
                continue;
            }
            Set<Long> userSet = new HashSet<>(16);
            List<Long> userTmpList = new ArrayList<>(10);
            for (Long userId : userList) {
                if(null != userId){
                    userTmpList.add(userId);
                }
            }
            Map<Long, Boolean> userEnableMap = batchQueryUserIsEnable(userTmpList);

            for (Map.Entry<Long,Boolean> userEntry : userEnableMap.entrySet()) {
                if(userEntry.getValue()){
                    userSet.add(userEntry.getKey());
                }
            }
            if(!CollectionUtils.isEmpty(userSet)){
                resultMap.put(entry.getKey(), new ArrayList<>(userSet));
            }

        }
        return resultMap;
    }

    /**
     * Returns the stored process-information strings kept by ProcessInfoDomainService, which
     * assignHandlerBeforeStartProcess refreshes.
     */
    public Map<Long, String> getActEvaObjProcessInfo(List<Long> procIdList) {
        ProcessInfoDomainService processInfoDomainService = new ProcessInfoDomainService();
        return processInfoDomainService.getProcessInfo(procIdList);
    }

    public Map<Long, String> getDynActEvaObjProcessInfo(List<Long> procIdList) {

        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        DynamicObject[] ruprocDyns = flowRuProcEntityService.queryProcByPkIds(procIdList);
        if(null == procIdList || procIdList.isEmpty()){
            return new HashMap<Long, String>(16);
        }
        // Deprecated process instances are dropped before any node is queried, so they get no
        // entry in the result.
        procIdList = Arrays.stream(ruprocDyns).filter(e -> !e.getString("procstatus").equals(FlowRuProcStatusEnum.DEPRECATED.getCode())).map(rp -> rp.getLong("id")).collect(Collectors.toList());

        Map<Long,String> processMap = new HashMap<>(procIdList.size());
        QFilter ruNodeFilter = new QFilter("flowruproc", "in", procIdList);
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        // Nodes are read in ascending "index" order. This order is kept in procNodeMap and sets
        // the left-to-right order of the chain.
        DynamicObject[] ruNodeDyns = flowRuNodeEntityService.queryOriginalArray("id,name,flowruproc.id,iscrossnode,flowruproc.actevalobj,flownodedef.id,nodestatus"
                , new QFilter[]{ruNodeFilter}, "index ASC");
        // Expired nodes are excluded from the role lookup but stay in procNodeMap, so they still
        // appear in the chain with empty parentheses.
        List<Long> ruNodeIdList = Arrays.stream(ruNodeDyns).filter(e -> !e.getString("nodestatus").equals(FlowRuNodeStatusEnum.EXPIRED.getCode())).map(v -> v.getLong("id")).collect(Collectors.toList());
        Map<Long, List<Long>> procNodeMap = Arrays.stream(ruNodeDyns).collect(Collectors.groupingBy(e -> e.getLong("flowruproc.id"),Collectors.mapping(e -> e.getLong("id"),Collectors.toList())));

        Map<Long, String> ruNodeMap = Arrays.stream(ruNodeDyns).collect(Collectors.toMap(k -> k.getLong("id"),v -> v.getString("name"), (v1, v2) -> v2));
        Map<Long, DynamicObject> ruNodeDynMap = Arrays.stream(ruNodeDyns).collect(Collectors.toMap(k -> k.getLong("id"),v -> v, (v1, v2) -> v2));
        List<DynamicObject> crossRunodeList = Arrays.stream(ruNodeDyns).filter(e -> e.getBoolean("iscrossnode")).collect(Collectors.toList());
        CrossScoreDomainService crossScoreDomainService = new CrossScoreDomainService();
        // Handlers of cross nodes come from CrossScoreDomainService instead of role tasks.
        Map<Long, List<DynamicObject>> crossRuNodeHandlerMap  = crossScoreDomainService.queryCrossNodeHandlerByRuNodes(crossRunodeList);

        QFilter ruRoleFilter = new QFilter("flowrunode", "in", ruNodeIdList);
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        DynamicObject[] ruRoleDyns = flowRuRoleEntityService.queryOriginalArray("id,flowrunode.id"
                , new QFilter[]{ruRoleFilter});
        List<Long> ruRoleIdList = Arrays.stream(ruRoleDyns).map(v -> v.getLong("id")).collect(Collectors.toList());

        Map<Long, List<Long>> ruNodeRoleMap = Arrays.stream(ruRoleDyns).collect(Collectors.groupingBy(e -> e.getLong("flowrunode.id")
                ,Collectors.mapping(e -> e.getLong("id"),Collectors.toList())));

        // Role handlers come from the batched query, so each role contributes at most 100 names.
        Map<Long, List<DynamicObject>> roleHandlerMap = queryHandlerByRuleIds(ruRoleIdList);

        for (Map.Entry<Long, List<Long>> procNodeEntry : procNodeMap.entrySet()) {
            List<Long> nodeIdList = procNodeEntry.getValue();
            // Example output for one process: node A with handlers u1 and u2, then cross node B
            // with u3, gives "A（u1，u2）->B（u3）".
            StringBuilder processInfoSb = new StringBuilder();
            int nodeSize = nodeIdList.size();

            for (int k = 0;k<nodeSize;k++) {
                processInfoSb.append(ruNodeMap.get(nodeIdList.get(k)));
                processInfoSb.append("（");
                // For a cross node, non-null names of its cross handlers are joined with the
                // full-width comma. The closing bracket is added by the shared code after the
                // branch.
                if (ruNodeDynMap.get(nodeIdList.get(k)).getBoolean("iscrossnode")) {
                    List<DynamicObject> crossNodeHandlerList = crossRuNodeHandlerMap.get(nodeIdList.get(k));
                    if(!CollectionUtils.isEmpty(crossNodeHandlerList)){
                        int crossHandlerSize = crossNodeHandlerList.size();
                        for (int ci = 0; ci < crossHandlerSize; ci++) {
                            if('（' == processInfoSb.charAt(processInfoSb.length() - 1)){
                                if( null != crossNodeHandlerList.get(ci) && null != crossNodeHandlerList.get(ci).getString("name") ){
                                    processInfoSb.append(crossNodeHandlerList.get(ci).getString("name"));
                                }
                            } else{
                                if( null != crossNodeHandlerList.get(ci) && null != crossNodeHandlerList.get(ci).getString("name") ){
                                    processInfoSb.append("，").append(crossNodeHandlerList.get(ci).getString("name"));
                                }
                            }
                        }
                    }
                } else{
                    List<Long> roleIdList = ruNodeRoleMap.get(nodeIdList.get(k));
                    // A node with no role instances closes its brackets here and skips the shared
                    // closing step, so the bracket is not written twice.
                    if(CollectionUtils.isEmpty(roleIdList)){
                        if(k < nodeSize-1){
                            processInfoSb.append("）->");
                        }  else {
                            processInfoSb.append("）");
                        }
                        continue;
                    }

                    int roleSize = roleIdList.size();
                    if(roleSize>0){
                        for (int i = 0; i < roleSize; i++) {
                            List<DynamicObject> handlerList = roleHandlerMap.get(roleIdList.get(i));
                            if(!CollectionUtils.isEmpty(handlerList)) {
                                int handlerSize = handlerList.size();
                                if (handlerSize > 0) {
                                    for (int j = 0; j < handlerSize; j++) {
                                        if(null != handlerList.get(j)){
                                            // Only the first name written in the node's brackets
                                            // has no leading separator. Every later name is
                                            // preceded by "，".
                                            if('（' == processInfoSb.charAt(processInfoSb.length() - 1)){
                                                processInfoSb.append(handlerList.get(j).getString("name"));
                                            } else{
                                                processInfoSb.append("，").append(handlerList.get(j).getString("name"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every node but the last ends with "）->", and the last ends with "）".
                if(k < nodeSize-1){
                    processInfoSb.append("）->");
                } else{
                    processInfoSb.append("）");
                }
            }
            processMap.put(procNodeEntry.getKey(), processInfoSb.toString());
        }

        return processMap;
    }

    /**
     * 获取多选F7分录中的ID，分录为空时取单选字段的ID
     *
     */
    protected List<Long>  getSecondF7Ids(DynamicObject defNodeOrDefRoleObj, String entryProperty, String multiProperty,
                                         String singleProperty) {

        // If the multi-select entry has rows, their non-empty references give the ids and the
        // single field is ignored. If it has no rows, the single field's id is returned in an
        // immutable one-element list, and this id may be 0 when the field is unset.
        DynamicObjectCollection secondF7Objs = defNodeOrDefRoleObj.getDynamicObjectCollection(entryProperty);
        if (secondF7Objs.size() > 0) {
            return secondF7Objs.stream()
                    .filter(secondF7IdObj -> !HRObjectUtils.isEmpty(secondF7IdObj.getDynamicObject(multiProperty)))
                    .map(secondF7IdObj -> secondF7IdObj.getDynamicObject(multiProperty).getLong("id"))
                    .collect(Collectors.toList());
        } else {
            return Collections.singletonList(defNodeOrDefRoleObj.getLong(singleProperty));
        }
    }

}
