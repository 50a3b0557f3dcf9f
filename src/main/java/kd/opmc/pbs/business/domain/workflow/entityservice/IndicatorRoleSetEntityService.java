/*
 * Looks up indicator role code settings in pbs_indroleset, either by a node and a list of
 * indicator ids or by any filter the caller builds, and returns the loaded records.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 指标角色编码服务类
 */
public class IndicatorRoleSetEntityService extends BaseOpmcEntityService {

    /**
     * helper实例
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_indroleset");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /** 查询字段 */
    private static final String SELECTPROPERTIES = "id,indicatorid,crossrolesetno,evaobjid,arearegid";


    /**
     * 根据节点id和指标id列表查询指标角色编码
     * @param nodeId 节点id
     * @param indicatorIdList
     * @return 指标角色编码对象列表
     */
    public DynamicObject[] queryCrossRoleSet(Long nodeId, List<Long> indicatorIdList) {
        // A row matches only if its indicator is in the list and its nodedef equals nodeId.
        QFilter qFilter = new QFilter("indicatorid", QCP.in, indicatorIdList);
        qFilter.and("nodedef", QCP.equals, nodeId);
        return loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据自定义过滤条件查询指标角色编码
     * @param cusFilter 自定义过滤条件
     * @return 指标角色编码对象列表
     */
    public DynamicObject[] queryCrossRoleSetByCusFilter(QFilter cusFilter) {
        // The caller's filter is the only condition, so it alone decides which rows are loaded.
        return loadDynamicObjectArray(new QFilter[] { cusFilter });
    }
}
