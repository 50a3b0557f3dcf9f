/*
 * Holds one node of a calibration flow: entry ID, name, node type, sequence and the people
 * assigned to it. The people are kept in several structures side by side: the Long-to-Long
 * depempPersonMap, user ID and user name lists, and the Long-to-Boolean userStatusMap for
 * calibration state. Nothing here keeps these consistent, so the code that fills a node must do
 * so. nodeTypeId is a boxed Long that may be null, unlike id and nodeSeq, which default to 0.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class CalibrationFlowNodeBo implements Serializable  {

    private static final long serialVersionUID = 1L;

    /**
     * 分录ID
     */
    private long id;

    /**
     * 节点名称
     */
    private LocaleString nodeName;

    /**
     * 节点类型ID
     */
    private Long nodeTypeId;


    /**
     * 节点顺序
     */
    private int nodeSeq;

    /**
     * 节点人员列表
     */

    private Map<Long, Long> depempPersonMap;


    /**
     * 人员userId列表
     */
    private List<Long> userIdList;

    /**
     * No pairing with userIdList is enforced; any matching of positions is up to the code that
     * fills both lists.
     */
    private List<String> userNameList;


    /**
     * 校准状态
     */
    private Map<Long, Boolean> userStatusMap;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LocaleString getNodeName() {
        return nodeName;
    }

    public void setNodeName(LocaleString nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * The value stays null until set; unboxing it into a long then throws NullPointerException.
     */
    public Long getNodeTypeId() {
        return nodeTypeId;
    }

    public void setNodeTypeId(Long nodeTypeId) {
        this.nodeTypeId = nodeTypeId;
    }

    public Map<Long, Long> getDepempPersonMap() {
        return depempPersonMap;
    }

    public void setDepempPersonMap(Map<Long, Long> depempPersonMap) {
        this.depempPersonMap = depempPersonMap;
    }

    /**
     * Defaults to 0 when never set, so an unset node sorts alongside a node given sequence 0.
     */
    public int getNodeSeq() {
        return nodeSeq;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }


    public List<Long> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<Long> userIdList) {
        this.userIdList = userIdList;
    }

    public List<String> getUserNameList() {
        return userNameList;
    }

    public void setUserNameList(List<String> userNameList) {
        this.userNameList = userNameList;
    }

    public Map<Long, Boolean> getUserStatusMap() {
        return userStatusMap;
    }

    /**
     * The caller's map is kept itself, not copied, so later status changes made through it are
     * visible here.
     */
    public void setUserStatusMap(Map<Long, Boolean> userStatusMap) {
        this.userStatusMap = userStatusMap;
    }
}
