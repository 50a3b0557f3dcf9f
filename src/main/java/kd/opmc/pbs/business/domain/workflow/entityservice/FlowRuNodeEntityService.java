/*
 * Run nodes of process instances (entity pbs_flowrunode): lookups by id, by process, by index and
 * by status, the node definition behind a task, and the generation of the run nodes of new
 * processes, one per node entry of each process's definition, not yet active and not saved.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;

/**
 * 流程运行节点实体操作类
 * 单据类型：pbs_flowrunode
 */
public class FlowRuNodeEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowrunode");

    /**
     * These are the fields read by the two single-node lookups. flownodedef.nodetype.id pulls the
     * node type through the node definition, so callers can read the type without a second query.
     * Any field not listed here is not loaded on those results.
     */
    private static final String NODE_FIELDS = "id,name,index,nodestatus,iscrossnode,flowruproc,flownodedef,"
            + "flownodedef.nodetype.id,handlertype,appointemp,assessyear,assessperiod,activity,perforg,updatestatustime";

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据节点id查询运行节点
     *
     * @param ruNodeId 运行节点id
     * @return 运行节点，含节点定义的节点类型
     */
    public DynamicObject queryRuNodeByPk(long ruNodeId) {
        return queryOne(NODE_FIELDS, ruNodeId);
    }

    /**
     * 根据流程实例和节点序号查询运行节点
     *
     * @param ruProcId 流程实例id
     * @param index    节点序号
     * @return 运行节点，不存在时为null
     */
    public DynamicObject queryRuNodeByIndex(long ruProcId, int index) {
        // index holds the seq of the definition's node entry, as set in batchGenerateRuNode, so
        // this finds the node generated from that entry of the process.
        QFilter filter = new QFilter("flowruproc", QCP.equals, ruProcId).and("index", QCP.equals, index);
        return queryOne(NODE_FIELDS, new QFilter[]{filter});
    }

    /**
     * 根据节点id查询挂起的节点
     */
    public DynamicObject[] queryPendingNodeByIds(Set<Long> nodeIds) {
        // Only ids whose node is PENDING come back, so the result can be shorter than the input
        // set.
        QFilter filter = new QFilter("id", QCP.in, nodeIds)
                .and("nodestatus", QCP.equals, FlowRuNodeStatusEnum.PENDING.getCode());
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据流程实例id查询挂起的节点
     */
    public DynamicObject[] queryPendingNodeByProcIds(Set<Long> procIds) {
        QFilter filter = new QFilter("flowruproc", QCP.in, procIds)
                .and("nodestatus", QCP.equals, FlowRuNodeStatusEnum.PENDING.getCode());
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据节点id查询节点（可修改后保存）
     */
    public DynamicObject[] queryByRuNodeIds(List<Long> ruNodeIds) {
        // Behaves the same as loadRuNodeByIds, including returning an empty array for null or
        // empty input.
        return loadRuNodeByIds(ruNodeIds);
    }

    /**
     * 根据节点id加载节点
     */
    public DynamicObject[] loadRuNodeByIds(List<Long> ruNodeIds) {
        // Null or empty ids return an empty array without running a query.
        if (null == ruNodeIds || ruNodeIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, ruNodeIds)});
    }

    /**
     * 根据任务id查询其运行节点的节点定义
     *
     * @param taskId 任务id
     * @return 节点定义（pbs_flowdefnode），不存在时为null
     */
    public DynamicObject queryDefNodeByTaskId(long taskId) {
        // Reads only the task id and, through the task's run node, the id of that node's
        // definition.
        DynamicObject task = new FlowRuTaskEntityService().queryOriginalOne("id,flowrunode.flownodedef.id", taskId);
        if (null == task) {
            return null;
        }
        // A missing reference reads as 0, which is mapped to null here instead of querying id 0.
        long defNodeId = task.getLong("flowrunode.flownodedef.id");
        return 0L == defNodeId ? null : new FlowDefNodeEntityService().getFlowDefNode(defNodeId);
    }

    /**
     * 批量生成运行节点（未保存）：每个流程实例按其流程定义的节点分录各生成一个节点
     *
     * @param ruProcList  流程实例
     * @param workflowMap 工作流与流程定义，按各自id
     * @return 运行节点，id已分配
     */
    public List<DynamicObject> batchGenerateRuNode(List<DynamicObject> ruProcList, Map<Long, DynamicObject> workflowMap) {
        List<DynamicObject> ruNodeList = new ArrayList<>(10);
        List<DynamicObject> nodeRows = new ArrayList<>(10);
        List<DynamicObject> nodeProcs = new ArrayList<>(10);
        for (DynamicObject ruProc : ruProcList) {
            // A process whose defproc id is not in workflowMap gets no nodes and is skipped
            // without notice.
            DynamicObject flowDef = workflowMap.get(ruProc.getLong("defproc.id"));
            if (null == flowDef) {
                continue;
            }
            for (DynamicObject nodeRow : flowDef.getDynamicObjectCollection("nodeentry")) {
                // nodeRows and nodeProcs are kept parallel, so index i of both holds one node
                // entry and its process. For example, process A with 3 entries and process B with
                // 2 give 5 pairs: A, A, A, B, B.
                nodeRows.add(nodeRow);
                nodeProcs.add(ruProc);
            }
        }
        // Returning here means genLongIds is never asked for zero ids.
        if (nodeRows.isEmpty()) {
            return ruNodeList;
        }
        Map<Long, DynamicObject> defNodeMap = new HashMap<>(16);
        List<Long> defNodeIds = new ArrayList<>(nodeRows.size());
        nodeRows.forEach(row -> defNodeIds.add(row.getLong("id")));
        // All node definitions are loaded in one query. The entry id is used both as the key of
        // this map and as the flownodedef value below, so each entry id is treated as a
        // pbs_flowdefnode id.
        for (DynamicObject defNode : new FlowDefNodeEntityService().getFlowDefNode(defNodeIds)) {
            defNodeMap.put(defNode.getLong("id"), defNode);
        }
        // One call allocates exactly as many ids as there are pairs, so ids[i] belongs to pair i.
        long[] ids = ORM.create().genLongIds("pbs_flowrunode", nodeRows.size());
        // Every node in the batch shares one timestamp and the current user.
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        for (int i = 0; i < nodeRows.size(); i++) {
            DynamicObject nodeRow = nodeRows.get(i);
            DynamicObject ruProc = nodeProcs.get(i);
            DynamicObject ruNode = generateEmptyDynamicObject();
            ruNode.set("id", ids[i]);
            ruNode.set("creator", userId);
            ruNode.set("createtime", date);
            ruNode.set("modifier", userId);
            ruNode.set("modifytime", date);
            ruNode.set("updatestatustime", date);
            ruNode.set("name", nodeRow.getString("nodename"));
            ruNode.set("index", nodeRow.getInt("seq"));
            ruNode.set("flowruproc", ruProc);
            ruNode.set("flownodedef", nodeRow.getLong("id"));
            ruNode.set("iscrossnode", nodeRow.getBoolean("crossscore"));
            DynamicObject defNode = defNodeMap.get(nodeRow.getLong("id"));
            // When no definition was loaded for the entry, handlertype and appointemp stay unset.
            if (null != defNode) {
                ruNode.set("handlertype", defNode.getLong("handlertype.id"));
                ruNode.set("appointemp", defNode.get("appointemp"));
            }
            // Every generated node starts as NOT_ACTIVE. Nothing is saved here, so the caller must
            // save the returned list.
            ruNode.set("nodestatus", FlowRuNodeStatusEnum.NOT_ACTIVE.getCode());
            // Assessment year, period, activity and performance org are copied from the owning
            // process.
            ruNode.set("assessyear", ruProc.get("assessyear"));
            ruNode.set("assessperiod", ruProc.get("assessperiod"));
            ruNode.set("activity", ruProc.getLong("activity.id"));
            ruNode.set("perforg", ruProc.getLong("perforg.id"));
            ruNodeList.add(ruNode);
        }
        return ruNodeList;
    }
}
