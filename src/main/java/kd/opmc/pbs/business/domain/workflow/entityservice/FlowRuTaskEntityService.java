package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.utils.TodoMsgUtils;
import kd.opmc.pbs.common.constants.NodeTypeConstants;

/**
 * description: 绩效流程执行任务 服务
 */
public class FlowRuTaskEntityService extends BaseOpmcEntityService {

    private static final Log log = LogFactory.getLog(FlowRuTaskEntityService.class);

    /**
     * One helper for the whole class, bound to "pbs_flowrutask" and handed to the base class
     * through getServiceHelper; the count calls below name the same entity by string, so both must
     * change together.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowrutask");

    /**
     * Wide field list with dotted paths into flowruproc, flowrurole, flowrunode and handler. It is
     * used by most full queries and by save() to read the pre-save state, so every field added
     * here also makes each save read more.
     */
    private static final String TASK_UPDATE_FIELDS = "id,taskstatus, updatestatustime, modifier, modifytime, handler,handler.enable,handler.isactived, " +
            "flowruproc.procstatus, flowruproc.actevalobj, flowruproc.employee,flowruproc.workflowtype, flowrunode,flownodedef, flowrurole.flowdefrole, assessyear, " +
            "flowrurole, assessperiod, activity, perforg,isreplace, iscrossevaluate, entryentity,flowruproc,flowrunode.index,flowrurole.id,flowrurole.turnoversort,isrollbacked,iscotask," +
            "iscohandlerdeal,hosttask.id,batchno,isskipexpired";

    /**
     * Supplies the shared helper for the "pbs_flowrutask" entity.
     */
    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 查询任务信息
     *
     * @param pk 任务表id
     * @return 运行任务
     */
    public DynamicObject queryTaskByPk(Long pk){
        // Loads one task by primary key with the full TASK_UPDATE_FIELDS selection.
        return queryOne(TASK_UPDATE_FIELDS, pk);
    }

    /**
     * 查询节点Id
     *
     * @param pk 任务表id
     * @return 运行任务
     */
    public DynamicObject queryNodeIdByPk(Long pk){
        // Selects only the task id and its run-node id, for callers that need nothing else.
        return queryOriginalOne("id,flowrunode.id", pk);
    }

    /**
     * Loads tasks by id with the full field list; save() uses it to capture the pre-save state
     * before writing.
     */
    public DynamicObject[] queryTaskByPks(List<Long> pks){
        // A null id list is swapped for an empty list so the "in" filter is always built from a
        // real collection.
        if (pks == null) {
            pks = new ArrayList<>(10);
        }
        QFilter filter = new QFilter("id", "in", pks);
        return query(TASK_UPDATE_FIELDS, new QFilter[]{filter});
    }

    /**
     * 查询任务原始信息
     *
     * @param pk 任务表id
     * @return 原始任务
     */
    public DynamicObject queryOriginalTaskByPk(Long pk){
        return queryOriginalOne("flowrunode,flowrurole, flowrunode.index, " +
                "flowruproc,flowruproc.defproc", pk);
    }

