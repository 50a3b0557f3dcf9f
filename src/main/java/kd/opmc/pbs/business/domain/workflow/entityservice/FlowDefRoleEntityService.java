/*
 * Looks up role definitions of entity pbs_flowdefrole, either by primary key through inherited
 * loaders or by owning node definition (defnode) through field-limited queries. The three
 * node-based lookups differ only in their filter and in which fields they select; only the
 * list-based ones return defnode, which lets callers group roles by node.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 审批流角色实体操作类
 * 单据类型：pbs_flowdefrole
 */
public class FlowDefRoleEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowdefrole");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据id查询角色定义
     *
     * @param id 角色定义id
     * @return 角色定义dyn
     */
    public DynamicObject queryRoleDefByPk(Long id) {
        // Delegates to the inherited loadSingle by primary key.
        return loadSingle(id);
    }

    /**
     * 根据角色定义id集合查询角色定义
     *
     * @param ids 角色定义id集合
     * @return 角色定义dyn数组
     */
    public DynamicObject[] queryRoleDefByPks(Long[] ids) {
        // Takes an array rather than a List and delegates to the inherited loadDynamicObjectArray.
        return loadDynamicObjectArray(ids);
    }

    /**
     * 根据节点定义id获取角色定义
     *
     * @param nodeId 节点定义id
     * @return 角色分录信息
     */
    public DynamicObject[] getDefRoleByDefNodeId(Long nodeId) {
        QFilter filter = new QFilter("defnode", QCP.equals, nodeId);
        // defnode is not selected, since every row here belongs to the single given node.
        return query("id, roleweight,reviewercanedit,turnoversort", new QFilter[]{filter});
    }

    /**
     * 根据节点定义id获取角色定义
     *
     * @param nodeIdList 节点定义id集合
     * @return 角色分录信息
     */
    public DynamicObject[] getDefRoleByDefNodeIdList(List<Long> nodeIdList) {
        QFilter filter = new QFilter("defnode", QCP.in, nodeIdList);
        // defnode is added to the selected fields because the rows can belong to several nodes.
        return query("id, roleweight,reviewercanedit,turnoversort,defnode", new QFilter[]{filter});
    }
    /**
     * 根据节点定义id集合获取角色定义
     *
     * @param nodeIds 节点定义id集合
     * @return 角色分录信息
     */
    public DynamicObject[] getDefRoleByDefNodeIds(List<Long> nodeIds) {
        QFilter filter = new QFilter("defnode", QCP.in, nodeIds);
        // Narrower than getDefRoleByDefNodeIdList: it returns only id, reviewercanedit and
        // defnode, leaving out roleweight and turnoversort.
        return query("id,reviewercanedit,defnode", new QFilter[]{filter});
    }
}
