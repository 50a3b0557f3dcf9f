/*
 * Maps runtime node status codes, which are two-digit strings, to a display colour and to a text
 * taken from FlowRuntimeConstants. A static lookup resolves a stored code back to a constant.
 * These codes do not mean the same as in the role and task enums: "30" is NOT_ACTIVE here.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

import java.util.Arrays;

import kd.opmc.pbs.business.domain.workflow.constants.FlowRuntimeConstants;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 流程节点处理环节状态
 */
@SdkDeprecated
public enum FlowRuNodeStatusEnum {
    PENDING("10", "#FB2323"),            //待处理
    STOP("15", "#FF991C"),               //暂停
    RUNNING("20", "#276FF5"),            //处理中
    NOT_ACTIVE("30", "#212121"),         //未启动
    FINISHED("40", "#1BA854"),           //已处理
    EXPIRED("60", "#808080"),            //计时中断
    BE_WAITTING("70", "#EEE8AA"),        //等待中
    RETURNED("80", "#F08080"),           //退回不处理
    SKIPPED("90", "#F08080");           //跳过不执行

    private final String code;

    private final String colour;

    FlowRuNodeStatusEnum(String code, String colour) {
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
        // The result starts as the empty string. EXPIRED, BE_WAITTING and RETURNED have no case,
        // so they fall to default and yield "" instead of a text.
        String res = "";
        switch (this) {
            case PENDING:
                res = FlowRuntimeConstants.getFlowRuProcPendingText();
                break;
            case STOP:
                res = FlowRuntimeConstants.getFlowRuProcStopText();
                break;
            case RUNNING:
                res = FlowRuntimeConstants.getFlowRuProcRunning2Text();
                break;
            case NOT_ACTIVE:
                res = FlowRuntimeConstants.getFlowRuProcNotActiveText();
                break;
            case FINISHED:
                res = FlowRuntimeConstants.getFlowRuProcDeprecatedText();
                break;
            case SKIPPED:
                res = FlowRuntimeConstants.getFlowRuProcSKipedText();
                break;
            default:
                break;
        }
        return res;
    }

    public static FlowRuNodeStatusEnum getFlowRuNodeStatusByCode(String code) {
        // Scans values() in declaration order. An unknown code or a null code yields null, because
        // item.code.equals(null) is false for every constant.
        return Arrays.stream(FlowRuNodeStatusEnum.values()).filter(item -> item.code.equals(code)).findFirst().orElse(null);
    }
}
