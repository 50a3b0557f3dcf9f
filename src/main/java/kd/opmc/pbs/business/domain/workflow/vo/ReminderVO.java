/*
 * Records the result of reminding the handler of one task. The constructor and setErrorType both
 * pass the numeric error type to setErrorTypeMsg, which derives the success flag and a localized
 * error message from it. Callers normally set only the type and then read isSuccess and
 * getErrorMessage.
 */
package kd.opmc.pbs.business.domain.workflow.vo;

import kd.bos.dataentity.resource.ResManager;

public class ReminderVO {

    private long taskId;//任务ID

    private boolean success; //发送是否成功

    private String errorMessage;// 错误原因

    private short errorType;// 错误类型


    public ReminderVO(long taskId, short errorType) {
        this.taskId = taskId;
        this.errorType = errorType;
        setErrorTypeMsg(errorType);
    }

    public void setErrorTypeMsg(short errorType){

        // 0 gives success with an empty message, and 2 gives the expired-account text. 1 or any
        // other value, say 7, gives the general send-failure text with success false.
        switch (errorType){
            case 0 :
                this.success = true;
                this.errorMessage = "";
                break;
            case 1 :
                this.success = false;
                this.errorMessage = ResManager.loadKDString("发送消息失败，请联系管理员或稍后再试。","ReminderVO_0","opmc-pbs-business",new Object[]{});
                break;
            case 2 :
                this.success = false;
                this.errorMessage = ResManager.loadKDString("处理人的系统账号已失效，其任务已挂起。","ReminderVO_1","opmc-pbs-business",new Object[]{});
                break;
            default:
                this.success = false;
                this.errorMessage = ResManager.loadKDString("发送消息失败，请联系管理员或稍后再试。","ReminderVO_0","opmc-pbs-business",new Object[]{});
        }

    }

    public Long getTaskId() {
        return taskId;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public short getErrorType() {
        return errorType;
    }

    public void setErrorType(short errorType) {
        this.errorType = errorType;
        setErrorTypeMsg(errorType);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
