/*
 * Arguments of FlowRuTaskOutExtPlugin: the task, an optional extra filter, and the tasks found.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * onGetBatchTaskDtails returns void, so a plug-in can only hand back the tasks it found by calling
 * setTaskDyns on this same instance.
 */
public class GetBatchTaskDtailsEventArgs {

    private Long taskId;

    /**
     * Has no default and stays null until setCusFilter is called, so a reader must allow for no
     * extra filter.
     */
    private QFilter cusFilter;

    private DynamicObject[] taskDyns;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public QFilter getCusFilter() {
        return cusFilter;
    }

    public void setCusFilter(QFilter cusFilter) {
        this.cusFilter = cusFilter;
    }

    public DynamicObject[] getTaskDyns() {
        return taskDyns;
    }

    public void setTaskDyns(DynamicObject[] taskDyns) {
        this.taskDyns = taskDyns;
    }
}
