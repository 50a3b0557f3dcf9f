/*
 * Cross-evaluation (cross score) nodes. queryCrossNodeHandlerByRuNodes gives, per run node, the
 * handler users of the node's tasks that are neither expired nor co-tasks, each user once.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;

/**
 * 流程-交叉评分服务类
 */
public class CrossScoreDomainService {

    /**
     * 查询交叉评分节点的责任人
     * @param crossRuNodes 交叉评分节点实例
     * @return 节点实例ID -> 责任人（用户）
     */
    public Map<Long, List<DynamicObject>> queryCrossNodeHandlerByRuNodes(List<DynamicObject> crossRuNodes) {
        // An empty map comes back for a null or empty input. Nodes that have no matching task with
        // a handler get no key, so callers must handle a missing entry.
        Map<Long, List<DynamicObject>> ret = new HashMap<>(16);
        if (CollectionUtils.isEmpty(crossRuNodes)) {
            return ret;
        }
        List<Long> nodeIds = crossRuNodes.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        // The filter keeps tasks of the given run nodes that are not EXPIRED and are not co-tasks.
        // All of them are read in one query.
        QFilter filter = new QFilter("flowrunode", "in", nodeIds);
        filter.and("taskstatus", "!=", FlowRuTaskStatusEnum.EXPIRED.getCode());
        filter.and("iscotask", "=", Boolean.FALSE);
        DynamicObject[] tasks = new FlowRuTaskEntityService().query("id,flowrunode.id,handler,handler.id,handler.name,handler.number",
                filter.toArray());
        // For each node, this holds the handler ids already added. Set.add returns false for a
        // repeat, so a user with two tasks on node 5 is listed once under 5, but is still listed
        // again under another node.
        Map<Long, Set<Long>> seen = new HashMap<>(16);
        for (DynamicObject task : tasks) {
            DynamicObject handler = task.getDynamicObject("handler");
            // Tasks without a handler are skipped and add nothing to the result.
            if (null == handler) {
                continue;
            }
            long nodeId = task.getLong("flowrunode.id");
            if (seen.computeIfAbsent(nodeId, k -> new HashSet<>(16)).add(handler.getLong("id"))) {
                ret.computeIfAbsent(nodeId, k -> new ArrayList<>(10)).add(handler);
            }
        }
        return ret;
    }
}
