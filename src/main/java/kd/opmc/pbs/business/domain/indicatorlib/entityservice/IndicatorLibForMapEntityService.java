/*
 * Builds the mapping from indicator library fields to the fields of a target form area.
 * getFieldMap joins two lookups on area field ID. The library's entry rows give each field's ID
 * and number, and this entity's map rows for the area give, for each library-side field ID, the
 * number of the form field it maps to.
 */
package kd.opmc.pbs.business.domain.indicatorlib.entityservice;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 指标库与表单区域映射
 */
public class IndicatorLibForMapEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_indicatorlibformmap");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObjectCollection queryIndicatorLibMapByTargetAreaID(Long areaId){
        QFilter filter = new QFilter("targetarea.id",QCP.equals,areaId);
        // Rows are read with entryentity-prefixed property names, so getFieldMap depends on
        // exactly these selected paths.
        return HELPER.queryOriginalCollection("id,entryentity.*,entryentity.id,entryentity.indicepaareafield.id,entryentity.indicepaareafield.number,entryentity.areafield.id,entryentity.areafield.number",new QFilter[]{filter});
    }

    /**
     * 获得指标库字段和表单字段映射
     *
     * @param indicatorLibId indicatorLibId
     * @param areaId areaId
     * @return Map<String, String>
     */
    public Map<String, String> getFieldMap(Long indicatorLibId, Long areaId){
        Map<String, String> targetFieldMap = new HashMap<>(16);
        // 指标库编号
        Map<Long, String> sourceFIDNumberMap ;
        //指标库关联表单id
        Map<Long, String> indicatorFieldNumberMap;
        //指标库、指标库关联表单
        DynamicObjectCollection indicatorLibEntryColl = new IndicatorLibEntityService().getIndicatorLibEntryColl(indicatorLibId);
        // If an area field ID appears twice, the later number wins.
        sourceFIDNumberMap = indicatorLibEntryColl.stream().collect(Collectors.toMap(ind->ind.getLong("areafield.id"),ind->ind.getString("areafield.number"), (v1, v2)->v2));
        DynamicObjectCollection indicatorLibMapColl = this.queryIndicatorLibMapByTargetAreaID(areaId);
        // Map rows are keyed by the library-side field ID (indicepaareafield), which is what links
        // them to the library entries above. A repeated ID keeps the later form field number, and
        // a row with no form field maps to null.
        indicatorFieldNumberMap = indicatorLibMapColl.stream().collect(HashMap::new, (m, lp) -> m.put(lp.getLong("entryentity.indicepaareafield.id"), lp.getString("entryentity.areafield.number")), HashMap::putAll);
        for (Map.Entry<Long, String> fieldEntry : sourceFIDNumberMap.entrySet()) {
            // The result is keyed by library field number. A field with no map row is kept with a
            // null value, so library fields A and B with only A mapped to X yield {A=X, B=null}.
            targetFieldMap.put(fieldEntry.getValue(), indicatorFieldNumberMap.get(fieldEntry.getKey()));
        }
        return targetFieldMap;
    }
}
