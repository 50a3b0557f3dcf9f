/*
 * Queries the hbss_passessnode entity for nodes with enable equal to 1, returning id, number, name
 * and index ordered by ascending id through one helper shared by all instances.
 */
package kd.opmc.pbs.business.domain.assessnode.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AssessNodeEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_passessnode");

    public DynamicObject[] queryActivityNode() {
        return HELPER.query("id,number,name,index",
            new QFilter[] {new QFilter("enable", "=", "1")}, "id asc");
    }

}
