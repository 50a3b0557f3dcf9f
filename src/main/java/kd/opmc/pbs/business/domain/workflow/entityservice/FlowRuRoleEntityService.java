/*
 * Run roles of process instances (entity pbs_flowrurole): lookups by id, process, node and
 * status, marking roles whose handlers were set, and the generation of the run roles of new run
 * nodes, one per role definition of each node's definition, not yet active and not saved.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;

/**
 * 流程运行角色实体操作类
 * 单据类型：pbs_flowrurole
 */
public class FlowRuRoleEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowrurole");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据角色id查询角色（可修改后保存）
     */
    public DynamicObject[] queryByRuRoleIds(List<Long> ruRoleIds) {
        return loadRuRoleByIds(ruRoleIds);
    }

    /**
     * 根据角色id加载角色
     */
    public DynamicObject[] loadRuRoleByIds(List<Long> ruRoleIds) {
        // Null or empty ids return an empty array without running a query.
        if (null == ruRoleIds || ruRoleIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, ruRoleIds)});
    }

    /**
     * 根据角色id和角色状态查询角色
     */
    public DynamicObject[] queryRoleByIdsAndStatus(List<Long> ruRoleIds, String roleStatus) {
        QFilter filter = new QFilter("id", QCP.in, ruRoleIds).and("rolestatus", QCP.equals, roleStatus);
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据流程实例id查询角色
     */
    public DynamicObject[] queryByRuProcIds(List<Long> ruProcIds) {
        QFilter filter = new QFilter("flowruproc", QCP.in, ruProcIds);
        // Only the listed fields are filled. The references come back as ids, and the role type
        // comes back as its number.
        return query("id,flowruproc.id,flowrunode.id,flowdefrole.id,flowdefrole.roletype.number,rolestatus",
                new QFilter[]{filter});
    }

    /**
     * 根据角色id查询挂起的角色
     */
    public DynamicObject[] queryPendingRoleByIds(List<Long> ruRoleIds) {
        // Only ids whose role is PENDING come back, so the result can be shorter than the input.
        QFilter filter = new QFilter("id", QCP.in, ruRoleIds)
                .and("rolestatus", QCP.equals, FlowRuRoleStatusEnum.PENDING.getCode());
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据节点id查询挂起的角色
     */
    public DynamicObject[] queryPendingRoleByNodeIds(List<Long> ruNodeIds) {
        QFilter filter = new QFilter("flowrunode", QCP.in, ruNodeIds)
                .and("rolestatus", QCP.equals, FlowRuRoleStatusEnum.PENDING.getCode());
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 标记角色已设置处理人（仅内存，由调用方保存）
     */
    public void setRoleIsSetHander(DynamicObject[] ruRoles) {
        // Each role gets issethandler, modifier and modifytime in memory, all with one shared
        // timestamp. Nothing is written, so the caller must save the array for the flag to
        // persist.
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        for (DynamicObject ruRole : ruRoles) {
            ruRole.set("issethandler", Boolean.TRUE);
            ruRole.set("modifier", userId);
            ruRole.set("modifytime", date);
        }
    }

    /**
     * 批量生成运行角色（未保存）：每个运行节点按其节点定义下的角色定义各生成一个角色
     *
     * @param ruNodeList      运行节点，含flowruproc
     * @param workflowMap     工作流与流程定义，按各自id
     * @param flowRuProcBoMap 流程实例参数，按参评对象id
     * @param isPreInstance   是否预生成实例
     * @return 运行角色，id已分配
     */
    public List<DynamicObject> batchGenerateRuRole(List<DynamicObject> ruNodeList, Map<Long, DynamicObject> workflowMap,
            Map<Long, FlowRuProcBo> flowRuProcBoMap, Boolean isPreInstance) {
        List<DynamicObject> ruRoleList = new ArrayList<>(10);
        // Definition ids are collected in node order. A definition used by several nodes appears
        // several times, which the count below relies on.
        List<Long> defNodeIds = new ArrayList<>(ruNodeList.size());
        for (DynamicObject ruNode : ruNodeList) {
            defNodeIds.add(ruNode.getLong("flownodedef.id"));
        }
        Map<Long, List<DynamicObject>> defNodeRoleMap = new HashMap<>(16);
        // One query loads the role definitions of every node definition, and they are then grouped
        // by their defnode id.
        DynamicObject[] roleDefs = new FlowDefRoleEntityService()
                .loadDynamicObjectArray(new QFilter[]{new QFilter("defnode", QCP.in, defNodeIds)});
        for (DynamicObject roleDef : roleDefs) {
            defNodeRoleMap.computeIfAbsent(roleDef.getLong("defnode.id"), k -> new ArrayList<>())
                    .add(roleDef);
        }
        // Counts exactly the roles the second loop will make, so genLongIds allocates exactly
        // enough ids. For example, definition X has 2 roles and definition Y has 3; two nodes on X
        // and one on Y give 2+2+3 = 7.
        int count = 0;
        for (Long defNodeId : defNodeIds) {
            count += defNodeRoleMap.getOrDefault(defNodeId, new ArrayList<>(0)).size();
        }
        // With no role definitions found, no ids are requested and an empty list is returned.
        if (0 == count) {
            return ruRoleList;
        }
        long[] ids = ORM.create().genLongIds("pbs_flowrurole", count);
        Date date = new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        int i = 0;
        for (DynamicObject ruNode : ruNodeList) {
            List<DynamicObject> nodeRoleDefs = defNodeRoleMap.get(ruNode.getLong("flownodedef.id"));
            if (null == nodeRoleDefs) {
                continue;
            }
            for (DynamicObject roleDef : nodeRoleDefs) {
                DynamicObject ruRole = generateEmptyDynamicObject();
                // i advances once per role made, and both loops walk the same nodes and the same
                // role lists, so i ends at count and never runs past the ids array.
                ruRole.set("id", ids[i++]);
                ruRole.set("creator", userId);
                ruRole.set("createtime", date);
                ruRole.set("modifier", userId);
                ruRole.set("modifytime", date);
                ruRole.set("updatestatustime", date);
                ruRole.set("name", roleDef.getString("rolename"));
                ruRole.set("roletype", roleDef.getLong("roletype.id"));
                // The role takes its node's process reference and the node object itself, which is
                // unsaved when it comes from batchGenerateRuNode.
                ruRole.set("flowruproc", ruNode.get("flowruproc"));
                ruRole.set("flowrunode", ruNode);
                ruRole.set("flowdefrole", roleDef);
                ruRole.set("turnoversort", roleDef.getInt("turnoversort"));
                // New roles are never cross roles, have no handler set yet, and start as
                // NOT_ACTIVE.
                ruRole.set("iscrossrole", Boolean.FALSE);
                ruRole.set("issethandler", Boolean.FALSE);
                ruRole.set("rolestatus", FlowRuRoleStatusEnum.NOT_ACTIVE.getCode());
                // Assessment year, period, activity and org come from the node, which
                // batchGenerateRuNode copies from its process.
                ruRole.set("assessyear", ruNode.get("assessyear"));
                ruRole.set("assessperiod", ruNode.get("assessperiod"));
                ruRole.set("activity", ruNode.getLong("activity.id"));
                ruRole.set("perforg", ruNode.getLong("perforg.id"));
                ruRoleList.add(ruRole);
            }
        }
        return ruRoleList;
    }
}
