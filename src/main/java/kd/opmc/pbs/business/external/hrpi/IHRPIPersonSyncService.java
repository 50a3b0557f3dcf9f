/*
 * Declares a filtered field query with a static accessor.
 */
package kd.opmc.pbs.business.external.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.ServiceFactory;

public interface IHRPIPersonSyncService {
    /**
     * Obtains the implementation from ServiceFactory by this interface's class, so callers never
     * name the implementing class.
     */
    static IHRPIPersonSyncService getInstance(){
        return ServiceFactory.getService(IHRPIPersonSyncService.class);
    };
    DynamicObject[]  listFieldsFilterInfo(String fields, QFilter filter, String number);
}
