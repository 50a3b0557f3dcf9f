/*
 * Domain operations on the indicator type tree. An instance comes from ServiceFactory via
 * getInstance, and storage access is delegated to IndicatorTypeEntityService.
 * cascadeEnableChildren walks down from the given parents level by level, gathering every
 * descendant whose enable value is not "1", then sets them all to "1" in one update.
 */
package kd.opmc.pbs.business.domain.indicatorlib.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorTypeEntityService;

/**
 * 指标类型领域服务。
 */
public class IndicatorTypeDomainService {
    /**
     * 获取指标类型领域服务实例。
     *
     * @return 领域服务实例
     */
    public static IndicatorTypeDomainService getInstance() {
        return ServiceFactory.getService(IndicatorTypeDomainService.class);
    }

    public DynamicObject queryOrgEntryById(Long indicatorTypeId) {
        IndicatorTypeEntityService entityService = new IndicatorTypeEntityService();
        // Selects id, orgbasedata and iscontainlower of the pbs_indicatortype record whose ID is
        // passed.
        return entityService.queryOne("id,orgbasedata,iscontainlower", indicatorTypeId);
    }

    public DynamicObject[] queryOneByFilters(String selectField, QFilter[] filters) {
        IndicatorTypeEntityService entityService = new IndicatorTypeEntityService();
        return entityService.query(selectField, filters);
    }

    public boolean hasChildren(long parentId) {
        IndicatorTypeEntityService entityService = new IndicatorTypeEntityService();
        return entityService.hasChildren(parentId);
    }

    public void cascadeEnableChildren(List<Long> parentIds) {
        List<Long> allChildIds = new ArrayList<>();
        // All collection finishes before any write, so enabling happens in one batch once the
        // whole subtree is known.
        collectDisabledChildren(parentIds, allChildIds);
        if (allChildIds.isEmpty()) {
            return;
        }
        enableChildren(allChildIds);
    }

    private void collectDisabledChildren(List<Long> parentIds, List<Long> result) {
        // An empty level ends the recursion, and this also keeps an IN filter with no values from
        // being built.
        if (parentIds.isEmpty()) {
            return;
        }
        IndicatorTypeEntityService entityService = new IndicatorTypeEntityService();
        DynamicObject[] children = entityService.queryDisabledChildren(parentIds);
        // Descent stops at any node with no disabled children, so an enabled child hides its
        // disabled descendants. For parent P with enabled child C and disabled grandchild G,
        // nothing is enabled.
        if (children == null || children.length == 0) {
            return;
        }
        List<Long> childIds = Arrays.stream(children)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        // Each level is appended before recursing, so the result lists all children, then all
        // grandchildren, and so on.
        result.addAll(childIds);
        // 递归收集子树
        collectDisabledChildren(childIds, result);
    }

    private void enableChildren(List<Long> childIds) {
        IndicatorTypeEntityService entityService = new IndicatorTypeEntityService();
        DynamicObject[] children = entityService.loadByIds(childIds);
        for (DynamicObject child : children) {
            // Only the enable field changes here, and all records are written back together by the
            // update below.
            child.set("enable", "1");
        }
        entityService.update(children);
    }
}
