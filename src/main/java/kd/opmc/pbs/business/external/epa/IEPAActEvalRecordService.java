/*
 * Evaluation records of the epa app: records for tasks jumped over, whether indicators
 * generated from an area may be edited, and records after an evaluator change.
 */
package kd.opmc.pbs.business.external.epa;

import java.util.List;
import java.util.Map;

public interface IEPAActEvalRecordService {

    boolean genEvalRecordForJump(Long taskId, Long actEvalObjId, List<Long> jumpTaskIds);

    void updateGenAreaIndicatorCanEdit(List<Map<String, Object>> indicatorIdCanEditStateListMap);

    void updateEvalRecordForAdjustEvalPer(Map<Long, List<Long>> routinTaskIndicatorIds);
}
