/*
 * FlowNodeItemBo is a serializable holder for one configured flow node. Besides sequence, name,
 * type and weight it carries handler, copy, role and weight-adjustment settings. Like FlowNodeBo,
 * setting the multilingual name also sets the plain name, but here the node type has only an id
 * and a code, with no type name. All other members are plain get/set pairs with no checks. Lists
 * and BigDecimals are stored and returned as the same references, and they stay null until they
 * are set.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 
 * 流程节点 Bo
 */
public class FlowNodeItemBo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive, so it reads 0 until setId is called.
	 */
	private long id;

	private int nodeSeq;
	/**
	 * 节点名称
	 */
	private LocaleString nodeNameMultiLang = new LocaleString(" ");
	/**
	 * Defaults to a single space, the same value setNodeNameMultiLang writes for a null argument.
	 */
	private String nodeName = " ";
	/**
	 * 节点类型
	 */
	private Long nodeType;
	/**
	 * Defaults to " ", unlike FlowNodeBo, where the code starts null.
	 */
	private String nodeTypeCode = " ";
	/**
	 * 节点权重
	 */
	private double nodeWeight;
	/**
	 * 矩阵节点
	 */
	private boolean matrixNode;
	/**
	 * 主次节点
	 */
	private boolean majorNode;
	/**
	 * 主节点序
	 */
	private long majorNodeSeq;
	/**
	 * 办理人类型
	 */
	private Long handlerType;
	/**
	 * 指定人员、岗位、组织
	 */
	private long appointment;
	/**
	 * 多角色，人员、岗位、组织
	 */
	private List<Long> multiUserOrPost;
	/**
	 * 人员列表
	 */
	private List<FlowUserBo> userBoList;

	/**
	 * 是否为末级节点
	 */
	private boolean last;
	/**
	 * 是否交叉评分
	 */
	private boolean crossScore;
	/**
	 * 是否支持总分
	 */
	private boolean supportTotalScore;

	/**
	 * 是否抄送
	 */
	private boolean copy;
	/**
	 * 抄送人
	 */
	private long copyPerson;

	/**
	 * 抄送指定人员
	 */
	private long copyAppointPerson;

	/**
	 * 是否允许人工制定
	 */
	private boolean manualOp;
	/**
	 * 权重调整下限
	 */
	private BigDecimal adjustScoreLowerLimit;
	/**
	 * 权重调整上限
	 */
	private BigDecimal adjustScoreUpLimit;
	/**
	 * 抄送指定岗位
	 */
	private long copyAppointPos;
	/**
	 * 抄送指定行政组织
	 */
	private long copyAppointAdminOrg;
	/**
	 * 指定岗位
	 */
	private long appointPos;
	/**
	 * 指定行政组织
	 */
	private long adminOrg;
	/**
	 * 是否跳过相同审核人的节点
	 */
	private boolean sameAuditJump;
	/**
	 * 对应模板的源节点
	 */
	private long sourceNodeId;
	/**
	 * 流程节点操作类型
	 */
	private String nodeOp;
	/**
	 * 是否修改权重/上限/下限
	 */
	private String isChange = "0";

	/**
	 * 节点角色
	 */
	private List<NodeRoleBo> nodeRoleList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getNodeSeq() {
		return nodeSeq;
	}

	public void setNodeSeq(int nodeSeq) {
		this.nodeSeq = nodeSeq;
	}

	public LocaleString getNodeNameMultiLang() {
		return nodeNameMultiLang;
	}

	/**
	 * Stores the argument, null included, and sets nodeName to its current-locale value, or " "
	 * for null.
	 */
	public void setNodeNameMultiLang(LocaleString nodeNameMultiLang) {
		this.nodeNameMultiLang = nodeNameMultiLang;
		setNodeName(nodeNameMultiLang == null ? " " : nodeNameMultiLang.getLocaleValue());
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Changes only the plain name, so it can differ from nodeNameMultiLang afterwards.
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public double getNodeWeight() {
		return nodeWeight;
	}

	public void setNodeWeight(double nodeWeight) {
		this.nodeWeight = nodeWeight;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean isMatrixNode() {
		return matrixNode;
	}

	public void setMatrixNode(boolean matrixNode) {
		this.matrixNode = matrixNode;
	}

	/**
	 * Also boxed from a primitive and never null, unlike getHandlerType or getNodeType, which can
	 * return null.
	 */
	public Boolean isMajorNode() {
		return majorNode;
	}

	public void setMajorNode(boolean majorNode) {
		this.majorNode = majorNode;
	}

	public long getMajorNodeSeq() {
		return majorNodeSeq;
	}

	public void setMajorNodeSeq(long majorNodeSeq) {
		this.majorNodeSeq = majorNodeSeq;
	}

	public String getNodeTypeCode() {
		return nodeTypeCode;
	}

	public void setNodeTypeCode(String nodeTypeCode) {
		this.nodeTypeCode = nodeTypeCode;
	}

	public Long getHandlerType() {
		return handlerType;
	}

	public void setHandlerType(Long handlerType) {
		this.handlerType = handlerType;
	}

	public long getAppointment() {
		return appointment;
	}

	public void setAppointment(long appointment) {
		this.appointment = appointment;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object. It is
	 * null until set.
	 */
	public List<Long> getMultiUserOrPost() {
		return multiUserOrPost;
	}

	public void setMultiUserOrPost(List<Long> multiUserOrPost) {
		this.multiUserOrPost = multiUserOrPost;
	}

	/**
	 * Same reference and null rules as getMultiUserOrPost.
	 */
	public List<FlowUserBo> getUserBoList() {
		return userBoList;
	}

	public void setUserBoList(List<FlowUserBo> userBoList) {
		this.userBoList = userBoList;
	}

	public List<NodeRoleBo> getNodeRoleList() {
		return nodeRoleList;
	}

	public void setNodeRoleList(List<NodeRoleBo> nodeRoleList) {
		this.nodeRoleList = nodeRoleList;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public Long getNodeType() {
		return nodeType;
	}

	public void setNodeType(Long nodeType) {
		this.nodeType = nodeType;
	}

	public boolean isCrossScore() {
		return crossScore;
	}

	public void setCrossScore(boolean crossScore) {
		this.crossScore = crossScore;
	}

	public boolean isSupportTotalScore() {
		return supportTotalScore;
	}

	public void setSupportTotalScore(boolean supportTotalScore) {
		this.supportTotalScore = supportTotalScore;
	}

	public boolean isCopy() {
		return copy;
	}

	/**
	 * Its parameter is named isCopy but it writes the copy field.
	 */
	public void setCopy(boolean isCopy) {
		this.copy = isCopy;
	}

	public long getCopyPerson() {
		return copyPerson;
	}

	public void setCopyPerson(long copyPerson) {
		this.copyPerson = copyPerson;
	}

	public long getCopyAppointPerson() {
		return copyAppointPerson;
	}

	public void setCopyAppointPerson(long copyAppointPerson) {
		this.copyAppointPerson = copyAppointPerson;
	}

	public boolean isManualOp() {
		return manualOp;
	}

	public void setManualOp(boolean manualOp) {
		this.manualOp = manualOp;
	}

	/**
	 * There is no default, so both adjustment limits are null until set. Callers comparing them
	 * must handle null.
	 */
	public BigDecimal getAdjustScoreLowerLimit() {
		return adjustScoreLowerLimit;
	}

	public void setAdjustScoreLowerLimit(BigDecimal adjustScoreLowerLimit) {
		this.adjustScoreLowerLimit = adjustScoreLowerLimit;
	}

	public BigDecimal getAdjustScoreUpLimit() {
		return adjustScoreUpLimit;
	}

	public void setAdjustScoreUpLimit(BigDecimal adjustScoreUpLimit) {
		this.adjustScoreUpLimit = adjustScoreUpLimit;
	}

	public long getCopyAppointPos() {
		return copyAppointPos;
	}

	public void setCopyAppointPos(long copyAppointPos) {
		this.copyAppointPos = copyAppointPos;
	}

	public long getCopyAppointAdminOrg() {
		return copyAppointAdminOrg;
	}

	public void setCopyAppointAdminOrg(long copyAppointAdminOrg) {
		this.copyAppointAdminOrg = copyAppointAdminOrg;
	}

	public long getAppointPos() {
		return appointPos;
	}

	public void setAppointPos(long appointPos) {
		this.appointPos = appointPos;
	}

	public long getAdminOrg() {
		return adminOrg;
	}

	public void setAdminOrg(long adminOrg) {
		this.adminOrg = adminOrg;
	}

	public boolean isSameAuditJump() {
		return sameAuditJump;
	}

	public void setSameAuditJump(boolean sameAuditJump) {
		this.sameAuditJump = sameAuditJump;
	}

	public long getSourceNodeId() {
		return sourceNodeId;
	}

	public void setSourceNodeId(long sourceNodeId) {
		this.sourceNodeId = sourceNodeId;
	}

	public String getNodeOp() {
		return nodeOp;
	}

	public void setNodeOp(String nodeOp) {
		this.nodeOp = nodeOp;
	}

	/**
	 * Holds a string flag that starts as "0". Nothing in this class changes it except setIsChange.
	 */
	public String getIsChange() {
		return isChange;
	}

	public void setIsChange(String isChange) {
		this.isChange = isChange;
	}
}
