/*
 * Holds one calibration flow: its ID, number, multilingual name, node count and list of
 * CalibrationFlowNodeBo nodes. It is Serializable so it can be passed as a whole, as long as the
 * list and node objects it holds can be serialized too. nodeNum is stored separately and is not
 * derived from the size of nodeList.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class CalibrationFlowBo implements Serializable {

    /**
     * A fixed version keeps serialized copies readable as long as the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     *	校准流程ID
     */
    private long id;

    /**
     * 流程名称
     */
    private LocaleString flowName;

    /**
     * 节点数量
     */
    private int nodeNum;

    private String number;

    /**
     * 节点列表
     */
    private List<CalibrationFlowNodeBo> nodeList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LocaleString getFlowName() {
        return flowName;
    }

    public void setFlowName(LocaleString flowName) {
        this.flowName = flowName;
    }

    public int getNodeNum() {
        return nodeNum;
    }

    public void setNodeNum(int nodeNum) {
        this.nodeNum = nodeNum;
    }

    public List<CalibrationFlowNodeBo> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<CalibrationFlowNodeBo> nodeList) {
        // The caller's list is stored itself, not copied, so later edits to it show through this
        // object.
        this.nodeList = nodeList;
    }

    public String getNumber() {
        return number;
    }
    
    public void setNumber(String number) {
        this.number = number;
    }
}
