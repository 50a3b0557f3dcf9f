/*
 * Creates, adjusts, expires and syncs the cooperation tasks that hang off main flow tasks in
 * pbs_flowrutask, and notifies the cooperators. Every entry point turns its input into a map from
 * main-task id to cooperator user ids and passes it to generateCooperatorTask. That method loads
 * the main tasks and their existing cooperation tasks and drops main tasks whose status blocks
 * cooperation. It then decides per user whether to reuse an existing task or create one, sets each
 * status from the main task and the cooperator's employment state, saves, marks the affected flow
 * roles PENDING and sends merged messages. Adjust, delete and sync run in a required transaction
 * and rethrow as KDException, while generateCooperatorTask catches its own failures and reports
 * code 0. No state is shared between calls; each method creates its own entity services.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.PerfParamConfigApplicationService;
import kd.opmc.pbs.business.domain.msg.service.MergeMsgSendService;
import kd.opmc.pbs.business.domain.workflow.entityservice.BatchTaskmapEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowCooperatorEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.utils.TodoMsgUtils;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCEmployeeServiceImpl;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;
import kd.opmc.pbs.business.model.CooperatorParamsBo;
import kd.opmc.pbs.common.utils.CommonResultBo;
import kd.opmc.pbs.common.utils.OpmcLogUtils;
import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;
import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;
import kd.sdk.opmc.pbs.business.workflow.model.FlowMsgMergeEnumBO;

/**
 * 流程协办任务表与域表交互service
 */
