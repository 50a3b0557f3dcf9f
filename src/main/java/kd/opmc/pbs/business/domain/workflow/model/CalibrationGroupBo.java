/*
 * Holds the identifying data and current workflow position of one calibration group as a plain
 * serializable bean: its ids, a number, process info text, and the current node and handler's name
 * and number. Each getter returns exactly what its setter stored. Nothing is validated, defaulted
 * or derived, so every field stays null until it is set.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;

public class CalibrationGroupBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long calibrationGroupId;
    private String number;
    /**
     * The three id fields are boxed Long, so null rather than zero marks an id that was never set,
     * and callers that unbox them must check for null first.
     */
    private Long flowVid;
    private Long ruprocId;
    private String processInfo;
    private String currentNodeName;
    private String currentHandlerName;
    private String currentHandlerNumber;


    public Long getCalibrationGroupId() {
        return calibrationGroupId;
    }

    public void setCalibrationGroupId(Long calibrationGroupId) {
        this.calibrationGroupId = calibrationGroupId;
    }

    public Long getFlowVid() {
        return flowVid;
    }

    public void setFlowVid(Long flowVid) {
        this.flowVid = flowVid;
    }

    public Long getRuprocId() {
        return ruprocId;
    }

    public void setRuprocId(Long ruprocId) {
        this.ruprocId = ruprocId;
    }

    public String getProcessInfo() {
        return processInfo;
    }

    public void setProcessInfo(String processInfo) {
        this.processInfo = processInfo;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrentNodeName() {
        return currentNodeName;
    }

    public void setCurrentNodeName(String currentNodeName) {
        this.currentNodeName = currentNodeName;
    }

    public String getCurrentHandlerName() {
        return currentHandlerName;
    }

    public void setCurrentHandlerName(String currentHandlerName) {
        this.currentHandlerName = currentHandlerName;
    }

    public String getCurrentHandlerNumber() {
        return currentHandlerNumber;
    }

    public void setCurrentHandlerNumber(String currentHandlerNumber) {
        this.currentHandlerNumber = currentHandlerNumber;
    }
}
