/*
 * Queries the pbs_indicatortype tree, in which each type points to its parent through the parent
 * field. hasChildren is a one-level existence check. queryDisabledChildren also covers one level,
 * so callers walk a subtree by calling it repeatedly, then use loadByIds to get the records they
 * modify.
 */
package kd.opmc.pbs.business.domain.indicatorlib.entityservice;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 指标类型基础实体服务。
 */
public class IndicatorTypeEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_indicatortype");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 判断指标类型是否存在子节点。
     * <p>
     * 仅查询是否存在直接子节点。
     *
     * @param parentId 父节点ID
     * @return true-存在子节点，false-无子节点
     */
    public boolean hasChildren(long parentId) {
        QFilter parentFilter = new QFilter("parent", QCP.equals, parentId);
        return isExists(new QFilter[]{parentFilter});
    }

    public DynamicObject[] queryDisabledChildren(List<Long> parentIds) {
        QFilter parentFilter = new QFilter("parent", QCP.in, parentIds);
        // The not-equals test keeps every child whose enable value differs from "1", so any other
        // value counts as disabled.
        QFilter disabledFilter = new QFilter("enable", QCP.not_equals, "1");
        return query("id", new QFilter[]{parentFilter, disabledFilter});
    }

    public DynamicObject[] loadByIds(List<Long> ids) {
        QFilter idFilter = new QFilter("id", QCP.in, ids);
        return loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    public DynamicObject[] queryByIds(Set<Long> typeIds) {
        QFilter inFilter = new QFilter("id", QCP.in, typeIds);
        // Returns only id, number, name and parent, ordered by number ascending.
        return query("id,number,name,parent", new QFilter[]{inFilter}, "number asc");
    }
}
