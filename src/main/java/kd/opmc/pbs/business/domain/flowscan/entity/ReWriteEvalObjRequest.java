/*
 * What a processed batch writes back to the evaluation objects: task type, batch number, one
 * ReWriteEvalObjInfo per object (setReWriteEvalObjInfoList appends one) and the counts.
 */
package kd.opmc.pbs.business.domain.flowscan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 回写评估对象请求
 */
public class ReWriteEvalObjRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskType;

    private String batchNo;

    /**
     * The list is final and starts empty in every request, so it is never null. It only grows
     * through setReWriteEvalObjInfoList, which appends and never replaces, so calling it twice for
     * one object records that object twice.
     */
    private final List<ReWriteEvalObjInfo> reWriteEvalObjInfoList = new ArrayList<>(10);

    private int total;

    private int failure;

    private int suspend;

    private int success;

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public List<ReWriteEvalObjInfo> getReWriteEvalObjInfoList() {
        return reWriteEvalObjInfoList;
    }

    public void setReWriteEvalObjInfoList(Long evalObjId, Long ruProcId, boolean success) {
        reWriteEvalObjInfoList.add(new ReWriteEvalObjInfo(evalObjId, ruProcId, success));
    }

    /**
     * The four counts are stored exactly as given. Nothing here checks that failure, suspend and
     * success add up to total, or compares total with the size of the info list.
     */
    public void setCount(int total, int failure, int suspend, int success) {
        this.total = total;
        this.failure = failure;
        this.suspend = suspend;
        this.success = success;
    }
}
