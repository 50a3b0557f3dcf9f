/*
 * Queries pbs_indicatorlib records, their field entry rows and the default field registrations for
 * the area PbsCommonConstants.AREA_ID. getIndicatorLibEntryColl fetches one library with its entry
 * fields, so callers such as the field-mapping service can read each entry's area field ID and
 * number. queryEnabledLibsByIds narrows a set of library IDs to those matching the enable "1" and
 * status "C" filters, sorted by number.
 */
package kd.opmc.pbs.business.domain.indicatorlib.entityservice;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.common.constants.PbsCommonConstants;

public class IndicatorLibEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_indicatorlib");


    public DynamicObject queryOneById(String selectField, Long indicatorLibId) {
        if (HRStringUtils.isEmpty(selectField)) {
            selectField = "id";
        }
        return HELPER.queryOne(selectField, indicatorLibId);
    }

    public DynamicObjectCollection getIndicatorLibEntryColl(Long indicatorLibId) {
        // Callers can read entry values only for the paths listed here, so any further entry
        // property must be added to this string.
        String selectFileds = "id,entryentity,entryentity.areafield,entryentity.areafield.number,entryentity.fieldcustname,entryentity.proptype,entryentity.fieldlength,entryentity.ismustinput";
        DynamicObject indicatorLibDyn = HELPER.queryOne(selectFileds, indicatorLibId);
        // The loaded library is dereferenced without a check, so the library ID must exist.
        return indicatorLibDyn.getDynamicObjectCollection("entryentity");
    }

    public DynamicObject[] queryDefaultAreaFields() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pbs_areafieldreg");
        // Uses its own helper for pbs_areafieldreg rather than HELPER, and returns rows in
        // ascending index order.
        return helper.query("areafield,name,proptype,max,ismustinput",
                new QFilter[]{new QFilter("area", QCP.equals, PbsCommonConstants.AREA_ID),
                        new QFilter("isdefault", QCP.equals, "1")}, "index asc");
    }

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据ID集合查询已启用的指标库
     * @param libIds 指标库ID集合
     * @return 指标库DynamicObject数组
     */
    public DynamicObject[] queryEnabledLibsByIds(Set<Long> libIds) {
        // Null or empty input returns an empty array without querying, which also avoids an IN
        // filter with no values.
        if (libIds == null || libIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return query("id,name,number",
                new QFilter[]{new QFilter("id", QCP.in, libIds),
                        new QFilter("enable", QCP.equals, "1"),
                        new QFilter("status", QCP.equals, "C")}, "number asc");
    }

}
