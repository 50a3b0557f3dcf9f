/*
 * Cross-role settings (entity pbs_crossroleset): per role definition (defroleid), the handlers
 * appointed for the cross role, one entry row (handlerid, a user) each.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 交叉角色设置实体操作类
 * 单据类型：pbs_crossroleset
 */
public class CrossRoleSetEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_crossroleset");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据角色定义id查询交叉角色设置
     *
     * @param defRoleIds 角色定义id
     * @return 交叉角色设置，含处理人分录
     */
    public DynamicObject[] queryByDefRoleIds(List<Long> defRoleIds) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("defroleid", QCP.in, defRoleIds)});
    }
}
