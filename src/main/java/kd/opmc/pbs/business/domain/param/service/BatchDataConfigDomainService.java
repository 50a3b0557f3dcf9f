/*
 * Looks up one pbs_batchdataconfig record by its key and fetches only the id, key, num,
 * description and classmethod fields.
 */
package kd.opmc.pbs.business.domain.param.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.param.entityservice.BatchDataConfigEntityService;

public class BatchDataConfigDomainService {
    private static final Log LOG = LogFactory.getLog(BatchDataConfigDomainService.class);

    public static BatchDataConfigDomainService getInstance() {
        return ServiceFactory.getService(BatchDataConfigDomainService.class);
    }

    public DynamicObject getBatchDataConfigByKey(String key){
        // A blank key returns null without running a query.
        if(HRStringUtils.isBlank(key)){
            return null;
        }
        QFilter filter = new QFilter("key","=",key);
        BatchDataConfigEntityService entityService = new BatchDataConfigEntityService();
        DynamicObject[] dynamicObjects = entityService.query("id,key,num,description,classmethod", new QFilter[]{filter});
        // A null or empty result gives null. If several rows share the key, the first row the
        // query returns is used, since no ordering is requested.
        if(dynamicObjects != null && dynamicObjects.length>0){
            return dynamicObjects[0];
        }
        return null;
    }
}
