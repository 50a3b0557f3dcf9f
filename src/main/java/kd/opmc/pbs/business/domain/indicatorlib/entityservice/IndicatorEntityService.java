/*
 * Reads and updates pbs_indicator records through one shared static helper, returning them as
 * DynamicObject arrays, ID sets or ID-keyed maps. Lookups take an indicator ID, an indicator
 * library ID or a list of indicator IDs. batchUpdateIndctrType reuses queryByIds to load the
 * records, rewrites their type reference in memory and saves them all in one call.
 * queryReferencedLibIds treats a null permission set as no restriction and an empty one as access
 * to nothing.
 */
package kd.opmc.pbs.business.domain.indicatorlib.entityservice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 指标EntityService
 */
public class IndicatorEntityService extends BaseOpmcEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_indicator");
    
    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }
    
    /**
     * 根据ID查询指标
     * @param selectField 查询字段
     * @param pk 指标ID
     * @return 指标DynamicObject
     */
    public DynamicObject queryOneById(String selectField, Long pk) {
        // A null or empty field list falls back to "id", so a caller passing "" still gets the
        // record with only its key.
        if (HRStringUtils.isEmpty(selectField)) {
            selectField = "id";
        }
        return HELPER.queryOne(selectField, pk);
    }
    
    /**
     * 根据指标库ID查询所有指标类型ID
     * @param indicatorLibId 指标库ID
     * @return 指标类型ID集合
     */
    public Set<Long> queryIndctrTypeIdsByLibId(Long indicatorLibId) {
        // 查询指标库下的所有指标
        QFilter libFilter = new QFilter("indicatorlib", QCP.equals, indicatorLibId);
        // Only the type reference is selected. Indicators without a type give null and are
        // skipped, and the set collapses repeats, so ten indicators sharing two types yield a
        // two-element set.
        DynamicObject[] indicators = query("indctrtype", new QFilter[]{libFilter});
        
        // 收集所有不重复的指标类型ID
        Set<Long> indctrTypeIds = new HashSet<>(16);
        for (DynamicObject indicator : indicators) {
            DynamicObject indctrType = indicator.getDynamicObject("indctrtype");
            if (indctrType != null) {
                indctrTypeIds.add(indctrType.getLong("id"));
            }
        }
        
        return indctrTypeIds;
    }
    
    /**
     * 根据指标ID列表查询指标
     * @param ids 指标ID列表
     * @return 指标ID -> 指标DynamicObject的映射
     */
    public Map<Long, DynamicObject> queryByIds(List<Long> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        DynamicObject[] result = HELPER.loadDynamicObjectArray(new QFilter[]{filter});
        
        // If two rows carry the same ID, the merge function keeps the first, so toMap never throws
        // on a duplicate key.
        return Arrays.stream(result).collect(
                Collectors.toMap(obj -> obj.getLong("id"), 
                                 obj -> obj, 
                                 (a, b) -> a));
    }
    
    /**
     * 批量更新指标类型
     * @param indicatorIds 指标ID列表
     * @param indicatorTypeId 指标类型ID
     */
    public void batchUpdateIndctrType(List<Long> indicatorIds, Long indicatorTypeId) {
        Map<Long, DynamicObject> indicatorMap = queryByIds(indicatorIds);
        // There is nothing to save when no ID matched, which also covers an empty input list.
        if (indicatorMap.isEmpty()) {
            return;
        }
        
        // 设置指标类型
        for (DynamicObject indicator : indicatorMap.values()) {
            // Only the type ID is assigned here, and the records stay unsaved until the single
            // save below.
            indicator.set("indctrtype", indicatorTypeId);
        }
        
        // 保存更新
        save(indicatorMap.values().toArray(new DynamicObject[0]));
    }

    /**
     * 查询有效指标引用的指标库ID集合
     * @param permLibIds 有权限的指标库ID集合（null表示不过滤权限）
     * @return 有效指标所属的指标库ID集合
     */
    public Set<Long> queryReferencedLibIds(Set<Long> permLibIds) {
        QFilter filter = new QFilter("status", QCP.equals, "1");
        if (permLibIds != null) {
            // An empty permission set means no library is allowed, so the method returns at once
            // instead of building an IN filter with no values.
            if (permLibIds.isEmpty()) {
                return new HashSet<>(0);
            }
            filter.and(new QFilter("indicatorlib.id", QCP.in, permLibIds));
        }
        DynamicObject[] indicators = query("indicatorlib.id", new QFilter[]{filter});
        Set<Long> libIds = new HashSet<>(16);
        if (indicators != null) {
            for (DynamicObject indicator : indicators) {
                long libId = indicator.getLong("indicatorlib.id");
                // A zero library ID is skipped, so indicators with no library never add 0 to the
                // result.
                if (libId != 0) {
                    libIds.add(libId);
                }
            }
        }
        return libIds;
    }
}
