/*
 * Result of queueing a batch start: operation type "1" when the headers were saved and "0" when
 * the request was refused, a detail text, and the ids of the saved headers.
 */
package kd.opmc.pbs.business.domain.flowscan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 批量流程任务结果
 */
public class BatchFlowTaskResultBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String operationType;

    private String resultDetial;

    private List<Long> batchTaskIdList;

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getResultDetial() {
        return resultDetial;
    }

    public void setResultDetial(String resultDetial) {
        this.resultDetial = resultDetial;
    }

    public List<Long> getBatchTaskIdList() {
        return batchTaskIdList;
    }

    public void setBatchTaskIdList(List<Long> batchTaskIdList) {
        this.batchTaskIdList = batchTaskIdList;
    }
}
