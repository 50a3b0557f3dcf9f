/*
 * Declares a batch query that returns card field maps keyed by Long id.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

public interface IOPMCAssignmentService {
    /**
     * 查询任职经历卡片信息字段
     */
    Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIdList);
}
