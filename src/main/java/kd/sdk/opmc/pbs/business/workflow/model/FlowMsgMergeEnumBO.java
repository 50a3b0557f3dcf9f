/*
 * The pair of message templates of one kind of message: single for one evaluation object,
 * multiple for a message merged over several.
 */
package kd.sdk.opmc.pbs.business.workflow.model;

import java.io.Serializable;

import kd.sdk.opmc.pbs.business.workflow.enums.FlowRuMsgMergeEnum;

public class FlowMsgMergeEnumBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private FlowRuMsgMergeEnum single;

    private FlowRuMsgMergeEnum multiple;

    public FlowMsgMergeEnumBO() {
    }

    public FlowMsgMergeEnumBO(FlowRuMsgMergeEnum single, FlowRuMsgMergeEnum multiple) {
        this.single = single;
        this.multiple = multiple;
    }

    public FlowRuMsgMergeEnum getSingle() {
        return single;
    }

    public void setSingle(FlowRuMsgMergeEnum single) {
        this.single = single;
    }

    public FlowRuMsgMergeEnum getMultiple() {
        return multiple;
    }

    public void setMultiple(FlowRuMsgMergeEnum multiple) {
        this.multiple = multiple;
    }
}
