/* Stand-in of the hrpi app's person-sync service (IHRPIPersonSyncService), for building and running the module here: a filtered read of hrpi rows. */
package kd.hr.hrpi.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PersonSyncService {

    /** Arguments in the order the module's adapters send them: fields, filter, entity. */
    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        return new HRBaseServiceHelper(entity).query(fields, filter == null ? new QFilter[0] : new QFilter[]{filter});
    }
}
