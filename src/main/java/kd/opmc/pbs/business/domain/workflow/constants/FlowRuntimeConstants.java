/*
 * Display labels of the run-time statuses (process, node, role, task), as the status enums ask
 * for them.
 */
package kd.opmc.pbs.business.domain.workflow.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 流程运行时常量
 */
public class FlowRuntimeConstants {

    /**
     * Each getter looks its label up through ResManager at call time, so the text follows the
     * current language. The Chinese literal is the default, and the key FlowRuntimeConstants_n
     * selects the translation within the opmc-pbs-business resources. Callers should call the
     * getter each time rather than keep the result, or they will show a stale language.
     */
    public static String getFlowRuProcPendingText() {
        return ResManager.loadKDString("已挂起", "FlowRuntimeConstants_0", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcStopText() {
        return ResManager.loadKDString("暂停", "FlowRuntimeConstants_1", "opmc-pbs-business", new Object[0]);
    }

    /**
     * Running2 and Processing have the same default text but different keys, _2 and _6, so they
     * can be translated separately. Changing the translation of one key leaves the other
     * unchanged.
     */
    public static String getFlowRuProcRunning2Text() {
        return ResManager.loadKDString("处理中", "FlowRuntimeConstants_2", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcNotActiveText() {
        return ResManager.loadKDString("未启动", "FlowRuntimeConstants_3", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcDeprecatedText() {
        return ResManager.loadKDString("已废弃", "FlowRuntimeConstants_4", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcSKipedText() {
        return ResManager.loadKDString("跳过不执行", "FlowRuntimeConstants_5", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcProcessingText() {
        return ResManager.loadKDString("处理中", "FlowRuntimeConstants_6", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcFinishedText() {
        return ResManager.loadKDString("已完成", "FlowRuntimeConstants_7", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcExpiredText() {
        return ResManager.loadKDString("已失效", "FlowRuntimeConstants_8", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcBeWaittingText() {
        return ResManager.loadKDString("等待中", "FlowRuntimeConstants_9", "opmc-pbs-business", new Object[0]);
    }

    /**
     * The keys run from _0 to _13 in declaration order. A new label needs a key that is not yet
     * used in this resource project, or it would share another label's translation.
     */
    public static String getFlowRuProcReturnedText() {
        return ResManager.loadKDString("退回不处理", "FlowRuntimeConstants_10", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcWaitingText() {
        return ResManager.loadKDString("待处理", "FlowRuntimeConstants_11", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcProcessedText() {
        return ResManager.loadKDString("已处理", "FlowRuntimeConstants_12", "opmc-pbs-business", new Object[0]);
    }

    public static String getFlowRuProcRejectedText() {
        return ResManager.loadKDString("已驳回", "FlowRuntimeConstants_13", "opmc-pbs-business", new Object[0]);
    }
}
