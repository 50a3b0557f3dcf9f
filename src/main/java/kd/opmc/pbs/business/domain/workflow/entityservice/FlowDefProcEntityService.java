/*
 * Reads process definitions of entity pbs_flowdefproc by id, either as full records or limited to
 * selected fields, and collects the ids of node entries flagged crossscore. All queries use one
 * static helper that is also returned from getServiceHelper.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 流程定义实体服务类
 * 单据类型：审批流程定义（pbs_flowdefproc）
 */
public class FlowDefProcEntityService extends BaseOpmcEntityService {

    /**
     * Shared by all instances; getCrossNodesByFlowDefId creates a new instance, which still uses
     * this same helper.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowdefproc");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据流程定义id集合查询流程定义实体
     *
     * @param ids 流程定义id集合
     * @return 流程定义实体动态对象数组
     */
    public DynamicObject[] getFlowDefProc(List<Long> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据主键id查询流程定义实体
     *
     * @param id 主键id
     * @return 流程定义实体
     */
    public DynamicObject getFlowDefProc(Long id) {
        QFilter filter = new QFilter("id", QCP.equals, id);
        return HELPER.loadDynamicObject(new QFilter[]{filter});
    }
    /**
     * 获取流程信息工作类型
     *
     * @param ids 流程定义id集合
     * @return 流程定义实体
     */
    public DynamicObject[] getFlowDef(List<Long> ids) {
        QFilter qfilter = new QFilter("id", QCP.in, ids);
        // Requests only id and workflowtype, so the results carry the workflow type without the
        // node entries.
        return HELPER.query("id,workflowtype", new QFilter[]{qfilter});
    }

    /**
     * 根据主键id获取流程定义实体
     *
     * @param pkValue 主键值
     * @return 流程定义实体
     */
    public DynamicObject getFlowDefProcByPkValue(Long pkValue) {
        QFilter qFilter = new QFilter("id", QCP.equals, pkValue);
        // Fields prefixed with nodeentry. pull in the node rows, so the one record returned
        // carries each node's seq, name, type, manualop and crossscore.
        String select = "id, nodeentry,nodeentry.seq,nodeentry.nodename, nodeentry.nodetype,nodeentry.manualop,nodeentry.crossscore";
        return HELPER.queryOne(select, new QFilter[]{qFilter});
    }

    /**
     * 根据流程定义id，获取节点定义列表中勾选了crossscore的节点id列表
     *
     * @param flowDefId 流程定义id
     * @return 勾选了crossscore的节点id列表
     */
    public List<Long> getCrossNodesByFlowDefId(Long flowDefId) {
        List<Long> crossNodeList = new ArrayList<>(10);
        FlowDefProcEntityService flowDefProcEntityService = new FlowDefProcEntityService();
        // The definition must exist, because its nodeentry collection is read without a check.
        DynamicObject flowDef = flowDefProcEntityService.loadSingle(flowDefId);
        DynamicObjectCollection nodeDefList = flowDef.getDynamicObjectCollection("nodeentry");
        for (DynamicObject nodeDef : nodeDefList) {
            // Entry row ids are kept in row order: rows A (false), B (true) and C (true) give
            // [B.id, C.id]; if no row is flagged, the result is an empty list.
            if(nodeDef.getBoolean("crossscore")){
                crossNodeList.add(nodeDef.getLong("id"));
            }
        }
        return crossNodeList;
    }
}