    /**
     * 根据流程实例Id获取任务信息
     *
     * @param ruProcId 流程实例Id
     * @return 返回结果
     */
    public DynamicObject[] queryTasksByProcId(Long ruProcId){
        // The literal status codes "20" and "30" are used here and in several other methods
        // instead of enum constants, so a change to the enum codes will not reach these filters.
        QFilter qFilter = new QFilter("flowruproc", "=", ruProcId).and("taskstatus", "in", Arrays.asList("20", "30"));
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据流程实例Id获取等待中的任务信息
     *
     * @param ruProcId 流程实例Id
     * @return 返回结果
     */
    public DynamicObject[] queryWaittingTasksByProcId(Long ruProcId){
        // Keeps only the WAITING tasks of a single process, with the full field list.
        QFilter qFilter = new QFilter("flowruproc", "=", ruProcId).and("taskstatus", "=", FlowRuTaskStatusEnum.WAITING.getCode());
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据流程实例Id获取等待中的任务信息
     *
     * @param ruProcIds 流程实例Id
     * @return 返回结果
     */
    public DynamicObject[] queryWaittingTasksByProcIds(Set<Long> ruProcIds){
        // Set-based form of the WAITING lookup for many processes in one query.
        QFilter qFilter = new QFilter("flowruproc", "in", ruProcIds).and("taskstatus", "=", FlowRuTaskStatusEnum.WAITING.getCode());
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     *根据流程实例Id，获取所有的任务信息
     *
     * @param ruProcId  流程实例Id
     * @return   返回结果
     */
    public DynamicObject[] queryAllTasksByProcId(Long ruProcId){
        QFilter qFilter = new QFilter("flowruproc", "=", ruProcId);
        // Returns every task of the process in any status, with a narrow field list: no node, no
        // co-task flag.
        return query("id, taskstatus, updatestatustime, flowrurole, handler,batchno", new QFilter[]{qFilter});
    }

    /**
     *根据批次号获取处理中or待处理的非协办任务信息
     *
     * @param batchNo  批次号
     * @return   返回结果
     */
    public DynamicObject[] queryTasksByBatchNo(String batchNo){
        // Selects the node definition, index and name and the workflow type, enough for callers to
        // group tasks from one batch by node.
        String selectFields = "id, taskstatus, flowruproc.id, flowruproc.workflowtype, flowrunode.id,flowrunode.flownodedef.id,flowrunode.index,flowrunode.name,"+
                "flowrurole.id,handler.id,updatestatustime,modifier,createtime,modifytime,iscotask";
        QFilter qFilter = new QFilter("batchno", "=", batchNo)
                .and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode()));
        // Co-tasks are excluded by comparing iscotask with the string "1", while other methods
        // here compare it with Boolean values.
        qFilter.and("iscotask","!=","1");
        return query(selectFields, new QFilter[]{qFilter});
    }

    /**
     * 根据流程节点获取等待 or 处理中的任务处理人
     *
     * @param ruNodeIds 流程节点Id
     * @return 返回结果
     */
    public DynamicObject[] queryTaskHandlersByNodeIds(List<Long> ruNodeIds){
        // Only the process and handler columns are returned, which suits callers that just collect
        // who currently holds tasks on these nodes.
        QFilter qFilter = new QFilter("flowrunode", "in", ruNodeIds).and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode()));
        return query("flowruproc, handler", new QFilter[]{qFilter});
    }

    /**
     * 获取节点上最后一次处理的任务
     *
     * @param ruNodeId 流程节点Id
     * @return 返回结果
     */
    public DynamicObject queryLastTaskByNodeId(Long ruNodeId){
        QFilter qFilter = new QFilter("flowrunode", "=", ruNodeId).and("taskstatus", "=", FlowRuTaskStatusEnum.PROCESSED.getCode());
        // The descending order on updatestatustime is what makes the single returned row the
        // latest PROCESSED task on the node.
        return queryOriginalOne("id", new QFilter[]{qFilter}, "updatestatustime desc");
    }

    /**
     * 根据流程角色Id集获取非协办任务信息
     *
     * @param ruRoleIds 流程角色Id
     * @return 返回结果
     */
    public DynamicObject[] querySpecifyTaskByRoleIds(List<Long> ruRoleIds){
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        // Limits the role lookup to main tasks, leaving out co-tasks, with the full field list.
        qFilter.and("iscotask","=",Boolean.FALSE);
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Id集获取任务信息
     *
     * @param ruRoleIds 流程角色Id
     * @return 返回结果
     */
    public DynamicObject[] queryOriginalSpecifyTaskByRoleIds(List<Long> ruRoleIds){
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        // Returns every status, including expired ones, with just id, status and role id.
        return queryOriginalArray("id,taskstatus,flowrurole.id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Id获取最后一次处理的任务
     *
     * @param ruRoleId 流程角色Id
     * @return 返回任务
     */
    public DynamicObject queryLastTaskByRoleId(Long ruRoleId){
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId).and("taskstatus", "=", FlowRuTaskStatusEnum.PROCESSED.getCode());
        // Same newest-first ordering as queryLastTaskByNodeId, applied per role.
        return queryOriginalOne("id", new QFilter[]{qFilter}, "updatestatustime desc");
    }

    /**
     * 根据流程角色Id获取已处理的任务，按更新状态时间倒序
     *
     * @param ruRoleIds 流程角色Id
     * @return 返回任务
     */
    public DynamicObject[] queryLastTaskByRoleIds(List<Long> ruRoleIds){
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds).and("taskstatus", "=", FlowRuTaskStatusEnum.PROCESSED.getCode());
        // Returns all PROCESSED tasks of the roles, newest status change first; rows of different
        // roles are mixed in that single order.
        return queryOriginalArray("id", new QFilter[]{qFilter}, "updatestatustime desc");
    }

    /**
     * 根据流程角色Id获取已处理的任务
     *
     * @param ruRoleId 流程角色Id
     * @return 返回任务
     */
    public DynamicObject[] queryTaskByRoleId(Long ruRoleId){
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId).and("taskstatus", "=", FlowRuTaskStatusEnum.PROCESSED.getCode());
        // Unordered list of PROCESSED task ids for one role.
        return queryOriginalArray("id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Id获取有效状态的任务
     *
     * @param ruRoleId 流程角色Id
     * @return 返回任务
     */
    public DynamicObject[] queryValidTaskByRoleId(Long ruRoleId){
        // Treats six statuses as valid: WAITING, PROCESSING, PROCESSED, BE_WAITTING, RETURNED and
        // PENDING.
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId).and("taskstatus", "in",
                Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(),FlowRuTaskStatusEnum.PROCESSING.getCode(),
                        FlowRuTaskStatusEnum.PROCESSED.getCode(), FlowRuTaskStatusEnum.BE_WAITTING.getCode(),
                        FlowRuTaskStatusEnum.RETURNED.getCode(),FlowRuTaskStatusEnum.PENDING.getCode()));
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Id统计有效状态的任务数
     *
     * @param ruRoleId 流程角色Id
     * @return 任务数
     */
    public int countValidTaskByRoleId(Long ruRoleId){
        // Counts only four statuses, leaving out BE_WAITTING and PENDING, so for the same role
        // this count can be lower than the length of queryValidTaskByRoleId.
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId).and("taskstatus", "in",
                Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(),FlowRuTaskStatusEnum.PROCESSING.getCode(),
                        FlowRuTaskStatusEnum.PROCESSED.getCode(), FlowRuTaskStatusEnum.RETURNED.getCode()));
        return count("pbs_flowrutask", new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Id获取等待 or 处理中的任务信息
     *
     * @param ruRoleId 流程角色Id
     * @return 返回任务
     */
    public DynamicObject[] queryUnhandTaskByRoleId(Long ruRoleId){
        // Full field list for the role's tasks in the literal statuses "20" and "30".
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId).and("taskstatus", "in", Arrays.asList("20", "30"));
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     *  根据流程角色Id获取未完成的任务个数（未完成指等待处理、处理中、被占用、未激活、挂起的任务）
     *  该方法，用于判断角色能否激活，
     * @param ruRoleId 流程角色Id
     * @return 任务数
     */
    public int countUnhandTaskByRoleId(Long ruRoleId){
        // Only WAITING, PROCESSING, BE_WAITTING, NOT_ACTIVE and PENDING count as unfinished, so
        // PROCESSED, RETURNED or EXPIRED tasks never block the role; a result of 0 means nothing
        // is outstanding.
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId).and("taskstatus", "in",
                Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode(),
                        FlowRuTaskStatusEnum.BE_WAITTING.getCode(),FlowRuTaskStatusEnum.NOT_ACTIVE.getCode(),FlowRuTaskStatusEnum.PENDING.getCode() ));
        return count("pbs_flowrutask", new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色生成任务，没有处理人的任务置为挂起
     *
     * @param ruNode      流程节点
     * @param ruRole      流程角色
     * @param handlerIds  处理人ID集
     * @param isReplace   是否替换审核人
     * @return 返回任务
     */
    public List<DynamicObject> generateTaskByRuRole(DynamicObject ruNode,DynamicObject ruRole, List<Long> handlerIds, boolean isReplace){
        // Delegates to the three-argument overload, which marks every task NOT_ACTIVE, and then
        // turns tasks whose handler reads back as 0 into PENDING. For example, handlerIds [1001,
        // 0] give one NOT_ACTIVE task and one PENDING task. Nothing is saved here.
        List<DynamicObject> tasks = this.generateTaskByRuRole(ruRole, handlerIds, isReplace);
        for(DynamicObject task : tasks){
            if(task.getLong("handler")==0L){
                task.set("taskstatus", FlowRuTaskStatusEnum.PENDING.getCode());
            }
        }
        return tasks;
    }

    /**
     * 设置 更新状态时间，修改人和修改时间
     *
     * @param tasks 任务数组
     */
    public void setTaskModifyStatus(DynamicObject[] tasks){
        // One Date and one user id are shared by all tasks, so a batch gets identical
        // status-change and modify times; the objects are changed in memory only.
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        for (DynamicObject task : tasks) {
            task.set("updatestatustime", date);
            task.set("modifier", userId);
            task.set("modifytime", date);
        }
    }

    /**
     * 根据流程角色生成未激活的任务
     *
     * @param ruRole     流程角色
     * @param handlerIds 处理人ID集
     * @param isReplace  是否替换审核人
     * @return 返回多个任务实体
     */
    public List<DynamicObject> generateTaskByRuRole(DynamicObject ruRole, List<Long> handlerIds, boolean isReplace){
        // An empty handler list yields an empty result, and a null list throws a
        // NullPointerException at size().
        List<DynamicObject> tasks = new ArrayList<>(handlerIds.size());
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        for (Long handlerId : handlerIds) {
            // Each handler gets its own new empty object; no row is written until a save call.
            DynamicObject task = this.generateEmptyDynamicObject();
            // 基础字段
            task.set("creator", userId);
            task.set("createtime", date);
            task.set("modifier", userId);
            task.set("modifytime", date);
            task.set("updatestatustime", date);

            // 业务字段
            task.set("flowruproc", ruRole.get("flowruproc"));
            task.set("flowrunode", ruRole.get("flowrunode"));
            task.set("flowrurole", ruRole);
            task.set("handler", handlerId);

            // Year, period, activity and org are copied from the role so that tasks can be
            // filtered by them without a join.
            task.set("assessyear", ruRole.get("assessyear"));
            task.set("assessperiod", ruRole.get("assessperiod"));
            task.set("activity", ruRole.get("activity"));
            task.set("perforg", ruRole.get("perforg"));
            task.set("isreplace", isReplace);
            // Every generated task starts NOT_ACTIVE whatever its handler; the four-argument
            // overload then overrides this for handler 0.
            task.set("taskstatus", FlowRuTaskStatusEnum.NOT_ACTIVE.getCode());

            tasks.add(task);
        }
        return tasks;
    }

    /**
     * 根据流程角色生成 协评 任务
     *
     * @param ruRole     流程角色
     * @param handlerIds 处理人ID集
     * @param isReplace  是否替换审核人
     * @return 返回多个任务实体
     */
    public List<DynamicObject> generateCrossTaskByRuRole(DynamicObject ruRole, List<Long> handlerIds, boolean isReplace){
        // Builds tasks the same way as generateTaskByRuRole, with iscrossevaluate set as well.
        List<DynamicObject> tasks = new ArrayList<>(handlerIds.size());
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        for (Long handlerId : handlerIds) {
            DynamicObject task = this.generateEmptyDynamicObject();
            // 基础字段
            task.set("creator", userId);
            task.set("createtime", date);
            task.set("modifier", userId);
            task.set("modifytime", date);
            task.set("updatestatustime", date);

            // 业务字段
            task.set("flowruproc", ruRole.get("flowruproc"));
            task.set("flowrunode", ruRole.get("flowrunode"));
            task.set("flowrurole", ruRole);
            task.set("handler", handlerId);

            task.set("assessyear", ruRole.get("assessyear"));
            task.set("assessperiod", ruRole.get("assessperiod"));
            task.set("activity", ruRole.get("activity"));
            task.set("perforg", ruRole.get("perforg"));
            task.set("isreplace", isReplace);
            // 设置为协评任务
            task.set("iscrossevaluate", Boolean.TRUE);
            task.set("taskstatus", FlowRuTaskStatusEnum.NOT_ACTIVE.getCode());

            tasks.add(task);
        }
        return tasks;
    }

    /**
     * 根据旧任务生成等待处理的新任务
     *
     * @param oldTask      任务
     * @param date         时间
     * @param userId       操作人
     * @param newHandlerId 新处理人Id
     * @return 返回task
     */
    public DynamicObject generateTaskByOldTask(DynamicObject oldTask, Date date, long userId, Long newHandlerId){
        // Unlike the role-based builders, this one takes the date and operator from the caller and
        // starts the task as WAITING rather than NOT_ACTIVE.
        DynamicObject newTask = generateEmptyDynamicObject();
        // 基础字段
        newTask.set("creator", userId);
        newTask.set("createtime", date);
        newTask.set("modifier", userId);
        newTask.set("modifytime", date);
        newTask.set("taskstatus", FlowRuTaskStatusEnum.WAITING.getCode());
        newTask.set("updatestatustime", date);
        // 业务字段
        newTask.set("flowruproc", oldTask.get("flowruproc"));
        newTask.set("flowrunode", oldTask.get("flowrunode"));
        newTask.set("flowrurole", oldTask.get("flowrurole"));
        newTask.set("handler", newHandlerId);

        newTask.set("assessyear", oldTask.get("assessyear"));
        newTask.set("assessperiod", oldTask.get("assessperiod"));
        newTask.set("activity", oldTask.get("activity"));
        newTask.set("perforg", oldTask.get("perforg"));
        newTask.set("isreplace", Boolean.FALSE);
        return newTask;
    }

    /**
     * 查询所有此流程实例的任务信息
     *
     * @param procId 流程实例Id
     * @return 返回多个任务
     */
    public DynamicObject[] queryAllTaskByProcId(Long procId){
        String selectFields = "id, taskstatus, updatestatustime, flowrurole, handler,batchno,iscotask";
        QFilter filter = new QFilter("flowruproc", "=", procId);
        // Ordered by status-change time, oldest first, and includes batchno and iscotask for
        // callers that rebuild the process history.
        return queryOriginalArray(selectFields, new QFilter[]{filter}, "updatestatustime");
    }

    /**
     * 根据流程节点Ids查询任务信息
     *
     * @param nodeIds 流程节点Ids
     * @return 返回多个任务
     */
    public DynamicObject[] queryTaskByNodeIds(List<Long> nodeIds){
        // Returns every status and includes the role-type name and handler number and name, for
        // display per node.
        String selectFields = "id, taskstatus, flowrunode, updatestatustime, flowrurole.id, flowrurole.roletype.name, handler.id," +
                "handler.number, handler.name,iscotask";
        QFilter filter = new QFilter("flowrunode", "in", nodeIds);
        return queryOriginalArray(selectFields, new QFilter[]{filter});
    }

    /**
     * 根据流程节点Ids查询已处理的任务信息，按更新状态时间升序
     *
     * @param nodeIds 流程节点Ids
     * @return 返回多个任务
     */
    public DynamicObject[] queryTaskWithoutExpiredByNodeIds(List<Long> nodeIds){
        String selectFields = "id, flowrunode.id, updatestatustime, flowrurole.id,flowrurole.name, handler.name,iscotask";
        QFilter filter = new QFilter("flowrunode", "in", nodeIds);
        // Only PROCESSED tasks are kept, so expired ones drop out together with all other
        // statuses; the rows are sorted oldest first.
        filter.and("taskstatus", "=", FlowRuTaskStatusEnum.PROCESSED.getCode());
        return queryOriginalArray(selectFields, new QFilter[]{filter}, "updatestatustime ASC");
    }

    /**
     * 查询可以设置处理人的任务（排除已处理、已作废、已退回的任务）
     *
     * @param nodeIds 流程节点Ids
     * @return 返回多个任务
     */
    public DynamicObject[] queryCanSetHandlerTaskByNodeIds(List<Long> nodeIds){
        String selectFields = "id, taskstatus, flowrunode, updatestatustime, flowrurole.id, flowrurole.roletype.name, handler.number, handler.name";
        QFilter filter = new QFilter("flowrunode", "in", nodeIds);
        // Excludes PROCESSED, EXPIRED and RETURNED; any other status, including NOT_ACTIVE and
        // PENDING, still counts as one whose handler can be changed.
        filter.and("taskstatus", "not in",
                Arrays.asList(FlowRuTaskStatusEnum.PROCESSED.getCode(), FlowRuTaskStatusEnum.EXPIRED.getCode(),FlowRuTaskStatusEnum.RETURNED.getCode()));
        return queryOriginalArray(selectFields, new QFilter[]{filter});
    }

    /**
     * 根据流程角色Id 查询出所有任务信息
     *
     * @param ruRoleId 运行绩效流程角色Id
     * @return 运行任务
     */
    public DynamicObject[] queryTasksByRunRoleId(Long ruRoleId){
        // Every status of one role, full field list.
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId);
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Ids 查询出所有任务信息
     *
     * @param ruRoleIds 运行绩效流程角色Ids
     * @return 运行任务
     */
    public DynamicObject[] queryTasksByRunRoleIds(List<Long> ruRoleIds){
        // Multi-role form of queryTasksByRunRoleId, again with no status filter.
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据任务Ids查询任务信息
     *
     * @param taskIds 运行任务Ids
     * @return 返回结果
     */
    public DynamicObject[] queryTasksByIds(List<Long> taskIds){
        // Adds isdeleteop and the co-task columns (iscotask, iscohandlerdeal, hosttask.id) to the
        // usual status and modify fields.
        String selectFields = "id, taskstatus, updatestatustime, modifier, modifytime, flowrunode, flowruproc.id," +
                "flowrunode.id,flowrunode.index,flowrurole.id,handler.id,isdeleteop,iscotask,iscohandlerdeal,hosttask.id";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        return query(selectFields, new QFilter[]{qFilter});
    }

    /**
     * 根据任务Ids查询任务信息
     *
     * @param taskIds 运行任务Ids
     * @return 返回结果
     */
    public DynamicObject[] queryOriginalTasksByIds(List<Long> taskIds){
        // Same shape as queryTasksByIds, without iscohandlerdeal and hosttask.id, read through
        // queryOriginalArray.
        String selectFields = "id, taskstatus, updatestatustime, modifier, modifytime, flowrunode, flowruproc.id," +
                "flowrunode.id,flowrunode.index,flowrurole.id,handler.id,isdeleteop,iscotask";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        return queryOriginalArray(selectFields, new QFilter[]{qFilter});
    }

    /**
     * 根据任务Ids查询等待 or 处理中的任务信息
     * 用于归并消息通知的绩效任务信息查询
     *
     * @param taskIds 运行任务Ids
     * @return 返回结果
     */
    public DynamicObject[] queryMergerMsgTasksByIds(List<Long> taskIds){
        // Of the given ids, only tasks in the literal statuses "20" and "30" come back, so a task
        // already moved on is dropped from the merged notification.
        String selectFields = "id, taskstatus,flowrunode, flowruproc.id, flowruproc.workflowtype, flowrunode.id,flowrunode.flownodedef.id,flowrunode.index,flowrunode.name,"+
                "flowrurole.id,handler.id,updatestatustime,modifier,createtime,modifytime,iscotask";
        QFilter qFilter = new QFilter("id", "in", taskIds)
                .and("taskstatus", "in", Arrays.asList("20", "30"));
        return query(selectFields, new QFilter[]{qFilter});
    }

    /**
     * Maps task id to status code; ids with no row are simply absent from the map.
     */
    public Map<Long, String> queryTasksStatusByIds(List<Long> taskIds) {
        String selectFields = "id, taskstatus";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        DynamicObject[] dynamicObjects = query(selectFields, new QFilter[]{qFilter});
        // The merge function keeps the later value if an id appears twice, so toMap never throws
        // on duplicate keys.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(task -> task.getLong("id"), task -> task.getString("taskstatus"),(v1,v2) -> v2));
    }

    // 用于加载最新业务数据
    public DynamicObject[] loadTasksByIds(List<Long> taskIds) {
        // Loads the tasks through loadDynamicObjectArray with no field list, unlike the
        // select-based queries above.
        QFilter qFilter = new QFilter("id", "in", taskIds);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }
    /**
     * 根据任务Ids查询任务信息
     *
     * @param taskIds 运行任务Ids
     * @return 返回结果
     */
    public DynamicObject[] queryRuTasksByIds(List<Long> taskIds){
        // Includes entryentity.indicatorid and the rollback and co-task flags.
        QFilter qFilter = new QFilter("id", "in", taskIds);
        return query("id, taskstatus, updatestatustime, modifier, modifytime, flowrunode.id, flowruproc.id,flowrurole.id,handler.id,entryentity.indicatorid,isrollbacked,iscotask,iscohandlerdeal,hosttask.id", new QFilter[]{qFilter});
    }

    /**
     * 根据主任务ids 获取未作废的协办任务信息
     * @param hostTaskIds 主任务ids
     * @return 协办任务
     */
    public DynamicObject[] queryCoTasksByIds(List<Long> hostTaskIds){
        // Co-tasks are found by their hosttask link; expired ones are left out.
        QFilter qFilter = new QFilter("hosttask.id", "in", hostTaskIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        return query("id, taskstatus, updatestatustime, modifier, modifytime,hosttask.id", new QFilter[]{qFilter});
    }

    /**
     * 根据主任务ids 加载未作废的协办任务信息
     * @param hostTaskIds 主任务ids
     * @return 协办任务
     */
    public DynamicObject[] loadCoTasksByIds(List<Long> hostTaskIds){
        // Same filter as queryCoTasksByIds, loaded through loadDynamicObjectArray instead of a
        // field selection.
        QFilter qFilter = new QFilter("hosttask.id", "in", hostTaskIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据主任务IDS 获取主任务和协办任务
     * @param hostTaskIds 主任务ids
     * @return 主任务和协办任务
     */
    public DynamicObject[] queryHostTaskAndCoTaskByIds(List<Long> hostTaskIds){
        // The chained conditions match tasks hosted by the given ids, excluding a zero host id, or
        // the given ids themselves. For ids [5], task 5 and every task whose hosttask is 5 are
        // loaded together.
        QFilter qFilter = new QFilter("hosttask.id", "in", hostTaskIds);
        qFilter.and("hosttask.id","!=",0L);
        qFilter.or("id", "in", hostTaskIds);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }


    /**
     * 根据流程角色Ids 查询出所有未作废的任务信息
     * @param ruRoleIds 运行绩效流程角色Ids
     * @return 运行任务
     */
    public DynamicObject[] loadTasksByRoleIds(List<Long> ruRoleIds){
        // Every non-expired task of the roles, loaded through loadDynamicObjectArray.
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Ids 查询出所有 未作废 + 因跳过而作废的 任务
     * @param ruRoleIds 运行绩效流程角色Ids
     * @return 运行任务
     */
    public DynamicObject[] loadTasksContainSkipsByRoleIds(List<Long> ruRoleIds){
        // First filter: the role's tasks in any status except EXPIRED.
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());

        // Second filter: the role's EXPIRED tasks whose isskipexpired flag is "1".
        QFilter qFilter2 = new QFilter("flowrurole", "in", ruRoleIds);
        qFilter2.and("taskstatus", "=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        qFilter2.and("isskipexpired", "=", "1");

        // Joining the two with or returns all live tasks plus expired ones marked as skipped. For
        // example, an expired task with isskipexpired "1" is included, and one without it is not.
        qFilter.or(qFilter2);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Ids 查询出所有未作废的任务信息
     *
     * @param ruRoleIds 运行绩效流程角色Ids
     * @return 运行任务
     */
    public DynamicObject[] queryTasksByRoleIds(List<Long> ruRoleIds){
        // Non-expired tasks of the roles with indicator ids and the co-task columns.
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
       return query("id, taskstatus, updatestatustime, modifier, modifytime, flowrunode.id, flowruproc.id,flowrurole.id,handler.id,entryentity.indicatorid,isrollbacked,iscotask,iscohandlerdeal,hosttask.id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色ID查询出未作废的非协办任务
     * */
    public DynamicObject[] queryTasksWithoutCotaskByRoleIds(List<Long> ruRoleIds){
        // Same as queryTasksByRoleIds, with co-tasks filtered out by iscotask = false.
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        qFilter.and("iscotask","=",false);
        return query("id, taskstatus, updatestatustime, modifier, modifytime, flowrunode.id, flowruproc.id,flowrurole.id,handler.id,entryentity.indicatorid,isrollbacked,iscotask,iscohandlerdeal,hosttask.id", new QFilter[]{qFilter});
    }

    public DynamicObject[] queryOriginalTasksByRoleIds(List<Long> ruRoleIds){
        // Non-expired tasks of the roles, selecting the entryentity rows with their indicator ids.
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());

        return queryOriginalArray("id, updatestatustime, modifytime,flowrurole.id,entryentity,entryentity.indicatorid", new QFilter[]{qFilter});
    }

    /**
     * @param ruRoleIds 运行绩效流程角色Ids
     * @param needFilter 是否需要过滤任务状态
     * @return 运行任务
     */
    public DynamicObject[] queryOriginalTasksByRoleIds(Set<Long> ruRoleIds,boolean needFilter){
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        // With needFilter true, only PROCESSED, EXPIRED and RETURNED tasks are returned; with
        // false, every task of the roles comes back.
        if (needFilter)
            qFilter.and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.PROCESSED.getCode(),FlowRuTaskStatusEnum.EXPIRED.getCode(),FlowRuTaskStatusEnum.RETURNED.getCode()));

        return queryOriginalArray("id, taskstatus,flowrurole.id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程ids 批量预加载未作废的任务
     * @param ruProcIds 流程实例ids
     * @return 运行任务
     */
    public DynamicObject[] loadTasksByProcIds(List<Long> ruProcIds) {
        // Non-expired tasks for many processes in one load.
        QFilter qFilter = new QFilter("flowruproc", "in", ruProcIds);
        qFilter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据流程ids 批量预加载
     * @param ruProcIds 流程实例ids
     * @return 运行任务
     */
    public DynamicObject[] loadTasksByRowProcIds(List<Long> ruProcIds) {
        // No status filter here, so expired tasks are loaded too, unlike loadTasksByProcIds.
        QFilter qFilter = new QFilter("flowruproc", "in", ruProcIds);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    // 用于加载业务数据
    public DynamicObject[] queryAllTaskByRoleId(Long ruRoleId) {
        // Every status of one role, loaded through loadDynamicObjectArray despite the query-style
        // name.
        QFilter qFilter = new QFilter("flowrurole", "=", ruRoleId);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Ids 查询出 未激活、被占用、挂起的 任务
     * @param ruRoleIds 运行绩效流程角色Ids
     * @return 运行任务
     */
    public DynamicObject[] queryAllTaskByRoleIds(List<Long> ruRoleIds){
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        // Keeps only NOT_ACTIVE, BE_WAITTING and PENDING tasks, with their role and node ids.
        qFilter.and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.NOT_ACTIVE.getCode(),FlowRuTaskStatusEnum.BE_WAITTING.getCode(),FlowRuTaskStatusEnum.PENDING.getCode()));
        return query("id,flowrurole.id,flowrunode.id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程角色Ids 查询出有效状态的任务信息
     * @param ruRoleIds 运行绩效流程角色Ids
     * @return 运行任务
     */
    public DynamicObject[] queryEffectTasksByRoleIds(Set<Long> ruRoleIds){
        QFilter qFilter = new QFilter("flowrurole", "in", ruRoleIds);
        // Of the statuses this file uses, only EXPIRED is left out. The select names the role
        // column as flowrurole_id rather than the dotted form used elsewhere.
        qFilter.and("taskstatus", "in", Arrays.asList(FlowRuTaskStatusEnum.NOT_ACTIVE.getCode(),FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode(),
                FlowRuTaskStatusEnum.PROCESSED.getCode(), FlowRuTaskStatusEnum.BE_WAITTING.getCode(), FlowRuTaskStatusEnum.RETURNED.getCode()
        ,FlowRuTaskStatusEnum.PENDING.getCode()));
        return query("id, flowrurole_id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程实例Id 删除对应的流程任务
     *
     * @param procIds 流程实例ID
     * @return true or false
     */
    public boolean deleteAllTaskByProcInstId(List<Long> procIds){
        QFilter qFilter = new QFilter("flowruproc", "in", procIds);
        // Returns true only when at least one row was deleted; when no task matches,
        // deleteByFilter returns 0 early and this returns false.
        return deleteByFilter(new QFilter[]{qFilter})>0? Boolean.TRUE: Boolean.FALSE;
    }

    // 用于加载业务数据
    public DynamicObject[] loadTasksByCusFilter(QFilter cusFilter) {
        // The caller's filter is used as given, with no status or entity checks added.
        return loadDynamicObjectArray(new QFilter[]{cusFilter});
    }

    /**
     * 根据任务id列表，过滤出不是被处理、被操作中的任务
     *
     * @param ids 任务id列表
     * @return 运行任务
     */
    public DynamicObject[] queryNoOperateTasksById(List<Long> ids) {
        // Keeps the given tasks that are not in the literal statuses "20" or "30", so tasks
        // currently being handled are filtered out.
        QFilter qFilter = new QFilter("id", "in", ids).and("taskstatus", "not in", Arrays.asList("20", "30"));
        return query(TASK_UPDATE_FIELDS,new QFilter[]{qFilter});
    }

    /**
     * 根据流程实例列表获取可以导入分值的任务
     * @param procIds 流程实例ids
     * @return 运行任务
     */
    public DynamicObject[] queryToImportScoreTasks(List<Long> procIds){
        QFilter filter = new QFilter("flowruproc", "in", procIds);
        // Five statuses qualify for score import; NOT_ACTIVE, BE_WAITTING and EXPIRED tasks are
        // left out.
        filter.and("taskstatus","in",Arrays.asList(FlowRuTaskStatusEnum.PROCESSING.getCode(),FlowRuTaskStatusEnum.PROCESSED.getCode(),
                FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.RETURNED.getCode(),FlowRuTaskStatusEnum.PENDING.getCode()));
        return query("id,flowrunode.id",new QFilter[]{filter});
    }

    /**
     * 根据任务ids批量查询任务对应的流程角色状态
     * @param taskIds 任务ids
     * @return key:任务ID value:流程角色状态
     */
    public Map<Long, String> queryRoleStatusByIds(List<Long> taskIds){
        // Maps task id to the status of its run role. On a duplicate id the later value wins, and
        // ids with no row are absent.
        String selectFields = "id, taskstatus,flowrurole.id,flowrurole.rolestatus";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        DynamicObject[] tasks = query(selectFields, new QFilter[]{qFilter});
        return Arrays.stream(tasks).collect(Collectors.toMap(task -> task.getLong("id"),
                task -> task.getString("flowrurole.rolestatus"), (v1, v2) -> v2));
    }

    /**
     * 根据考核对象获取等待 or 处理中的任务
     *
     * @param acteavlobj 考核对象Id
     * @param workflowType 工作流类型
     * @return 返回结果
     */
    public DynamicObject[] queryActeavlObjWorkflowTypeTasks(Long acteavlobj,String workflowType){
        // Matches through the process's evaluated object and workflow type, so tasks of several
        // processes can be returned.
        QFilter qFilter = new QFilter("taskstatus", "in",
                Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode())).
                and("flowruproc.actevalobj","=",acteavlobj).and("flowruproc.workflowtype","=",workflowType);
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * Returns true only when three conditions hold: this handler has PROCESSED tasks on earlier
     * nodes (index below the current one) of the same process whose role is FINISHED; at least one
     * of those nodes' definitions is of type INDICATOR_AUDIT; and the node at index minus one is
     * absent or FINISHED.
     */
    public boolean queryHasSameHandlerCompleteTask(DynamicObject ruNode,Long handlerId){
        String selectFields = "id,flowrunode.flownodedef.id";
        QFilter qFilter = new QFilter("handler.id", "=", handlerId);
        qFilter.and("flowruproc.id","=",ruNode.get("flowruproc.id"));
        qFilter.and("flowrunode.index","<",ruNode.get("index"));
        qFilter.and("taskstatus","=",FlowRuTaskStatusEnum.PROCESSED.getCode());
        qFilter.and("flowrurole.rolestatus","=",FlowRuRoleStatusEnum.FINISHED.getCode());
        DynamicObject[] tasks = queryOriginalArray(selectFields, new QFilter[]{qFilter});

        // Node definitions are looked up once per distinct definition id, not once per task.
        List<Long> nodeDefIdList = Arrays.stream(tasks).map(e -> e.getLong("flowrunode.flownodedef.id")).distinct().collect(Collectors.toList());
        FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
        DynamicObject[] nodeDefDyns = flowDefNodeEntityService.getFlowDefNode(nodeDefIdList);
        boolean hasAuditNode = Boolean.FALSE;
        for (DynamicObject nodeDef : nodeDefDyns){
            // The audit check covers the definitions as a group, so one audit node among the
            // earlier tasks is enough, whichever task it came from.
            if (NodeTypeConstants.INDICATOR_AUDIT.equals(nodeDef.getLong("nodetype.id"))){
                hasAuditNode = Boolean.TRUE;
                break;
            }
        }

        //前一节点存在且未完成时，不视为已处理
        DynamicObject preRuNodeDyn = new FlowRuNodeEntityService().queryRuNodeByIndex(ruNode.getLong("flowruproc.id"),ruNode.getInt("index")-1);
        boolean isPreRuNodeFinished = Boolean.TRUE;
        if (null != preRuNodeDyn){
            if (!preRuNodeDyn.getString("nodestatus").equals(FlowRuNodeStatusEnum.FINISHED.getCode()))
                isPreRuNodeFinished = Boolean.FALSE;
        }

        // All three conditions are needed; an empty task list gives false even though
        // isPreRuNodeFinished defaults to true.
        if (tasks.length>0 && hasAuditNode && isPreRuNodeFinished){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 判断相同处理人是否已在评分类节点处理过任务，如有，记录跳转来源任务
     * @param ruNode 当前节点
     * @param runTask 当前任务
     * @param soureOfJumpTaskMap 跳转映射
     * @return 是否存在
     */
    public boolean queryHasSameHandlerCompleteTaskForEvalWorkflow(DynamicObject ruNode,DynamicObject runTask,Map<Long,Long> soureOfJumpTaskMap){
        // Unlike queryHasSameHandlerCompleteTask, this version also looks at the current node
        // (index at most the current one) and leaves out cross-evaluation tasks and co-tasks. On a
        // match it records the source task in soureOfJumpTaskMap, keyed by the id of runTask.
        Long handlerId = runTask.getLong("handler.id");
        String selectFields = "id,flowrunode.flownodedef.id,flowrurole.turnoversort,flowrunode.id,updatestatustime";
        QFilter qFilter = new QFilter("handler.id", "=", handlerId);//处理人相同
        qFilter.and("flowruproc.id","=",ruNode.get("flowruproc.id"));//流程实例相同
        qFilter.and("flowrunode.index","<=",ruNode.get("index"));//当前节点之前或当前节点
        qFilter.and("taskstatus","=",FlowRuTaskStatusEnum.PROCESSED.getCode());//已处理状态
        qFilter.and("iscrossevaluate","=", Boolean.FALSE);//非协评产生的任务
        qFilter.and("iscotask", "=", Boolean.FALSE);//非协办任务
        // The two log lines mark the role-status condition being added, around the or-free chain
        // of and conditions.
        log.info("【OPMC】-queryHasSameHandlerCompleteTaskForEvalWorkflow before add filter : flowrurole.rolestatus");
        qFilter.and("flowrurole.rolestatus","=",FlowRuRoleStatusEnum.FINISHED.getCode());//角色已跃迁
        log.info("【OPMC】-queryHasSameHandlerCompleteTaskForEvalWorkflow after  filter : flowrurole.rolestatus");

        // Rows come back ordered by node index and then newest status change first; they are
        // grouped below by node definition id.
        DynamicObject[] tasks = queryOriginalArray(selectFields, new QFilter[]{qFilter},"flowrunode.index,updatestatustime DESC");
        Map<Long, List<DynamicObject>> nodeTaskMap = Arrays.stream(tasks).collect(Collectors.groupingBy(e->e.getLong("flowrunode.flownodedef.id"),
                Collectors.mapping(ts -> ts,Collectors.toList())));
        List<Long> nodeDefIdList = Arrays.stream(tasks).map(e -> e.getLong("flowrunode.flownodedef.id")).distinct().collect(Collectors.toList());
        FlowDefNodeEntityService flowDefNodeEntityService = new FlowDefNodeEntityService();
        DynamicObject[] nodeDefDyns = flowDefNodeEntityService.getFlowDefNode(nodeDefIdList);
        List<DynamicObject> nodeDefDynsList = Arrays.stream(nodeDefDyns).collect(Collectors.toList());
        // Definitions are checked in descending entryseq, so the latest-placed scoring definition
        // is tried first.
        nodeDefDynsList.sort((o1,o2)->{
            Integer seq1 = o1.getInt("entryseq");
            Integer seq2 = o2.getInt("entryseq");
            return seq2.compareTo(seq1);
        });
        Boolean hasSameHandlerNode = Boolean.FALSE;
        for (DynamicObject nodeDef : nodeDefDynsList){
            // Only EVALUATE_SCORE and BATCH_EVALUSUMSCORE definitions are considered; other node
            // types are skipped even if the handler processed tasks there.
            if(NodeTypeConstants.EVALUATE_SCORE.equals(nodeDef.getLong("nodetype.id")) ||
               NodeTypeConstants.BATCH_EVALUSUMSCORE.equals(nodeDef.getLong("nodetype.id"))){
                // The lookup relies on the definition id matching the grouping key used for
                // nodeTaskMap, since both come from flowrunode.flownodedef.id.
                List<DynamicObject> nodeTasks = nodeTaskMap.get(nodeDef.getLong("id"));
                // Tasks of that definition are re-sorted newest first, so the most recent
                // qualifying task becomes the jump source.
                nodeTasks.sort((o1,o2)->{
                    Date d1 = o1.getDate("updatestatustime");
                    Date d2 = o2.getDate("updatestatustime");
                    return d2.compareTo(d1);
                });
                for (DynamicObject task : nodeTasks){
                    // A task counts only if it sits on a different run node, or on the same node
                    // under a role with a different turnoversort. For example, runTask 900 on node
                    // 50 with sort 2 skips a task on node 50 with sort 2, then maps 900 to a task
                    // on node 40.
                    if (ruNode.getLong("id") != task.getLong("flowrunode.id") ||
                            runTask.getLong("flowrurole.turnoversort") != task.getLong("flowrurole.turnoversort")){
                        soureOfJumpTaskMap.put(runTask.getLong("id"),task.getLong("id"));
                        hasSameHandlerNode = Boolean.TRUE;
                        break;
                    }
                }
                // Stops at the first definition that produced a match, so at most one entry is
                // added per call.
                if (hasSameHandlerNode) break;
            }
        }
        if (tasks.length > 0 && hasSameHandlerNode){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 统计审核节点上指定处理人状态为40的任务数
     * @param procId 流程实例Id
     * @param handler 处理人Id
     * @return 任务数
     */
    public int countAuditNodeHandlerProceedOrRollBackTasks(Long procId, Long handler) {
        // Counts the handler's tasks in the literal status "40" on INDICATOR_AUDIT nodes of the
        // process.
        QFilter qFilter = new QFilter("flowruproc.id", "=", procId)
                .and("flowrunode.flownodedef.nodetype","=", NodeTypeConstants.INDICATOR_AUDIT)
                .and("handler.id", "=", handler)
                .and("taskstatus", "in", Collections.singletonList("40"));
        return count("pbs_flowrutask", new QFilter[]{qFilter});
    }

    /**
     * Builds a task id to status map, in which a task still shown as WAITING is reported as
     * PROCESSED once any process-log row exists for it.
     */
    public Map<Long,String> getSubmitTaskStatus(List<Long> taskIds){
        Map<Long,String> taskStatusMap = new HashMap<>(16);
        String selectFields = "id, taskstatus";
        QFilter qFilter = new QFilter("id", "in", taskIds);
        DynamicObject[] taskDyns = queryOriginalArray(selectFields, new QFilter[]{qFilter});
        List<Long> needQueryTaskProcLogIdList = new ArrayList<>(10);
        for (DynamicObject task : taskDyns){
            // Only WAITING tasks are checked against the log; all other statuses are returned as
            // stored.
            if (task.getString("taskstatus").equals(FlowRuTaskStatusEnum.WAITING.getCode())){
                //表示当前状态为待处理，很可能已经处理成功了，需要再捞一层任务日志看看
                needQueryTaskProcLogIdList.add(task.getLong("id"));
            }
            taskStatusMap.put(task.getLong("id"),task.getString("taskstatus"));
        }
        FlowRuTaskProcLogEntityService flowRuTaskProcLogEntityService = new FlowRuTaskProcLogEntityService();
        // When no task is WAITING, the log service receives an empty id list.
        DynamicObject[] rutaskProcLogDyns = flowRuTaskProcLogEntityService.queryRuTaskProcLogByTaskIds(needQueryTaskProcLogIdList);
        for (DynamicObject rutaskProcLog : rutaskProcLogDyns){
            // A log row overrides the stored status. For example, task 7, WAITING with a log row,
            // maps to PROCESSED, while task 8 in PROCESSING stays as stored.
            taskStatusMap.put(rutaskProcLog.getLong("flowrutask"), FlowRuTaskStatusEnum.PROCESSED.getCode());
        }
        return taskStatusMap;
    }

    // 加载业务数据
    public DynamicObject[] loadTasksByProcIdsAndStatus(List<Long> ruProcIds,List<String> taskStatusCodes,List<Long> currentNodeIds) {
        // All three conditions are "in" filters, so a task matches when its process, status and
        // node are each in the given lists.
        QFilter qFilter = new QFilter("flowruproc", "in", ruProcIds);
        qFilter.and("taskstatus","in",taskStatusCodes).and("flowrunode","in", currentNodeIds);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }


    /**
     * 根据考核对象和工作流类型查询状态为70的任务
     * @param actevalObjs 考核对象ids
     * @param workflowType 工作流类型
     * @return 运行任务
     */
    public DynamicObject[] queryBeWattingTaskByActevalObj(List<Long> actevalObjs,String workflowType){
        // The status is matched as the literal "70"; only id, evaluated object and status are
        // selected.
        QFilter qFilter = new QFilter("flowruproc.actevalobj", "in", actevalObjs);
        qFilter.and("flowruproc.workflowtype","=",workflowType).and("taskstatus","=","70");
        return queryOriginalArray("id,flowruproc.actevalobj,taskstatus", new QFilter[]{qFilter});
    }


    /**
     * 任务变更后处理，更新待办消息状态
     *
     * @param oldTaskList 变更前任务
     * @param newTaskList 变更后任务
     */
    protected void postProcessAfterTaskChange(DynamicObject[] oldTaskList, DynamicObject[] newTaskList){
        // Formats each task as "id-status" purely for the log line, so status changes can be
        // traced from the logs.
        List<String> oldTaskStatusList = Arrays.stream(oldTaskList)
                .map(oldTask -> oldTask.getLong("id") + "-" + oldTask.getString("taskstatus"))
                .collect(Collectors.toList());
        List<String> newTaskStatusList = Arrays.stream(newTaskList)
                .map(newTask -> newTask.getLong("id") + "-" + newTask.getString("taskstatus"))
                .collect(Collectors.toList());
        log.info("taskStatusMonitor start,oldTaskList:{},newTaskList:{}", oldTaskStatusList, newTaskStatusList);
        try {
            ArrayList<DynamicObject> tasks = new ArrayList<>(Arrays.asList(newTaskList.length > 0 ? newTaskList : oldTaskList));
            TodoMsgUtils.updateTodoMsgStatus(tasks);
        } catch (Exception e) {
            log.error("TodoMsgUtils.updateTodoMsgStatus error :" + e);
        }
        log.info("taskStatusMonitor end");

    }

    @Override
    public Object[] save(DynamicObject[] tasks) {
        List<Long> taskIds = new ArrayList<>(10);
        // Every task contributes its id, including those not yet saved, so the pre-read runs
        // whenever the array is non-empty.
        for(DynamicObject task : tasks){
            taskIds.add(task.getLong("id"));
        }
        DynamicObject[] oldTasks = new DynamicObject[0];
        // An empty array skips the pre-read, and the hook then gets two empty arrays.
        if (CollectionUtils.isNotEmpty(taskIds)) {
            oldTasks = queryTaskByPks(taskIds);
        }
        Object[] result = super.save(tasks);
        postProcessAfterTaskChange(oldTasks,tasks);
        return result;
    }


    @Override
    public Object saveOne(DynamicObject task) {
        return save(new DynamicObject[]{task});
    }

    /**
     * Converts the collection to an array so it takes the same path as the array save.
     */
    @Override
    public Object[] save(DynamicObjectCollection taskCollection) {
        return save(taskCollection.toArray(new DynamicObject[0]));
    }

    @Override
    public int deleteByFilter(QFilter[] filters) {
        DynamicObject[] oldTasks = query("id,taskstatus", filters);
        if (null == oldTasks || oldTasks.length == 0) {
            return 0;
        }
        int deletedCount = super.deleteByFilter(filters);
        postProcessAfterTaskChange(oldTasks,new DynamicObject[0]);
        return deletedCount;
    }


    /**
     * Converts the keys to an id filter so that deletion takes the hooked deleteByFilter path.
     */
    @Override
    public void delete(Object[] pks) {
        QFilter filter = new QFilter("id", "in", Arrays.asList(pks));
        deleteByFilter(new QFilter[]{filter});
    }

    /**
     * Single-key form, also routed through the hooked deleteByFilter.
     */
    @Override
    public void deleteOne(Object pk) {
        QFilter filter = new QFilter("id", "=", pk);
        deleteByFilter(new QFilter[]{filter});
    }

    @Override
    public Object[] update(DynamicObject[] dobjs) {
        return save(dobjs);
    }

    /**
     * Single-object update through save.
     */
    @Override
    public Object updateOne(DynamicObject dobj) {
        return save(new DynamicObject[]{dobj});
    }

    /**
     * Discards the save result; otherwise the same as updateOne.
     */
    @Override
    public void updateDataOne(DynamicObject dobj) {
        save(new DynamicObject[]{dobj});
    }

    /**
     * Array form of updateDataOne, also through save.
     */
    @Override
    public void updateDatas(DynamicObject[] dobjs) {
        save(dobjs);
    }

    /**
     * 是否存在处理中or待处理的任务
     * @param ruNodeId 流程节点Id
     * @param userId 处理人Id
     * @return 是否存在
     */
    public boolean queryEffectiveTask(long ruNodeId,Long userId){
        // True when the user holds at least one WAITING or PROCESSING task on the node.
        QFilter qFilter = new QFilter("flowrunode", "=", ruNodeId).and("handler","=",userId).and("taskstatus","in",
                Arrays.asList(FlowRuTaskStatusEnum.WAITING.getCode(), FlowRuTaskStatusEnum.PROCESSING.getCode()));
        return this.isExists(qFilter);
    }

    /**
     * Unlike loadCoTasksByIds, applies no status filter, so expired co-tasks are loaded too.
     */
    public DynamicObject[] loadCoopTasksByMainTaskIds(List<Long> mainTaskIds) {
        QFilter qFilter = new QFilter("hosttask.id", "in", mainTaskIds);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Full field list for all co-tasks of the given main tasks, again with no status filter.
     */
    public DynamicObject[] queryCoopTasksByMainTaskIds(List<Long> mainTaskIds) {
        QFilter qFilter = new QFilter("hosttask.id", "in", mainTaskIds);
        return query(TASK_UPDATE_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 根据处理人ID、绩效方案、工作流类型查询任务
     *
     * @param handlerList 处理人ids
     * @param activityId 绩效方案Id
     * @param workflowType 工作流类型
     * @return 运行任务
     */
    public DynamicObject[] queryMainTasks(List<Long> handlerList, Long activityId, String workflowType) {
        // Matches main tasks of any status; only id and handler id are returned.
        QFilter qFilter = new QFilter("handler.id", "in", handlerList);
        qFilter.and("iscotask", "=", Boolean.FALSE);
        qFilter.and("activity", "=", activityId);
        qFilter.and("flowruproc.workflowtype", "=", workflowType);
        return queryOriginalArray("id,handler.id", new QFilter[]{qFilter});
    }

    /**
     * 根据流程实例Id，获取所有的任务信息
     *
     * @param ruProcIdList 流程实例Id
     * @return 返回结果
     */
    public DynamicObject[] queryAllTasksByProcIdList(List<Long> ruProcIdList) {
        // Adds the process and its evaluated object to the fields, so callers can group the tasks
        // by evaluated object.
        QFilter qFilter = new QFilter("flowruproc", "in", ruProcIdList);
        return query("id, taskstatus, updatestatustime, flowrurole, handler,batchno,flowruproc,flowruproc.actevalobj", new QFilter[]{qFilter});
    }

    /*
    * 根据节点定义ID获取等待处理的任务ID
    * @param nodeDefId 节点定义ID
    * @return 任务
    */
    public DynamicObject getTaskId(Long nodeDefId) {
        // Returns a single WAITING task for the node definition, with only its id selected.
        QFilter qFilter = new QFilter("flowrunode.flownodedef.id", "=", nodeDefId)
                .and("taskstatus", "=", FlowRuTaskStatusEnum.WAITING.getCode());
        return queryOriginalOne("id", new QFilter[]{qFilter});
    }

    /**
     * 获取角色下挂起的协办任务
     * @param ruroleIdList 流程角色ids
     * @return key:角色ID value:任务ID列表
     */
    public Map<Long, List<Long>> judgeHasHandUpCoopTask(List<Long> ruroleIdList) {
        // Finds PENDING co-tasks of the given roles, with iscotask compared to the string "1".
        QFilter qFilter = new QFilter("flowrurole.id", "in", ruroleIdList);
        qFilter.and("iscotask", "=", "1");//协办任务
        qFilter.and("taskstatus", "=", FlowRuTaskStatusEnum.PENDING.getCode());
        DynamicObject[] pendingCoopTaskDyns = queryOriginalArray("id,flowrurole.id",new QFilter[]{qFilter});
        Map<Long,List<Long>> pendingRoleMap = new HashMap<>(16);
        // Without matches the empty HashMap is returned; otherwise role ids map to the ids of
        // their pending co-tasks.
        if (null != pendingCoopTaskDyns && pendingCoopTaskDyns.length > 0)
            pendingRoleMap = Arrays.stream(pendingCoopTaskDyns)
                    .collect(Collectors.groupingBy(e->e.getLong("flowrurole.id"),
                            Collectors.mapping(e->e.getLong("id"),Collectors.toList())));
        return pendingRoleMap;

    }
}
