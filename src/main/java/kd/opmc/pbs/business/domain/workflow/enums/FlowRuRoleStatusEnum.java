/*
 * Follows the same shape as the node enum but for role stages: each constant holds a string code
 * and a hex colour, getText fetches its label from FlowRuntimeConstants, and the static lookup
 * turns a stored code back into a constant. The code values overlap with the node enum but mean
 * different things. For example, "30" is FINISHED here but NOT_ACTIVE there, so a code must be
 * resolved with the enum it was stored from.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

import java.util.Arrays;

import kd.opmc.pbs.business.domain.workflow.constants.FlowRuntimeConstants;

/**
 * 角色环节状态
 */
public enum FlowRuRoleStatusEnum {

    PENDING("10", "#FB2323"),            //待处理
    RUNNING("20", "#276FF5"),            //处理中
    FINISHED("30", "#1BA854"),           //已处理
    NOT_ACTIVE("50", "#212121"),         //未启动
    EXPIRED("60", "#999999"),            //计时中断
    BE_WAITTING("70", "#212121"),        //等待中
    RETURNED("80", "#F08080"),           //退回不处理
    SKIPPED("90", "#F08080");           //跳过不执行

    private final String code;

    private final String colour;

    FlowRuRoleStatusEnum(String code, String colour) {
        this.code = code;
        this.colour = colour;
    }

    public String getCode() {
        return code;
    }

    public String getColour() {
        return colour;
    }

    public String getText() {
        String res = "";
        // Every constant has its own case, so default is never reached and getText never returns
        // the initial empty string.
        switch (this) {
            case PENDING:
                res = FlowRuntimeConstants.getFlowRuProcPendingText();
                break;
            case RUNNING:
                res = FlowRuntimeConstants.getFlowRuProcProcessingText();
                break;
            case FINISHED:
                res = FlowRuntimeConstants.getFlowRuProcFinishedText();
                break;
            case EXPIRED:
                res = FlowRuntimeConstants.getFlowRuProcExpiredText();
                break;
            case NOT_ACTIVE:
                res = FlowRuntimeConstants.getFlowRuProcNotActiveText();
                break;
            case BE_WAITTING:
                res = FlowRuntimeConstants.getFlowRuProcBeWaittingText();
                break;
            case RETURNED:
                res = FlowRuntimeConstants.getFlowRuProcReturnedText();
                break;
            case SKIPPED:
                res = FlowRuntimeConstants.getFlowRuProcSKipedText();
                break;
            default:
                break;
        }
        return res;
    }

    public static FlowRuRoleStatusEnum getFlowRuRoleStatusByCode(String code) {
        // Returns null for null or for any code outside 10, 20, 30, 50, 60, 70, 80 and 90, since
        // no constant's code equals it.
        return Arrays.stream(FlowRuRoleStatusEnum.values()).filter(item -> item.code.equals(code)).findFirst().orElse(null);
    }
}