public class FlowCooperateDomainService {
    private static final Log LOGGER = LogFactory.getLog(FlowCooperateDomainService.class);
    /**
     * Reads the EPA_ISENABLE_COOP customer parameter on every call. A missing or empty value
     * counts as enabled; otherwise only the exact string "1" enables cooperation, so "0", "true"
     * or " 1" all disable it.
     */
    public boolean isEnableCoop() {
        PerfParamConfigApplicationService perfParamConfAppService = new PerfParamConfigApplicationService();
        String isEnableCoop = perfParamConfAppService.getPerfCustomerParamConfig("EPA_ISENABLE_COOP");
        LOGGER.info("isEnableCoop : {0}" , isEnableCoop);
        return StringUtils.isEmpty(isEnableCoop) || "1".equals(isEnableCoop);
    }
    /**
     * 验证当前任务状态用来判断是否可以生成协办任务。
     * @param cooperatorMap key: Long pbs_flowrutask 的id ;value: List<Long >协助者id
     * @param mainTaskMap key:主任务id List<DynamicObject>(pbs_flowrutask) 主任务集合
     * @param errorMsgMap key: Long pbs_flowrutask 的id ;value: Map<Long, String> 协助者Id 协办任务状态
     */
    private void validateAndDeleteMainTaskByStatus(Map<Long , List<Long>> cooperatorMap , Map<Long , DynamicObject> mainTaskMap,
            Map<Long,Map<Long,String>> errorMsgMap){
        //原定任务处于以下状态时不能进行协办生效
        List<String> canNotAdjustCoopTaskStatusList = Arrays.asList(FlowRuTaskStatusEnum.NOT_ACTIVE.getCode(),
                FlowRuTaskStatusEnum.BE_WAITTING.getCode(),
                FlowRuTaskStatusEnum.PROCESSED.getCode(),
                FlowRuTaskStatusEnum.EXPIRED.getCode(),
                FlowRuTaskStatusEnum.RETURNED.getCode(),
                FlowRuTaskStatusEnum.PENDING.getCode());
        // An explicit Iterator is needed so entries can be removed from the caller's cooperatorMap
        // during the loop; removing through the map itself would throw
        // ConcurrentModificationException. The removal changes the map owned by
        // generateCooperatorTask, so its later loop sees only main tasks in allowed statuses.
        Iterator<Map.Entry<Long, List<Long>>> iterator = cooperatorMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Long, List<Long>> coopEntry = iterator.next();
            DynamicObject mainTask = mainTaskMap.get(coopEntry.getKey());
            // Every key is looked up in mainTaskMap, so each requested main-task id is expected to
            // have been loaded. A blocked main task gets one error entry per requested cooperator,
            // all holding the status display text. Example: main task 10 in EXPIRED with
            // cooperators [7, 8] yields errorMsgMap {10: {7: text, 8: text}}.
            if (canNotAdjustCoopTaskStatusList.contains(mainTask.getString("taskstatus"))){
                Map<Long , String> unValidCoopMap = new HashMap<>(16);
                List<Long> coopHandlerList = cooperatorMap.get(mainTask.getLong("id"));
                for(Long coHandlerId : coopHandlerList == null ? Collections.<Long>emptyList() : coopHandlerList){
                    unValidCoopMap.put(coHandlerId,
                            FlowRuTaskStatusEnum.getFlowRuTaskStatusByCode(mainTask.getString("taskstatus")).getText());
                }
                errorMsgMap.put(mainTask.getLong("id") , unValidCoopMap);
                // Dropping the entry here means no cooperation task is created or updated for this
                // main task later.
                iterator.remove();
            }
        }
    }

    /**
     * 根据结果状态和信息生成协办任务
     *
     * @param cooperatorMap
     * @param mainTaskIdReasonMap
     * @return
     */
    public CommonResultBo generateCooperatorTask(Map<Long , List<Long>> cooperatorMap, Map<Long, String> mainTaskIdReasonMap,
                                                 Map<Long, FlowMsgMergeEnumBO> mainTaskIdMsgEnumMap){
        // Code 1 only means the batch ran to the end. Per-user rejections are returned in
        // erroMsgMap as main-task id -> cooperator id -> message, so code 1 does not mean every
        // cooperator got a usable task.
        CommonResultBo resultBo = new CommonResultBo();
        // When cooperation is disabled, the method returns code 0 before loading anything, and the
        // message is not localized.
        if (!isEnableCoop()) {
            return new CommonResultBo(0, "coop is not enable,please insure sys params 'EPA_ISENABLE_COOP' is open.");
        }
        // A null map returns code 0. An empty map continues and loads nothing.
        if(null == cooperatorMap){
            return new CommonResultBo(0, ResManager.loadKDString("入参为空", "FlowCooperateDomainService_0", "opmc-pbs-business", new Object[0]));
        }
        //1.查询主任务
        List<Long> mainTaskIdList = new ArrayList<>(cooperatorMap.keySet());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] mainTaskDyns = flowRuTaskEntityService.loadTasksByIds(mainTaskIdList);
        // Task ids are unique, so the merge function only guards against duplicate rows; the
        // result is a plain id -> main task lookup.
        Map<Long , DynamicObject> mainTaskMap = Arrays.stream(mainTaskDyns).collect(Collectors.toMap( task -> task.getLong("id"), task -> task, (v1, v2) -> v2));
        //2.查询协办任务
        DynamicObject[] coopTaskDyns = flowRuTaskEntityService.loadCoopTasksByMainTaskIds(mainTaskIdList);
        // Groups existing cooperation tasks by the id of their host task. Main tasks without any
        // cooperation task are absent from this map, which is why the lookup below can return
        // null.
        Map<Long , List<DynamicObject>> coopTaskMap = Arrays.stream(coopTaskDyns).collect(Collectors.groupingBy(ct -> ct.getLong("hosttask.id"),
                Collectors.mapping(ov -> ov, Collectors.toList())));
        // Collects the handlers of existing cooperation tasks plus every requested cooperator.
        // This lets one batch query cover the employment state of every task whose status is set
        // later. The list may contain duplicates.
        List<Long> coopUserIds = Arrays.stream(coopTaskDyns).map(coopTask -> coopTask.getLong("handler.id")).
                collect(Collectors.toList());
        cooperatorMap.forEach((mainTaskId,coopHandlerList) -> {
            if (coopHandlerList != null){
                coopUserIds.addAll(coopHandlerList);
            }
        });
        //用户在职状态
        Map<Long, Boolean>  coopUserIdEnableMap = OPMCEmployeeServiceImpl.getInstance().batchQueryUserIsEnable(coopUserIds);
        Map<Long , Map<Long , String>> erroMsgMap = new HashMap<>();
        String existCoopTaskMsg = ResManager.loadKDString("已存在协办任务。", "FlowCooperateDomainService_6", "opmc-pbs-business", new Object[0]);
        try{
            // Collects every existing or new cooperation task whose status was recalculated, so
            // that all main tasks are saved in one call after the loop.
            List<DynamicObject> coopDynList = new ArrayList<>(10);
            //需要发送消息的协办任务集合
            List<DynamicObject> needSendMsgCoopDynList = new ArrayList<>(10);
            //验证主任务状态是否可以生成协办任务 并 过滤掉不可以进行生成协办任务的主任务ID
            validateAndDeleteMainTaskByStatus(cooperatorMap , mainTaskMap, erroMsgMap);
            // Holds main tasks that have at least one cooperation task ending in PENDING. Their
            // flow roles are marked PENDING only after the tasks are saved.
            List<DynamicObject> needPendingRoleTaskList = new ArrayList<>(10);
            for(Map.Entry<Long , List<Long>> coopEntry : cooperatorMap.entrySet()){  //遍历协助者map
                DynamicObject mainTask = mainTaskMap.get(coopEntry.getKey());  //取出对应主任务dynamic
                Map<Long, String> existCoopMap = new HashMap<>();
                // Null when the main task has no cooperation task yet.
                List<DynamicObject> existCoopTaskDyns = coopTaskMap.get(mainTask.getLong("id")); //该主任务已有的协办任务
                List<Long> coopUserIdList = coopEntry.getValue();  //所有需要添加 协助者号集合
                // Starts with every requested user. Users who already have a cooperation task are
                // removed below, so only users who need a new task remain.
                List<Long> needAddCoopTaskUserIdList = new ArrayList<>(10);  //需要添加的协办任务
                if(coopUserIdList != null){
                    needAddCoopTaskUserIdList.addAll(coopUserIdList);
                }
                List<DynamicObject> needUpdateCoopTaskList = new ArrayList<>(10);  //需要更新的协办任务
                if(!CollectionUtils.isEmpty(existCoopTaskDyns)){ //若当前主任务对应协办任务不为空
                    // If any existing cooperation task of this main task is RETURNED, the EXPIRED
                    // ones are skipped entirely. They are neither reused nor resent, so a returned
                    // task is the one brought back for that user.
                    boolean hasReturnedTask = Boolean.FALSE;
                    List<DynamicObject> returnedTaskList = existCoopTaskDyns.stream().filter(ct -> ct.getString("taskstatus").
                            equals(FlowRuTaskStatusEnum.RETURNED.getCode())).collect(Collectors.toList());
                    if(!CollectionUtils.isEmpty(returnedTaskList)){
                        hasReturnedTask = Boolean.TRUE;
                    }
                    for(DynamicObject existCoopTask : existCoopTaskDyns){
                        //包含退回任务时，跳过已到期任务
                        if(hasReturnedTask && existCoopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.EXPIRED.getCode())){
                            continue;
                        }
                        // A requested user who already has a task gets that task reused and its
                        // status recalculated, instead of a duplicate. If that task is neither
                        // EXPIRED nor RETURNED, the user is also reported as already having a
                        // task. Example: user 7 is requested and has a WAITING task; the task is
                        // recalculated and saved, and {7: message} is added to the errors.
                        if(coopUserIdList != null && coopUserIdList.contains(existCoopTask.getLong("handler.id"))){
                            //协助者任务未到期且未退回时返回错误提示
                            if(!existCoopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.EXPIRED.getCode()) &&
                                !existCoopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.RETURNED.getCode())){
                                existCoopMap.put(existCoopTask.getLong("handler.id"), existCoopTaskMsg );
                            }
                            needUpdateCoopTaskList.add(existCoopTask);
                            // Boxing to Long makes List.remove(Object) remove the user id by
                            // value, so no new task is generated for this user.
                            needAddCoopTaskUserIdList.remove(Long.valueOf(existCoopTask.getLong("handler.id")));
                        } else if(existCoopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.RETURNED.getCode())){
                            needUpdateCoopTaskList.add(existCoopTask);
                        }else if (existCoopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.WAITING.getCode())){
                            //若当前协办任务是待处理状态，是需要再重新发消息的
                            needSendMsgCoopDynList.add(existCoopTask);
                        }
                    }
                }
                //该主任务下已存在的协办任务
                updateStatusAndSendMessageHandle(mainTask, needUpdateCoopTaskList, coopUserIdEnableMap, coopDynList,
                        needSendMsgCoopDynList, needPendingRoleTaskList);

                //该主任务下新增的协办任务
                List<DynamicObject> needAddCoopTaskList = generateCoopTask(needAddCoopTaskUserIdList , mainTask); //生成新的协办任务
                updateStatusAndSendMessageHandle(mainTask, needAddCoopTaskList,
                        coopUserIdEnableMap, coopDynList, needSendMsgCoopDynList, needPendingRoleTaskList);
                // Only main tasks that produced at least one error get an entry in erroMsgMap.
                if (existCoopMap.size() > 0) {
                    erroMsgMap.put(mainTask.getLong("id") , existCoopMap);
                }
            }
            if(coopDynList.size() > 0){
                // One save covers reused and new cooperation tasks of all main tasks.
                flowRuTaskEntityService.save(coopDynList.toArray(new DynamicObject[0]));
            }
            // 更新流程角色状态为pending
            pendingRole(needPendingRoleTaskList);
            // The workflow type and the urge-message enum for the whole batch are taken from the
            // first loaded main task.
            sendCooperatorMessage(needSendMsgCoopDynList, mainTaskDyns.length > 0 ? mainTaskDyns[0] : null, mainTaskIdReasonMap, mainTaskIdMsgEnumMap);
            resultBo.setCode(1);
            resultBo.setErroMsgMap(erroMsgMap);
            resultBo.setSumResult(ResManager.loadKDString("协办任务调整成功。", "FlowCooperateDomainService_7", "opmc-pbs-business", new Object[0]));
        }catch (Exception e){
            OpmcLogUtils.error("generateCooperatorTask", e.getMessage());
            LOGGER.error(e);
            resultBo.setCode(0);
            resultBo.setSumResult(e.getMessage());
        }
        return resultBo;
    }

    /**
     * Each task gets its status from the main task and is queued for saving. It is queued for a
     * message only if it ended in WAITING; PENDING and NOT_ACTIVE tasks are saved without
     * notifying anyone.
     */
    private void updateStatusAndSendMessageHandle(DynamicObject mainTask, List<DynamicObject> coopTaskDys,
                                        Map<Long,Boolean>  coopUserIdEnableMap, List<DynamicObject> coopDynList,
                                      List<DynamicObject> needSendMsgCoopDynList, List<DynamicObject> needPendingRoleTaskList) {
        if(!CollectionUtils.isEmpty(coopTaskDys)){
            for(DynamicObject coopTask : coopTaskDys){
                setCoopTaskStatus(mainTask , coopTask, coopUserIdEnableMap, needPendingRoleTaskList);
                coopDynList.add(coopTask);
              if(coopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.WAITING.getCode())){
                  needSendMsgCoopDynList.add(coopTask);
              }
            }
        }
    }

    /**
     * 更新流程角色状态为pending.
     * @param needPendingRoleTaskList 协办任务对应的主任务
     */
    protected void pendingRole(List<DynamicObject> needPendingRoleTaskList) {
        // The list may repeat a main task when several of its cooperators are not employed, so
        // role ids can repeat. An empty list skips both the query and the save.
        if (needPendingRoleTaskList.size() > 0) {
            List<Long> ruRoleIdList = needPendingRoleTaskList.stream().map(e -> e.getLong("flowrurole.id")).
                    collect(Collectors.toList());
            FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
            DynamicObject[] ruRoleDyns = flowRuRoleEntityService.queryByRuRoleIds(ruRoleIdList);
            if (null != ruRoleDyns && ruRoleDyns.length > 0) {
                for (DynamicObject ruRole : ruRoleDyns) {
                    // Every loaded role is set to PENDING whatever its current status.
                    ruRole.set("rolestatus", FlowRuRoleStatusEnum.PENDING.getCode());
                }
            }
            flowRuRoleEntityService.save(ruRoleDyns);
        }
    }

    private void sendCooperatorMessage(List<DynamicObject> needSendMsgCoopDynList, DynamicObject mainTask, Map<Long, String> mainTaskIdReasonMap, Map<Long, FlowMsgMergeEnumBO> mainTaskIdMsgEnumMap) {
        // Nothing is sent when no cooperation task is in WAITING.
        if(needSendMsgCoopDynList.size() > 0){
            String workflowType = mainTask.getString("flowruproc.workflowtype");
            Map<Long, Boolean> ret = new HashMap<>();
            if(!workflowType.contains("3")){//3:行业管理-指标协办任务不发送消息
                List<Long> coopIdList = needSendMsgCoopDynList.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
                OpmcLogUtils.info("sendCooperatorMessageLogic", "needSendMsgCoopDynList is :" + coopIdList);
                //催办类消息时使用主任务的消息枚举
                FlowMsgMergeEnumBO flowMsgMergeEnumBO = assembleFlowMsgMergeEnumBO(workflowType);
                if (mainTaskIdMsgEnumMap != null){
                    FlowMsgMergeEnumBO mainTaskMsgEnumBo = mainTaskIdMsgEnumMap.get(mainTask.getLong("id"));
                    if (mainTaskMsgEnumBo != null && mainTaskMsgEnumBo.getSingle() != null &&
                            TodoMsgUtils.urgeMsgs.contains(mainTaskMsgEnumBo.getSingle())){
                        flowMsgMergeEnumBO = mainTaskMsgEnumBo;
                    }
                }
                sendCooperatorMessageLogic(needSendMsgCoopDynList.toArray(new DynamicObject[0]), flowMsgMergeEnumBO, ret, mainTaskIdReasonMap);
            }
        }
    }

    /**
     * Builds unsaved cooperation tasks, one per user id; an empty list returns an empty list. Each
     * task copies the main task except the ignored keys and links back through hosttask. It also
     * gets iscotask true, iscohandlerdeal false, a handler loaded with id, name and number, and a
     * new id. All tasks from one call share the same create and modify time.
     */
    protected List<DynamicObject> generateCoopTask(List<Long> needAddCoopTaskUserIdList , DynamicObject mainTask){
        List<DynamicObject> newCoopTaskDynList = new ArrayList<>(10);
        Date now = new Date();
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for(Long coopUserId : needAddCoopTaskUserIdList){
            DynamicObject coopTaskDy = flowRuTaskEntityService.generateEmptyDynamicObject();
            // These keys are excluded from the copy because each one is set explicitly below for
            // the new cooperation task.
            Set<String> ignoreKeys = new HashSet<>();
            ignoreKeys.add("id");
            ignoreKeys.add("hosttask");
            ignoreKeys.add("iscotask");
            ignoreKeys.add("iscohandlerdeal");
            ignoreKeys.add("handler");
            ignoreKeys.add("createtime");
            ignoreKeys.add("modifytime");

            HRDynamicObjectUtils.copy(mainTask, coopTaskDy,ignoreKeys);//复制主任务的值
            coopTaskDy.set("hosttask", mainTask);
            coopTaskDy.set("iscotask",Boolean.TRUE);
            coopTaskDy.set("iscohandlerdeal",Boolean.FALSE);
            coopTaskDy.set("handler", UserServiceHelper.getUserInfoByID(coopUserId, "id,name,number"));
            // The id is generated before saving, so later steps can read task ids when queuing and
            // batching messages.
            coopTaskDy.set("id", ORM.create().genLongId("pbs_flowrutask"));
            coopTaskDy.set("createtime" , now);
            coopTaskDy.set("modifytime" , now);
            newCoopTaskDynList.add(coopTaskDy);
        }
        return  newCoopTaskDynList;
    }

    /**
     * 根据协办操作类型分派处理
     * @param cooperatorMap
     * @param cooperatorEnum
     * @return
     */
    public CommonResultBo setCooperator(Map<Long , List<Long>> cooperatorMap, FlowCooperatorEnum cooperatorEnum){
        // Dispatches on the code of cooperatorEnum through a handler map built on each call. An
        // unknown code gives code 0 and a localized message instead of throwing.
        CommonResultBo resultBo = new CommonResultBo();
        if(null == cooperatorMap){
            resultBo.setCode(0);
            resultBo.setSumResult(ResManager.loadKDString("入参为空", "FlowCooperateDomainService_0", "opmc-pbs-business", new Object[0]));
            return resultBo;
        }

        CooperatorParamsBo cooperatorParamsBo = new CooperatorParamsBo();
        cooperatorParamsBo.setCooperatorMap(cooperatorMap);
        cooperatorParamsBo.setCooperatorEnum(cooperatorEnum);
        Map<String, Function<CooperatorParamsBo, CommonResultBo>> cooperatorOpMap = initCooperatorOpMap();
        if(null != cooperatorOpMap.get(cooperatorParamsBo.getCooperatorEnum().getCode())){
            resultBo = cooperatorOpMap.get(cooperatorParamsBo.getCooperatorEnum().getCode()).apply(cooperatorParamsBo);
        }else{
            resultBo.setCode(0);
            resultBo.setSumResult(ResManager.loadKDString("参数错误，找不到协办任务处理器。", "FlowCooperateDomainService_9", "opmc-pbs-business", new Object[0]));
        }
        return resultBo;
    }

    /**
     * ADD runs generateCooperatorTask with no reason or message-enum maps. ADJUST runs
     * adjustCooperator and DEL runs deleteCooperator, each receiving only the cooperator map.
     */
    private Map<String , Function<CooperatorParamsBo , CommonResultBo>> initCooperatorOpMap(){
        Map<String , Function<CooperatorParamsBo , CommonResultBo>> cooperatorOpMap = new HashMap<>(16);
        /*新增协办任务*/
        cooperatorOpMap.put(FlowCooperatorEnum.ADD_COOPERATOR.getCode(),
                coopParamsBo -> generateCooperatorTask(coopParamsBo.getCooperatorMap(), null, null));
        /*调整协办任务*/
        cooperatorOpMap.put(FlowCooperatorEnum.ADJUST_COOPERATOR.getCode(),
                coopParamsBo -> adjustCooperator(coopParamsBo.getCooperatorMap()));
        /*删除协办任务*/
        cooperatorOpMap.put(FlowCooperatorEnum.DEL_COOPERATOR.getCode(),
                coopParamsBo -> deleteCooperator(coopParamsBo.getCooperatorMap()));
        return cooperatorOpMap;
    }

    /**
     * 调整协办任务
     * @param cooperatorMap 协办任务入参
     * @return  处理结果
     */
    public CommonResultBo adjustCooperator(Map<Long , List<Long>> cooperatorMap){
        // Adjusting means expiring every existing cooperation task of the given main tasks and
        // then generating again from cooperatorMap. A cooperator left out of the new request keeps
        // an EXPIRED task. Because every reused task is EXPIRED at that point, requested users are
        // not reported as already having a task.
        CommonResultBo resultBo = new CommonResultBo();
        if(null == cooperatorMap){
            resultBo.setCode(0);
            resultBo.setSumResult(ResManager.loadKDString("入参为空", "FlowCooperateDomainService_0", "opmc-pbs-business", new Object[0]));
            return resultBo;
        }
        //1.查询主任务
        List<Long> mainTaskIdList = new ArrayList<>(cooperatorMap.keySet());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] mainTaskDyns = flowRuTaskEntityService.loadTasksByIds(mainTaskIdList);
        //2.查询协办任务
        DynamicObject[] coopTaskDyns = flowRuTaskEntityService.loadCoopTasksByMainTaskIds(mainTaskIdList);
        // Joins or starts a transaction, so the expiry, the regeneration and the role updates
        // commit together or roll back when this method throws or the regeneration fails.
        TXHandle txhandle = TX.required();
        try{
            //更新协办任务状态为 已到期
            for (DynamicObject coopTask : coopTaskDyns){
                coopTask.set("taskstatus", FlowRuTaskStatusEnum.EXPIRED.getCode());
            }
            flowRuTaskEntityService.save(coopTaskDyns);

            // Failures inside generateCooperatorTask are caught there and return code 0; the
            // expiry above is then rolled back and that result returned.
            CommonResultBo generateResultBo = generateCooperatorTask(cooperatorMap, null, null);
            if (1 != generateResultBo.getCode()) {
                txhandle.markRollback();
                return generateResultBo;
            }

            Set<Long> ruroleIdSet = Arrays.stream(mainTaskDyns).map(e1 -> e1.getLong("flowrurole.id")).
                    collect(Collectors.toSet());
            // 检测角色是否仍有暂缓任务，没有则角色回到running状态

            FlowCooperateRuProcDomainService flowCooperateRuProcDomainService = new FlowCooperateRuProcDomainService();
            // Maps each role id to whether the role still has a pending task after the
            // regeneration above.
            Map<Long, Boolean> rolePendingMap = flowCooperateRuProcDomainService.judeIsRoleHasPendingTask(new ArrayList<>(ruroleIdSet));
            FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
            // 查询流程状态为pending的角色
            DynamicObject[] ruRoleDyns = flowRuRoleEntityService.queryRoleByIdsAndStatus(new ArrayList<>(ruroleIdSet), FlowRuRoleStatusEnum.PENDING.getCode());
            List<DynamicObject> needUpdatRuroleList = new ArrayList<>(10);
            for (DynamicObject ruRole : ruRoleDyns){
                if (ruRole.getString("rolestatus").equals(FlowRuRoleStatusEnum.PENDING.getCode()) &&
                        !rolePendingMap.get(ruRole.getLong("id"))) {
                    ruRole.set("rolestatus", FlowRuRoleStatusEnum.RUNNING.getCode());
                    needUpdatRuroleList.add(ruRole);
                }
            }
            if (needUpdatRuroleList.size() > 0) {
                flowRuRoleEntityService.save(needUpdatRuroleList.toArray(new DynamicObject[0]));
            }
            resultBo.setCode(1);
            resultBo.setSumResult(ResManager.loadKDString("协办任务调整成功。", "FlowCooperateDomainService_7", "opmc-pbs-business", new Object[0]));
        }catch (Exception e){
            txhandle.markRollback();
            OpmcLogUtils.error("adjustCooperator", e);
            // Rethrows after marking the rollback so the caller sees the failure. The handle is
            // closed in finally either way.
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }finally {
            txhandle.close();
        }
        return resultBo;
    }

    /**
     * 删除协办任务
     * @param cooperatorMap 协办任务入参
     * @return  处理结果
     */
    public CommonResultBo deleteCooperator(Map<Long , List<Long>> cooperatorMap){
        // Only the keys of cooperatorMap are used; the cooperator lists are ignored and every
        // cooperation task of each main task is expired.
        CommonResultBo resultBo = new CommonResultBo();
        if(null == cooperatorMap){
            resultBo.setCode(0);
            resultBo.setSumResult(ResManager.loadKDString("入参为空", "FlowCooperateDomainService_0", "opmc-pbs-business", new Object[0]));
            return resultBo;
        }
        //1.主任务ID
        List<Long> mainTaskIdList = new ArrayList<>(cooperatorMap.keySet());
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        //2.查询协办任务
        DynamicObject[] coopTaskDyns = flowRuTaskEntityService.loadCoopTasksByMainTaskIds(mainTaskIdList);
        TXHandle txhandle = TX.required();
        try{
            //删除协办任务即就更新对应协办任务的任务状态为"已到期"
            for (DynamicObject coopTask : coopTaskDyns){
                coopTask.set("taskstatus", FlowRuTaskStatusEnum.EXPIRED.getCode());
            }
            flowRuTaskEntityService.save(coopTaskDyns);

            // 如果主任务待处理或处理中，角色回到"运行中"的状态，否则为未启动
            DynamicObject[] mainTaskDyns = flowRuTaskEntityService.queryTaskByPks(mainTaskIdList);
            //角色 主任务的map
            Map<Long, DynamicObject> roleMainTaskMap = Arrays.stream(mainTaskDyns).collect(Collectors
                    .toMap(mo -> mo.getLong("flowrurole.id"),mv -> mv, (v1, v2) -> v1));
            List<Long> ruRoleIdList = Arrays.stream(mainTaskDyns).map(tk -> tk.getLong("flowrurole.id")).
                    collect(Collectors.toList());
            FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
            DynamicObject[] ruRoleDyns = flowRuRoleEntityService.queryByRuRoleIds(ruRoleIdList);
            // Only roles currently PENDING are checked for tasks still in PENDING.
            List<Long > needUpdateRuRoleIdList = Arrays.stream(ruRoleDyns).
                    filter(r -> r.getString("rolestatus").equals(FlowRuRoleStatusEnum.PENDING.getCode()))
                            .map(rr -> rr.getLong("id")).collect(Collectors.toList());
            Map<Long, DynamicObject> ruRoleMap = Arrays.stream(ruRoleDyns).collect(Collectors
                    .toMap(ro -> ro.getLong("id"),rv -> rv, (v1, v2) -> v2));
            DynamicObject[] roleTaskDyns = flowRuTaskEntityService.queryTasksByRoleIds(needUpdateRuRoleIdList);
            //角色任务Map
            Map<Long , List<Long>> pendingTaskRoleMap = Arrays.stream(roleTaskDyns).
                    filter(rt -> rt.getString("taskstatus").equals(FlowRuTaskStatusEnum.PENDING.getCode())).
                    collect(Collectors.groupingBy(tk -> tk.getLong("flowrurole.id"),
                            Collectors.mapping(rtk -> rtk.getLong("id"), Collectors.toList())));
            //需要更新的
            List<DynamicObject> tobeUpdatRuroles = new ArrayList<>(10);
            for(DynamicObject ruRole : ruRoleDyns){
                //挂起的角色中，暂缓任务的角色Map中找不到就进行修改处理
                if(needUpdateRuRoleIdList.contains(ruRole.getLong("id")) && !pendingTaskRoleMap.containsKey(ruRole.getLong("id"))){
                    String mainTaskStatus = roleMainTaskMap.get(ruRole.getLong("id")).
                            getString("taskstatus");
                    if(mainTaskStatus.equals(FlowRuTaskStatusEnum.WAITING.getCode()) ||
                            mainTaskStatus.equals(FlowRuTaskStatusEnum.PROCESSING.getCode())){
                        ruRole.set("rolestatus", FlowRuRoleStatusEnum.RUNNING.getCode());
                    }else{
                        ruRole.set("rolestatus", FlowRuRoleStatusEnum.NOT_ACTIVE.getCode());
                    }
                    tobeUpdatRuroles.add(ruRole);
                }
            }
            if(tobeUpdatRuroles.size() > 0){
                flowRuRoleEntityService.save(tobeUpdatRuroles.toArray(new DynamicObject[0]));
            }
            resultBo.setCode(1);
            resultBo.setSumResult(ResManager.loadKDString("协办任务删除成功。", "FlowCooperateDomainService_5", "opmc-pbs-business", new Object[0]));
        }catch (Exception e){
            txhandle.markRollback();
            OpmcLogUtils.error("FlowCooperateDomainService.deleteCooperator", e.getMessage());
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }finally {
            txhandle.close();
        }
        return resultBo;
    }

    /**
     * 根据主任务状态和协办人在职状态设置协办任务状态
     * @param mainTask 主任务
     * @param coopTaskDyn  协办任务
     * @param coopUserIdEnableMap 协办用户在职信息map key：协办人 value：是否在职
     */
    protected void setCoopTaskStatus(DynamicObject mainTask, DynamicObject coopTaskDyn,
                                   Map<Long, Boolean> coopUserIdEnableMap, List<DynamicObject> needPendingRoleTaskList){
        //如果主任务的状态在：待处理或处理中，协办人在职则协办任务为待处理，否则为暂缓
        //如果主任务的状态是未启动，则协办也为未启动
        if(mainTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.WAITING.getCode()) ||
                mainTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.PROCESSING.getCode())){
            long handlerId = coopTaskDyn.getLong("handler.id");
            // Boolean.TRUE.equals treats both a false value and a missing entry as not employed,
            // which gives PENDING.
            if (Boolean.TRUE.equals(coopUserIdEnableMap.get(handlerId))) {
                coopTaskDyn.set("taskstatus", FlowRuTaskStatusEnum.WAITING.getCode());
            } else {
                coopTaskDyn.set("taskstatus", FlowRuTaskStatusEnum.PENDING.getCode());
                // The main task is queued so pendingRole marks its flow role PENDING after the
                // save.
                needPendingRoleTaskList.add(mainTask);
            }
        }else if(mainTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.NOT_ACTIVE.getCode()) ){
            coopTaskDyn.set("taskstatus", FlowRuTaskStatusEnum.NOT_ACTIVE.getCode());
        }
    }

    /**
     * 根据主任务列表查询协办任务
     * @param mainTaskIdList 主任务ID列表
     * @return 返回key为mainTaskId value为对应协办任务列表
     */
    public Map<Long , List<DynamicObject>> getCooperatorByMainTaskIds(List<Long> mainTaskIdList){
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        DynamicObject[] coopTaskDyns = flowRuTaskEntityService.loadCoopTasksByMainTaskIds(mainTaskIdList);
        // Main tasks without cooperation tasks are absent from the result rather than mapped to
        // empty lists.
        return Arrays.stream(coopTaskDyns).collect(Collectors.groupingBy(ct -> ct.getLong("hosttask.id"),
                Collectors.mapping(ov -> ov, Collectors.toList())));
    }

    /**
     * 协办任务处理
     * @param msgDtoList
     */
    public void dealCooperateTasks(List<SendMessageDTO> msgDtoList) {
        // When cooperation is disabled, the method returns silently, before the empty-input check.
        if (!isEnableCoop()) {
            return;
        }
        if(CollectionUtils.isEmpty(msgDtoList)){
            LOGGER.error("【OPMC】-dealCooperateTasks , param msgDtoList is null.");
            return;
        }
        //查出所有需要进行查询协办人的任务ID
        List<Long> mainTaskIdList = new ArrayList<>(10);
        Map<Long,String> mainTaskIdReasonMap = new HashMap<>(16);
        Map<Long,FlowMsgMergeEnumBO> mainTaskIdMsgEnumMap = new HashMap<>(16);
        for(SendMessageDTO dto : msgDtoList){
            // Only tasks from DTOs not flagged isCoTaskSendMsg are searched for cooperators.
            // Reasons and message enums are recorded for every DTO's tasks, and a later DTO
            // overwrites an earlier one for the same task id.
            if (!dto.isCoTaskSendMsg() && !CollectionUtils.isEmpty(dto.getTasks())){
                mainTaskIdList.addAll(dto.getTasks());
            }
            if (!CollectionUtils.isEmpty(dto.getTasks())) {
                dto.getTasks().forEach(taskId -> {
                    mainTaskIdReasonMap.put(taskId, dto.getReason());
                    mainTaskIdMsgEnumMap.put(taskId, dto.getMsgEnumBO());
                });
            }
        }
        if (mainTaskIdList.size() > 0) {
            FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
            DynamicObject[] mainTaskDyns = flowRuTaskEntityService.queryTaskByPks(mainTaskIdList);
            // Keeps only main tasks that are not cooperation tasks and are not PROCESSED. If none
            // remain, no lookup or generation happens.
            List<DynamicObject> mainTaskList = Arrays.stream(mainTaskDyns).
                    filter(mt -> mt.getBoolean("iscotask") == false && !mt.getString("taskstatus").equals(FlowRuTaskStatusEnum.PROCESSED.getCode())).
                    collect(Collectors.toList());
            if (mainTaskList.isEmpty()) {
                return;
            }
            // The activity and workflow type of the first remaining task are used for the
            // cooperator lookup of every handler in the list.
            Long activityId = mainTaskList.get(0).getLong("activity");
            String businessType = mainTaskList.get(0).getString("flowruproc.workflowtype");
            Set<Long> userIdSet = mainTaskList.stream().map(mt -> mt.getLong("handler.id")).collect(Collectors.toSet());
            // The lookup returns handler user id -> cooperator user ids for that activity and
            // workflow type.
            Map<Long, List<Long>> cooperatorMap = new EPAActevalobjServiceImpl().getCooperator(activityId, new ArrayList<>(userIdSet), businessType);
            Map<Long, List<Long>> mainTaskCoopMap = new HashMap<>(16);
            for (DynamicObject mainTask : mainTaskList) {
                // A main task whose handler has no cooperators maps to null.
                // generateCooperatorTask then creates no new task for it but still handles its
                // existing RETURNED and WAITING ones.
                mainTaskCoopMap.put(mainTask.getLong("id"), cooperatorMap.get(mainTask.getLong("handler.id")));
            }

            generateCooperatorTask(mainTaskCoopMap, mainTaskIdReasonMap, mainTaskIdMsgEnumMap);
        }
    }

    /**
     * 发送协办任务生成后提醒信息
     * @param coopTaskDyns
     * @param msgEnumBO 消息合并枚举实体类，此参数用来替换页面参数url中formId参数
     */
    protected void sendCooperatorMessageLogic(DynamicObject[] coopTaskDyns, FlowMsgMergeEnumBO msgEnumBO,
                                              Map<Long , Boolean> ret,  Map<Long,String> mainTaskIdReasonMap) {

        // Loads the perf-file name of each distinct evaluation object. The name is sent as the
        // actevalobj URL parameter.
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        //根据评价对象ID，查询评价对象绩效档案名称
        Map<Long , String> actevalObjPerffileNames = iepaActevalobjService.queryActEvalObjPerffileNamesByObjIds(Arrays.stream(coopTaskDyns).
                map(e -> e.getLong("flowruproc.actevalobj")).distinct().collect(Collectors.toList()));

        // 按流程定义角色分组
        Map<Long , List<DynamicObject>> coopTaskMap = Arrays.stream(coopTaskDyns)
                .collect(Collectors.groupingBy(tk -> tk.getLong("flowrurole.flowdefrole.id"),
                        Collectors.mapping(task -> task, Collectors.toList())));

        List<Long> evaObjIdList = Arrays.stream(coopTaskDyns).
                map(e -> e.getLong("flowruproc.actevalobj"))
                .distinct().collect(Collectors.toList());

        //将协办任务按处理人对于主任务分组
        /*
        * List<Map<key：处理人   value:同一主任务处理人下的待办任务集合>>
        * */
        List<Map<Long,List<DynamicObject>>> handlerBatchTasksList = new ArrayList<>(10);
        /*
        * List<Map<key：处理人  value:待办任务集合>>
        * key：处理人
        * */
        List<Map<Long,List<DynamicObject>>> firstMergeBatchTasksList = new ArrayList<>(10);
        /*
        角色内按处理人分组
         */
        coopTaskMap.forEach((roleDefId , roleDefTasks) -> {
            // Within each flow definition role, tasks are grouped by cooperator. Below they are
            // split again by the handler of the host task, so each batch holds one cooperator's
            // tasks for one main-task handler within one role.
            firstMergeBatchTasksList.add(roleDefTasks.stream().
                    collect(Collectors.groupingBy(tk -> tk.getLong("handler.id"), Collectors.toList())));
        });
        for(Map<Long,List<DynamicObject>> taskMap : firstMergeBatchTasksList){
            for(Map.Entry<Long,List<DynamicObject>> taskEntry : taskMap.entrySet()){
                List<DynamicObject> sameHandlerTaskList = taskEntry.getValue();
                // Example: cooperator 7 has tasks A and B for handler 1 and task C for handler 2
                // in the same role. That gives two batches, {7: [A, B]} and {7: [C]}, and so two
                // messages.
                Map<Long,List<DynamicObject>> sameHostTaskMap = sameHandlerTaskList.stream().
                        collect(Collectors.groupingBy(tk -> tk.getLong("hosttask.handler.id"), Collectors.toList()));
                for(Map.Entry<Long,List<DynamicObject>> sameHostTaskEntry : sameHostTaskMap.entrySet()){
                    Map<Long,List<DynamicObject>> mergeTaskMap = new HashMap<>(16);
                    mergeTaskMap.put(taskEntry.getKey(),sameHostTaskEntry.getValue());
                    handlerBatchTasksList.add(mergeTaskMap);
                }
            }
        }
        // Each batch map holds exactly one entry, so sum equals the number of batches and all
        // batch ids are allocated in one call.
        int sum = 0;
        for(Map<Long,List<DynamicObject>> handlerBatchTasks : handlerBatchTasksList){
            for(Map.Entry<Long,List<DynamicObject>> entry : handlerBatchTasks.entrySet()){
                sum = sum + 1;
            }
        }
        // Batch ids are consumed in list order here and again in the second loop. Both loops must
        // walk handlerBatchTasksList in the same order so that each message's batchTaskId matches
        // its mapping rows.
        long[] newBatchIds = ORM.create().genLongIds("pbs_batchtaskmap", sum);
        int i = 0;
        FlowRuSecondDomainService flowRuSecondDomainService  = new FlowRuSecondDomainService();
        FlowHandlerBatchDomainService flowHandlerBatchDomainService = new FlowHandlerBatchDomainService();
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        List<DynamicObject> batchTaskMapDyList = new ArrayList<>(10);
        // Task id -> evaluation object id, used when building the batch mapping rows.
        Map<Long, Long> taskActevaObjMap = Arrays.stream(coopTaskDyns)
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getLong
                        ("flowruproc.actevalobj"), (v1, v2) -> v2));
        List<Long> allUserIdList = new ArrayList<>(10);
        for(Map<Long,List<DynamicObject>> handlerBatchTasksMap : handlerBatchTasksList){
            for(Map.Entry<Long,List<DynamicObject>> aHandlerEntry : handlerBatchTasksMap.entrySet()){
                allUserIdList.add(aHandlerEntry.getKey());
                List<Long> aTaskIds = aHandlerEntry.getValue().stream().map(e -> e.getLong("id")).
                        collect(Collectors.toList());
                Long newBatchId = newBatchIds[i++];
                batchTaskMapDyList.addAll(flowRuSecondDomainService.generateBatchTaskDetails(newBatchId, aTaskIds, taskActevaObjMap));
            }
        }
        //保存批量任务映射表数据
        BatchTaskmapEntityService batchTaskmapEntityService = new BatchTaskmapEntityService();
        // Mapping rows for all batches are saved before any message is sent, including batches
        // whose cooperator is skipped later for not being employed.
        batchTaskmapEntityService.save(batchTaskMapDyList.toArray(new DynamicObject[0]));

        //查询评价对象
        DynamicObject[] actEvaObjDyns = (DynamicObject[]) LocalServiceInvokeHelper.getServiceInstanceMethod("opmc","epa", "IEPAActevalobjService", "getActevalobjArrayById",
                evaObjIdList);
        // Evaluation objects loaded through a local service call, indexed by id so each message
        // can carry the object of its batch.
        Map<Long, DynamicObject> actEvaObjMap = Arrays.stream(actEvaObjDyns).collect(Collectors.toMap(e -> e.getLong("id"),
                v -> v, (v1,v2) -> v2));
        //批量查询用户在职状态
        Map<Long, Boolean>  userEnableMap = flowHandlerBatchDomainService.batchQueryUserIsEnable(allUserIdList);
        // Resets the index so the message loop reuses the same batch ids in the same order.
        i = 0;
        for(Map<Long,List<DynamicObject>> handlerBatchTasksMap : handlerBatchTasksList){
            for(Map.Entry<Long,List<DynamicObject>> taskEntry : handlerBatchTasksMap.entrySet()){
                //按与生成批量任务映射时相同的顺序取批量ID
                List<Long> taskIdList = taskEntry.getValue().stream().map(e -> e.getLong("id")).
                        collect(Collectors.toList());
                long newBatchId = newBatchIds[i++];
                // 按创建时间排序，时间为空的排在前边
                taskEntry.getValue().sort((o1, o2) -> {
                    // Tasks with no create time sort first and the rest go from oldest to newest.
                    // The first task after sorting supplies the evaluation object, mask and
                    // perf-file name for the message.
                    Date time1 = o1.getDate("createtime");
                    Date time2 = o2.getDate("createtime");
                    if (time1 == null) {
                        return -1;
                    }
                    if (time2 == null) {
                        return 1;
                    }
                    return time1.compareTo(time2);
                });

                //取第一个任务的评价对象ID
                long actevalobjId = taskEntry.getValue().get(0).getLong("flowruproc.actevalobj");
                DynamicObject actEvaObj = actEvaObjMap.get(actevalobjId);
                //按评价对象数选择单条或多条消息枚举
                long evalObjCount = taskEntry.getValue().stream().map(e -> e.getLong("flowruproc.actevalobj")).distinct().count();
                // A batch touching one evaluation object uses the single-task enum, and several
                // use the multiple one. For example, tasks on objects [3, 3] use single, while [3,
                // 4] use multiple.
                FlowRuMsgMergeEnum msgEnum = evalObjCount > 1 ? msgEnumBO.getMultiple() : msgEnumBO.getSingle();
                //生成消息合并跳转url,并将生成的url放入入参params中
                Map<String,String> urlParams = Maps.newHashMapWithExpectedSize(3);
                // The form id for the message link is derived from the chosen enum, the batch's
                // tasks and the definition node of the batch's first task.
                urlParams.put("formId",flowHandlerBatchDomainService.getMessageFormId(msgEnum, taskEntry.getValue(),
                        flowRuNodeEntityService.queryDefNodeByTaskId(taskEntry.getValue().get(0).getLong("id"))));
                // Links the message to the mapping rows saved under the same batch id.
                urlParams.put("batchTaskId",String.valueOf(newBatchId));
                urlParams.put("mask",String.valueOf(actevalobjId));
                List<Long> userIds = Collections.singletonList(taskEntry.getKey());
                // Cooperators who are missing from userEnableMap or marked false get no message,
                // and ret gets no entry for their tasks.
                if(userEnableMap.get(taskEntry.getKey()) == null || userEnableMap.get(taskEntry.getKey()) == false) { //离职人员跳过
                    continue;
                }
                String reason;
                try {
                    // The reason is taken from the first host task in the batch with a non-empty
                    // reason. The add and sync paths pass null, so their messages carry no reason.
                    if (mainTaskIdReasonMap != null) {
                        List<DynamicObject> sendMsgTasks = taskEntry.getValue();
                        for (DynamicObject sendMsgTask : sendMsgTasks) {
                            long hostTaskId = sendMsgTask.getLong("hosttask.id");
                            reason = mainTaskIdReasonMap.get(hostTaskId);
                            if (StringUtils.isNotEmpty(reason)) {
                                urlParams.put("reason", reason);
                                break;
                            }
                        }
                    }
                    urlParams.put("actevalobj",actevalObjPerffileNames.get(actevalobjId));
                    //消息合并发送
                    MergeMsgSendService mergeMsgSendService = new MergeMsgSendService();
                    // One merged message per batch, sent to the single cooperator with the
                    // template and tag of the chosen enum.
                    mergeMsgSendService.sendMessageWithUrl(msgEnum.getTemplateId(), userIds,
                            actEvaObj, urlParams,msgEnum.getTag());
                    // ret records success for every task in the batch. A failure is recorded as
                    // false in the catch, and the remaining batches are still sent.
                    taskIdList.forEach(e -> {
                        ret.put(e, true);
                    });
                } catch (Exception exp) {
                    LOGGER.error(exp.getMessage(), exp);
                    taskIdList.forEach(e -> {
                        ret.put(e, false);
                    });
                }
            }
        }

    }

    /**
     * Workflow type "2" selects the PBS evaluation pair. "1" and every other value get the
     * indicator-formulation pair, so the "1" branch yields the same result as the default.
     */
    protected FlowMsgMergeEnumBO assembleFlowMsgMergeEnumBO(String workflowType) {
        FlowMsgMergeEnumBO flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.EPA_INDICATORFORMULATE_COOP
                , FlowRuMsgMergeEnum.EPA_INDICATORFORMULATE_COOP_MUL);
        if (HRStringUtils.equals(workflowType, "1")){
            flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.EPA_INDICATORFORMULATE_COOP
                    , FlowRuMsgMergeEnum.EPA_INDICATORFORMULATE_COOP_MUL);
        }
        if (HRStringUtils.equals(workflowType, "2")){
            flowMsgMergeEnumBO = new FlowMsgMergeEnumBO(FlowRuMsgMergeEnum.PBS_EVALUATION_COOP
                    , FlowRuMsgMergeEnum.PBS_EVALUATION_COOP_MUL);
        }
        return flowMsgMergeEnumBO;
    }

    /**
     * 协办任务同步(cooperatorMap key为主任务处理人 value为协办人。)
     *
     * @param activityId 活动ID
     * @param cooperatorMap 协办参数
     * @return
     */
    public CommonResultBo syncCooperator(Long activityId, Map<Long , List<Long>> cooperatorMap, String workflowType){
        // Here the keys of cooperatorMap are main-task handler ids. They are turned into main-task
        // id -> cooperators using the main tasks found for those handlers, the activity and the
        // workflow type. The result starts at code 0 and is replaced by the result of
        // generateCooperatorTask.
        CommonResultBo resultBo = new CommonResultBo();
        resultBo.setCode(0);
        if(null == cooperatorMap || cooperatorMap.isEmpty()){
            OpmcLogUtils.error("syncCooperator", "【OPMC】-dealCooperateTasks , param cooperatorMap is null.");
            return resultBo;
        }
        TXHandle txhandle = TX.required();
        try{
            List<Long> mainTaskHandlerIdList = new ArrayList<>(10);
            mainTaskHandlerIdList.addAll(cooperatorMap.keySet());// 用户ID
            if(mainTaskHandlerIdList.size() > 0){
                FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
                // 查询主任务
                DynamicObject[] mainTaskDyns = flowRuTaskEntityService.queryMainTasks(mainTaskHandlerIdList, activityId, workflowType);
                Map<Long, List<Long>> mainTaskCoopMap = new HashMap<>(16);
                for (DynamicObject mainTask : mainTaskDyns){
                     mainTaskCoopMap .put(mainTask.getLong("id"), cooperatorMap.get(mainTask.getLong("handler.id")));
                }
                // Failures inside generateCooperatorTask are caught there and return code 0
                // without rolling back this transaction.
                // generateCooperatorTask sends the messages of the co-tasks it leaves waiting.
                resultBo = generateCooperatorTask(mainTaskCoopMap , null, null);
            }
        }catch (Exception e){
            txhandle.markRollback();
            resultBo.setCode(0);
            OpmcLogUtils.error("syncCooperator", e.getMessage());
            // Marks the rollback and rethrows so the caller sees the failure. The handle is always
            // closed in finally.
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }finally {
            txhandle.close();
        }
        return resultBo;
    }
}
