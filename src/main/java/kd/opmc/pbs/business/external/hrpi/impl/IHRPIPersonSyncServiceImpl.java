/*
 * Forwards a field-selective, filtered query on the named entity to IHRPIPersonSyncService in hrpi
 * and casts the reply to a DynamicObject array. The three arguments keep the order fields, filter,
 * entity.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IHRPIPersonSyncService;

public class IHRPIPersonSyncServiceImpl implements IHRPIPersonSyncService {

    /**
     * 按条件查询人员信息
     * @param properties 查询字段
     * @param filter 过滤条件
     * @param entityNumber 实体标识
     */
    @Override
    public DynamicObject[] listFieldsFilterInfo(String properties, QFilter filter, String entityNumber) {
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonSyncService", "listFieldsFilterInfo", new Object[]{properties, filter, entityNumber});
    }
}
