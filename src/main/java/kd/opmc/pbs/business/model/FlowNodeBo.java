/*
 * FlowNodeBo describes one flow node: its sequence, its name and node-type name in both
 * multilingual and plain form, its type id and code, its weight and whether it is the last node.
 * Setting a multilingual name also sets the matching plain name to that value's current-locale
 * text, so the two stay in step only while callers go through the multilingual setters. The static
 * getInit factories build the default nodes of several flows. Each one reads the pbs_nodetype base
 * data through getNodeTypeNodeMap, picks the row for a type id and copies that row's name and
 * number into the new node.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.opmc.pbs.common.utils.ILocaleStringConverterUtils;

/**
 * 定义流程节点的相关信息
 * 
 */
public class FlowNodeBo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Type ids passed by the three indicator factories. EVALUATE_SCORE is also the type that both
	 * full constructors use when the given nodeType is null or 0.
	 */
	static Long INDICATOR_FORMULATE = 1732063251983807488L;
	static Long INDICATOR_AUDIT = 1732770972878042112L;
	static Long INDICATOR_CONFIRM = 1736911115461485568L;
	static Long EVALUATE_SCORE = 1732060830863766528L;

	/**
	 * 节点序号
	 */
	private int nodeSeq;
	/**
	 * 节点名称
	 */
	private LocaleString nodeNameMultiLang = new LocaleString(" ");
	/**
	 * Plain-text name, a single space by default. That is the same value setNodeNameMultiLang
	 * stores when it is given null.
	 */
	private String nodeName = " ";
	/**
	 * 节点类型
	 */
	private Long nodeType;
	/**
	 * Type-name pair kept in step by setNodeTypeNameMultiLang. nodeTypeCode has no default and
	 * stays null unless a constructor or setter fills it.
	 */
	private LocaleString nodeTypeNameMultiLang = new LocaleString(" ");
	private String nodeTypeName = " ";
	private String nodeTypeCode;
	/**
	 * 节点权重（节点分值）
	 */
	private double nodeWeight;
	/**
	 * 是否为末级节点
	 */
	private boolean last;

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
	 * Stores the given reference as it is, null included. nodeName then becomes the current-locale
	 * value, or " " when the argument is null.
	 */
	public void setNodeNameMultiLang(LocaleString nodeNameMultiLang) {
		this.nodeNameMultiLang = nodeNameMultiLang;
		setNodeName(nodeNameMultiLang == null ? " " : nodeNameMultiLang.getLocaleValue());
	}

	public Long getNodeType() {
		return nodeType;
	}

	public void setNodeType(Long nodeType) {
		this.nodeType = nodeType;
	}

	public LocaleString getNodeTypeNameMultiLang() {
		return nodeTypeNameMultiLang;
	}

	/**
	 * Works like setNodeNameMultiLang, but for the type name. A null argument is stored, and
	 * nodeTypeName becomes " ".
	 */
	public void setNodeTypeNameMultiLang(LocaleString nodeTypeNameMultiLang) {
		this.nodeTypeNameMultiLang = nodeTypeNameMultiLang;

		setNodeTypeName(nodeTypeNameMultiLang == null ? " " : nodeTypeNameMultiLang.getLocaleValue());
	}

	public String getNodeTypeName() {
		return nodeTypeName;
	}

	/**
	 * Writes only the plain text and leaves nodeTypeNameMultiLang unchanged, so the two can differ
	 * after this call.
	 */
	public void setNodeTypeName(String nodeTypeName) {
		this.nodeTypeName = nodeTypeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Writes only the plain text and leaves nodeNameMultiLang unchanged.
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeTypeCode() {
		return nodeTypeCode;
	}

	public void setNodeTypeCode(String nodeTypeCode) {
		this.nodeTypeCode = nodeTypeCode;
	}

	public double getNodeWeight() {
		return nodeWeight;
	}

	public void setNodeWeight(double nodeWeight) {
		this.nodeWeight = nodeWeight;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	/**
	 * The names are set through the setters so the plain names are derived. A nodeType of null or
	 * 0L is replaced, so new FlowNodeBo(1, n, t, c, 0L, 20.0, false) ends up with nodeType
	 * EVALUATE_SCORE.
	 */
	public FlowNodeBo(int nodeSeq, LocaleString nodeNameMultiLang, LocaleString nodeTypeNameMultiLang,
					  String nodeTypeCode, Long nodeType, double nodeWeight, boolean last) {
		super();
		this.nodeSeq = nodeSeq;
		setNodeNameMultiLang(nodeNameMultiLang);
		if (null == nodeType || nodeType == 0L) {
			nodeType = EVALUATE_SCORE;
		}
		this.nodeType = nodeType;
		setNodeTypeNameMultiLang(nodeTypeNameMultiLang);
		this.nodeTypeCode = nodeTypeCode;
		this.nodeWeight = nodeWeight;
		this.last = last;
	}

	/**
	 * Same as the full constructor, except that nodeWeight is not passed and stays 0.0.
	 */
	public FlowNodeBo(int nodeSeq, LocaleString nodeNameMultiLang, LocaleString nodeTypeNameMultiLang,
					  String nodeTypeCode, Long nodeType, boolean last) {
		super();
		this.nodeSeq = nodeSeq;
		setNodeNameMultiLang(nodeNameMultiLang);
		if (null == nodeType || nodeType == 0L) {
			nodeType = EVALUATE_SCORE;
		}
		this.nodeType = nodeType;
		setNodeTypeNameMultiLang(nodeTypeNameMultiLang);
		this.nodeTypeCode = nodeTypeCode;
		this.last = last;
	}

	/******************************** 初始化 流程节点默认配置 ********************************/
	/**
	 * 初始化 第一级默认节点 自评
	 * 
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitSelf() {
		// First scoring node, sequence 1, weight 20. With getInitDirectSuperior (40) and
		// getInitLeader (40) the weights add to 20 + 40 + 40 = 100. The name and code come from
		// the EVALUATE_SCORE row of pbs_nodetype, which must exist, or the get returns null and
		// the call fails.
		return new FlowNodeBo(1,
				ResManager.getLocaleString("自评", "FlowNodeBo_0", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.EVALUATE_SCORE).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.EVALUATE_SCORE).getString("number"),
				NodeTypeConstants.EVALUATE_SCORE, 20.0d, false);
	}

	/**
	 * 初始化 第二级默认节点 同级互相评估
	 * 
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitColleague() {
		// Sequence 2 with weight 0, so adding this node does not change the weight total of the
		// other defaults.
		return new FlowNodeBo(2,
				ResManager.getLocaleString("同级互相评估", "FlowNodeBo_1", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.EVALUATE_SCORE).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.EVALUATE_SCORE).getString("number"),
				NodeTypeConstants.EVALUATE_SCORE, 0d, false);
	}

	/**
	 * 初始化 第二级默认节点 直接上级
	 * 
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitDirectSuperior() {
		// Also sequence 2, so it shares its position with getInitColleague. Weight 40.
		return new FlowNodeBo(2,
				ResManager.getLocaleString("直接上级", "FlowNodeBo_2", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.EVALUATE_SCORE).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.EVALUATE_SCORE).getString("number"),
				NodeTypeConstants.EVALUATE_SCORE, 40.0d, false);
	}

	/**
	 * 部门负责人 节点
	 * 
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitLeader() {
		// The only scoring default flagged as last. Its type, name and code come from the
		// BATCH_EVALUSUMSCORE row rather than EVALUATE_SCORE.
		return new FlowNodeBo(3,
				ResManager.getLocaleString("部门负责人", "FlowNodeBo_3", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.BATCH_EVALUSUMSCORE).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.BATCH_EVALUSUMSCORE).getString("number"),
				NodeTypeConstants.BATCH_EVALUSUMSCORE, 40.0d, true);
	}

	/**
	 * 员工自主制定 节点
	 *
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitIndicatorFormulateNode() {
		// Uses the constructor without a weight, so weight is 0.0. The type id stored is this
		// class's INDICATOR_FORMULATE field, while the name and code are read from the row for
		// NodeTypeConstants.INDICATOR_FORMULATE.
		return new FlowNodeBo(1,
				ResManager.getLocaleString("员工自主制定", "FlowNodeBo_4", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.INDICATOR_FORMULATE).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.INDICATOR_FORMULATE).getString("number"),
				INDICATOR_FORMULATE, false);
	}

	/**
	 * 上级审核 节点
	 *
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitIndicatorAuditNode() {
		return new FlowNodeBo(2,
				ResManager.getLocaleString("上级审核", "FlowNodeBo_5", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.INDICATOR_AUDIT).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.INDICATOR_AUDIT).getString("number"),
				INDICATOR_AUDIT, false);
	}

	/**
	 * 员工确认 节点
	 *
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitIndicatorConfirmNode() {
		// Sequence 3 and last of the indicator defaults, after formulate (1) and audit (2).
		return new FlowNodeBo(3,
				ResManager.getLocaleString("员工确认", "FlowNodeBo_6", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.INDICATOR_CONFIRM).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.INDICATOR_CONFIRM).getString("number"),
				INDICATOR_CONFIRM, true);
	}

	/**
	 * 员工填写 节点
	 *
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitInterviewWriteNode() {
		// Boolean.FALSE is unboxed to the primitive last parameter. Weight stays 0.0.
		return new FlowNodeBo(1,
				ResManager.getLocaleString("员工填写", "FlowNodeBo_7", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.INTERVIEW_WRITE).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.INTERVIEW_WRITE).getString("number"),
				NodeTypeConstants.INTERVIEW_WRITE, Boolean.FALSE);
	}

	/**
	 * 直接上级审核 节点
	 *
	 * @return FlowNodeBo
	 */
	public static FlowNodeBo getInitInterviewAuditNode() {
		// Second and last interview node, following getInitInterviewWriteNode.
		return new FlowNodeBo(2,
				ResManager.getLocaleString("直接上级审核", "FlowNodeBo_8", "opmc-pbs-business"),
				ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(getNodeTypeNodeMap().get(NodeTypeConstants.INTERVIEW_AUDIT).getLocaleString("name")),
				getNodeTypeNodeMap().get(NodeTypeConstants.INTERVIEW_AUDIT).getString("number"),
				NodeTypeConstants.INTERVIEW_AUDIT, Boolean.TRUE);
	}



	/**
	 * Leaves nodeType and nodeTypeCode null and both names at " ". Callers must fill them through
	 * the setters.
	 */
	public FlowNodeBo() {
	}

	/**
	 * 查询 流程节点类型基础资料，按id映射
	 * 
	 * @return {@link LinkedHashMap<Long, DynamicObject>}
	 */
	public static LinkedHashMap<Long, DynamicObject> getNodeTypeNodeMap() {
		// Insertion order follows the query result. The initial capacity of 7 only sizes the table
		// and does not limit how many rows can be added.
		LinkedHashMap<Long, DynamicObject> map = new LinkedHashMap<>(7);
		// An empty filter array selects every pbs_nodetype row, reading only id, name and number.
		// The query runs on every call, and each getInit factory calls this method twice.
		DynamicObject[] nodeTypeDoArr = new HRBaseServiceHelper("pbs_nodetype").query("id,name,number", new QFilter[] {});
		for (DynamicObject nodeTypeDo : nodeTypeDoArr) {
			map.put(nodeTypeDo.getLong("id"), nodeTypeDo);
		}
		return map;
	}

}
