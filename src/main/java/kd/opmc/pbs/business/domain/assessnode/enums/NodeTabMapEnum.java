/*
 * Maps each assessment node card tab name to a node number and a node id. Two static lookups scan
 * the constants in declaration order and return the first match, or null when none matches.
 */
package kd.opmc.pbs.business.domain.assessnode.enums;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 类描述：  评估节点卡片Tab映射枚举
 */

@SdkDeprecated
public enum NodeTabMapEnum {

    TARGET_FORMU_LATE("targetformulate", "1010_S", 1L),

    EVAL_PROCESS("evalprocess", "1040_S", 4L),

    PERF_SUM("perfsum", "1050_S", 5L),

    PERF_CALIBRATION("perfcalibration", "1060_S", 6L),

    PERF_INTERVIEW("perfinterview", "1070_S", 7L),

    RESULT_CONFIRM("resultconfirm", "1080_S", 8L),

    ;

    private final String tabName;

    private final String nodeNumber;

    private final Long nodeId;

    NodeTabMapEnum(String tabName, String nodeNumber, Long nodeId) {
        this.tabName = tabName;
        this.nodeNumber = nodeNumber;
        this.nodeId = nodeId;
    }

    public String getTabName() {
        return tabName;
    }

    public String getNodeNumber() {
        return nodeNumber;
    }

    @SdkDeprecated
    public Long getNodeId() {
        return nodeId;
    }

    /**
     * Matches on nodeNumber: for example, "1040_S" yields EVAL_PROCESS. A number with no constant
     * yields null, so callers must check the result before using it.
     */
    public static NodeTabMapEnum getNodeTabMapEnum(String nodeNumber) {
        return Arrays.stream(values())
            .filter(typeEnum -> HRStringUtils.equals(typeEnum.nodeNumber, nodeNumber))
            .findFirst().orElse(null);

    }

    /**
     * Same scan keyed on nodeId: for example, 5L yields PERF_SUM. Ids with no constant, such as 2L
     * or 3L, yield null.
     */
    public static NodeTabMapEnum getNodeTabMapEnumById(Long nodeId) {
        return Arrays.stream(values())
                .filter(typeEnum -> HRObjectUtils.equals(typeEnum.nodeId, nodeId))
                .findFirst().orElse(null);

    }
}
