/*
 * Mutable holder for the result of running a workflow process. It carries the runtime process id,
 * messages keyed by Long id, the participant-acquisition mode and a pending flag. Every field is
 * null, or false for pending, until its setter is called.
 */
package kd.opmc.pbs.business.domain.workflow.entity;

import java.util.Map;

/**
 * 流程运行时 - 流程特征 运行结果
 */
public class FlowRuResultBo {
    /**
     * 流程运行时
     */
    private Long ruProcId;
    /**
     * 运行参与人与任务校验信息
     */
    private Map<Long, String> roleMsg;
    /**
     * 流程运行时-参与人获取模式
     */
    private String handlerGetMode;
    /**
     * 是否继承流程,挂起
     */
    private boolean pending;

    public Long getRuProcId() {
        return ruProcId;
    }

    public void setRuProcId(Long ruProcId) {
        this.ruProcId = ruProcId;
    }

    public Map<Long, String> getRoleMsg() {
        return roleMsg;
    }

    public void setRoleMsg(Map<Long, String> roleMsg) {
        this.roleMsg = roleMsg;
    }

    public String getHandlerGetMode() {
        return handlerGetMode;
    }

    public void setHandlerGetMode(String handlerGetMode) {
        this.handlerGetMode = handlerGetMode;
    }

    /**
     * Returns false when setPending was never called.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
