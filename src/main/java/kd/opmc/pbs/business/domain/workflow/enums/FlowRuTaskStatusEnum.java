/*
 * Holds the flow task statuses, each with a two-digit string code, a hex colour and a text from
 * FlowRuntimeConstants, plus a lookup from code back to constant. Here "90" is PENDING, while
 * PENDING is "10" in the node and role enums. NOT_ACTIVE and BE_WAITTING share colour #212121, so
 * the colour alone does not identify a status.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

import java.util.Arrays;

import kd.opmc.pbs.business.domain.workflow.constants.FlowRuntimeConstants;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 流程任务状态
 */
@SdkDeprecated
public enum FlowRuTaskStatusEnum {

    /**
     * Codes rise in steps of ten from "10" to "90". There is no STOP, and REJECTED ("50") appears
     * only in this enum.
     */
    NOT_ACTIVE("10", "#212121"),         //未启动
    WAITING("20", "#FF991C"),            //等待
    PROCESSING("30", "#276FF5"),         //处理中
    PROCESSED("40", "#1BA854"),          //已处理
    REJECTED("50", "#FB2323"),           //已驳回
    EXPIRED("60", "#999999"),            //计时中断
    BE_WAITTING("70", "#212121"),        //等待中
    RETURNED("80", "#F08080"),           //退回不处理
    PENDING("90", "#FB2323");           //待处理

    private final String code;

    private final String colour;

    FlowRuTaskStatusEnum(String code, String colour) {
        this.code = code;
        this.colour = colour;
    }

    @SdkDeprecated
    public String getCode() {
        return code;
    }

    public String getColour() {
        return colour;
    }

    public String getText() {
        String res = "";
        // Every constant has a case, so default is never reached. WAITING and BE_WAITTING map to
        // different texts even though both denote waiting.
        switch (this) {
            case NOT_ACTIVE:
                res = FlowRuntimeConstants.getFlowRuProcNotActiveText();
                break;
            case WAITING:
                res = FlowRuntimeConstants.getFlowRuProcWaitingText();
                break;
            case PROCESSING:
                res = FlowRuntimeConstants.getFlowRuProcProcessingText();
                break;
            case PROCESSED:
                res = FlowRuntimeConstants.getFlowRuProcProcessedText();
                break;
            case REJECTED:
                res = FlowRuntimeConstants.getFlowRuProcRejectedText();
                break;
            case EXPIRED:
                res = FlowRuntimeConstants.getFlowRuProcExpiredText();
                break;
            case RETURNED:
                res = FlowRuntimeConstants.getFlowRuProcReturnedText();
                break;
            case BE_WAITTING:
                res = FlowRuntimeConstants.getFlowRuProcBeWaittingText();
                break;
            case PENDING:
                res = FlowRuntimeConstants.getFlowRuProcPendingText();
                break;
            default:
                break;
        }
        return res;
    }

    @SdkDeprecated
    public static FlowRuTaskStatusEnum getFlowRuTaskStatusByCode(String code) {
        // A code from another enum that has no match here, such as the node enum's "15", yields
        // null. A shared value such as "30" resolves to this enum's PROCESSING.
        return Arrays.stream(FlowRuTaskStatusEnum.values()).filter(item -> item.code.equals(code)).findFirst().orElse(null);
    }

}
