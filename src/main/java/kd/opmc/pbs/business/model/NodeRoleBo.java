/*
 * Holds one role of a flow node and builds default roles for new nodes. A role has a type, a
 * localized name, a weight, a pass rule, a sequence, assigned users or posts and a JSON set of
 * edit switches. initNodeRole creates a fresh object, fills fixed defaults and a random temporary
 * flag, then looks up the node type in the map from initRoleTypeMap. Each lambda in that map sets
 * the role type and copies its name from a pbs_perfresultroletype record. The name is held twice,
 * as roleNameMultiLang and as the plain roleName, and setRoleNameMultiLang keeps the two in step;
 * initNodeRoleForAddNode reuses initNodeRole and then blanks the type and name.
 */
package kd.opmc.pbs.business.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.opmc.pbs.common.utils.ILocaleStringConverterUtils;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 流程节点角色对象
 */
public class NodeRoleBo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 临时id
	 */
	private String flag = " ";

	/**
	 * Stays 0 in roles built by initNodeRole, which set only the random flag.
	 */
	private long id;

	/**
	 * 角色序号
	 */
	private int roleSeq;

	/**
	 * 流程角色
	 */
	private LocaleString roleNameMultiLang = new LocaleString(" ");
	/**
	 * Starts null, unlike roleNameMultiLang; it is filled only by setRoleName or as a side effect
	 * of setRoleNameMultiLang.
	 */
	private String roleName;
	/**
	 * 角色类型
	 */
	private Long roleType;
	/**
	 * 权重
	 */
	private double roleWeight;
	/**
	 * 配置
	 */
	private JSONObject confJson;

	/**
	 * 指定角色 二级类型
	 */
	private String secondType = " ";
	/**
	 * 指定角色 二级分类
	 */
	private long secondF7;

	/**
	 * 指定员工或岗位
	 */
	private List<Long> multiUserOrPost;

	/**
	 * 流程人员
	 */
	private List<FlowUserBo> userBoList;

	/**
	 * 指定角色 二级分类名称
	 */
	private String secondF7Name = " ";
	/**
	 * 是否同级
	 */
	private boolean sameOrg;
	/**
	 * 出线条件 10 全部通过 30 任一通过
	 */
	private String outFlow = " ";
	/**
	 * 出线条件已确定人数
	 */
	private int minNum;
	/**
	 * 流转顺序
	 */
	private int turnoverSort;
	/**
	 * 评价视图可见性
	 */
	private int evaViewPerm;
	/**
	 * 是否隐藏评价人姓名
	 */
	private int isHideEvaName;
	/** 评价人可编辑 */
	private boolean reviewerCanEdit;
	/**
	 * 流转顺序变更标记
	 */
	private boolean turnOverSortChange;

	/** 员工部门负责人 */
	private Map<Long, Long> depEmpPersonMap;

	public String getFlag() {
		return this.flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOutFlow() {
		return outFlow;
	}

	public void setOutFlow(String outFlow) {
		this.outFlow = outFlow;
	}

	public int getMinNum() {
		return minNum;
	}

	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}

	public Long getRoleType() {
		return roleType;
	}

	public void setRoleType(Long roleType) {
		this.roleType = roleType;
	}

	public double getRoleWeight() {
		return roleWeight;
	}

	public void setRoleWeight(double roleWeight) {
		this.roleWeight = roleWeight;
	}

	public JSONObject getConfJson() {
		return confJson;
	}

	public void setConfJson(JSONObject confJson) {
		this.confJson = confJson;
	}

	public String getSecondType() {
		return secondType;
	}

	public void setSecondType(String secondType) {
		this.secondType = secondType;
	}

	public long getSecondF7() {
		return secondF7;
	}

	public void setSecondF7(long secondF7) {
		this.secondF7 = secondF7;
	}

	/**
	 * Null by default; initNodeRole sets an empty list.
	 */
	public List<Long> getMultiUserOrPost() {
		return multiUserOrPost;
	}

	public void setMultiUserOrPost(List<Long> multiUserOrPost) {
		this.multiUserOrPost = multiUserOrPost;
	}

	/**
	 * Never set inside this class, so null unless a caller supplies it.
	 */
	public List<FlowUserBo> getUserBoList() {
		return userBoList;
	}

	public void setUserBoList(List<FlowUserBo> userBoList) {
		this.userBoList = userBoList;
	}

	public String getSecondF7Name() {
		return secondF7Name;
	}

	public void setSecondF7Name(String secondF7Name) {
		this.secondF7Name = secondF7Name;
	}

	public boolean isSameOrg() {
		return sameOrg;
	}

	public void setSameOrg(boolean sameOrg) {
		this.sameOrg = sameOrg;
	}

	public int getRoleSeq() {
		return roleSeq;
	}

	public void setRoleSeq(int roleSeq) {
		this.roleSeq = roleSeq;
	}

	public int getTurnoverSort() {
		return turnoverSort;
	}

	public void setTurnoverSort(int turnoverSort) {
		this.turnoverSort = turnoverSort;
	}

	public int getEvaViewPerm() {
		return evaViewPerm;
	}

	public void setEvaViewPerm(int evaViewPerm) {
		this.evaViewPerm = evaViewPerm;
	}

	public int getIsHideEvaName() {
		return isHideEvaName;
	}

	public void setIsHideEvaName(int isHideEvaName) {
		this.isHideEvaName = isHideEvaName;
	}

	public LocaleString getRoleNameMultiLang() {
		return roleNameMultiLang;
	}

	public void setRoleNameMultiLang(LocaleString roleNameMultiLang) {
		this.roleNameMultiLang = roleNameMultiLang;
		// Also overwrites roleName: a null argument gives a single space, otherwise the
		// getLocaleValue of the new string. A later setRoleName is kept, but any later call here
		// replaces a plain name set earlier.
		this.setRoleName(roleNameMultiLang == null ? " " : roleNameMultiLang.getLocaleValue());
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public boolean isReviewerCanEdit() {
		return reviewerCanEdit;
	}

	public void setReviewerCanEdit(boolean reviewerCanEdit) {
		this.reviewerCanEdit = reviewerCanEdit;
	}

	public boolean isTurnOverSortChange() {
		return turnOverSortChange;
	}

	public void setTurnOverSortChange(boolean turnOverSortChange) {
		this.turnOverSortChange = turnOverSortChange;
	}

	/**
	 * Stores the caller's map by reference, without a copy.
	 */
	public void setDepEmpPersonMap(Map<Long, Long> depEmpPersonMap) {
		this.depEmpPersonMap = depEmpPersonMap;
	}

	public Map<Long, Long> getDepEmpPersonMap() {
		return this.depEmpPersonMap;
	}

	/**
	 * 初始化角色配置信息
	 * 
	 * @return JSONObject
	 */
	private JSONObject initRoleEditInfo() {
		// A new object per call, so each role built by initNodeRole gets its own mutable
		// configuration rather than a shared one.
		JSONObject roleEditInfo = new JSONObject();
		roleEditInfo.put("isscoreconfig", Boolean.TRUE);
		roleEditInfo.put("isscoredesc", Boolean.FALSE);
		roleEditInfo.put("isscorenext", Boolean.FALSE);
		roleEditInfo.put("isgradeedit", Boolean.FALSE);
		roleEditInfo.put("isgradecompute", Boolean.TRUE);
		roleEditInfo.put("isgradelevel", Boolean.FALSE);
		roleEditInfo.put("isgradenext", Boolean.FALSE);
		roleEditInfo.put("isevaluate", Boolean.FALSE);
		roleEditInfo.put("isevaluatenext", Boolean.FALSE);
		roleEditInfo.put("totalrating", "A");
		return roleEditInfo;
	}

	/**
	 * 新增节点时 初始化角色
	 *
	 * @param nodeSeq  节点序号
	 * @param roleSeq  角色序号
	 * @param nodeType 节点类型
	 * @return NodeRoleBo
	 */
	public NodeRoleBo initNodeRole(int nodeSeq, int roleSeq, Long nodeType) {
		// Uses none of this instance's state and returns a separate new object.
		NodeRoleBo nodeRoleBo = new NodeRoleBo();
		nodeRoleBo.setConfJson(initRoleEditInfo());
		// Fixed defaults: minNum 5, weight 100.0, and a six-character random alphanumeric flag as
		// the temporary id, while id stays 0.
		nodeRoleBo.setMinNum(5);
		nodeRoleBo.setRoleSeq(roleSeq);
		nodeRoleBo.setRoleWeight(100.0);
		nodeRoleBo.setFlag(RandomStringUtils.randomAlphanumeric(6));
		nodeRoleBo.setMultiUserOrPost(new ArrayList<>(10));
		// 初始化 角色类型 角色名称
		Map<Long, Function<NodeRoleBo, Long>> roleTypeMap = initRoleTypeMap(nodeSeq);

		// Node types absent from the map get no initializer, leaving roleType null, roleName null
		// and roleNameMultiLang at its single-space default. The value the lambda returns is
		// discarded.
		if (null != roleTypeMap.get(nodeType)) {
			roleTypeMap.get(nodeType).apply(nodeRoleBo);
		}
		nodeRoleBo.setTurnoverSort(1);
		// nodeType must not be null, since equals is called on it here. For example
		// INDICATOR_FORMULATE yields "10", and EVALUATE_SCORE, which is not in this list, yields
		// "30".
		if (nodeType.equals(NodeTypeConstants.BATCH_ADJUSTSUMSCORE)
				|| nodeType.equals(NodeTypeConstants.INDICATOR_FORMULATE)
				|| nodeType.equals(NodeTypeConstants.INDICATOR_CONFIRM)
				|| nodeType.equals(NodeTypeConstants.INTERVIEW_AUDIT)
				|| nodeType.equals(NodeTypeConstants.INDICATOR_AUDIT)) {
			nodeRoleBo.setOutFlow("10");// 全部通过
		} else {
			nodeRoleBo.setOutFlow("30"); // 任一通过
		}
		nodeRoleBo.setReviewerCanEdit(Boolean.TRUE);
		return nodeRoleBo;
	}

	/**
	 * 点击新增节点按钮时初始化默认角色，角色类型为0，角色名称为空
	 * 
	 * @param roleSeq  角色序号
	 * @param nodeType 节点类型
	 * @return NodeRoleBo
	 */
	public NodeRoleBo initNodeRoleForAddNode(int roleSeq, Long nodeType) {
		// nodeSeq 0 takes the non-first branch of initRoleTypeMap, and the type and name it sets
		// are then replaced. roleType becomes 0, roleNameMultiLang becomes null and, through its
		// setter, roleName becomes a single space. The database query in initRoleTypeMap still
		// runs.
		NodeRoleBo nodeRoleBo = initNodeRole(0, roleSeq, nodeType);
		nodeRoleBo.setRoleType(0L);
		nodeRoleBo.setRoleNameMultiLang(null);
		return nodeRoleBo;
	}

	/**
	 * 初始化各节点类型的角色类型 角色名称
	 * 
	 * @param nodeSeq 节点序号
	 * @return 节点类型到角色初始化函数的映射
	 */
	private Map<Long, Function<NodeRoleBo, Long>> initRoleTypeMap(int nodeSeq) {
		// 角色类型
		Map<Long, DynamicObject> roleTypeDyMap = new HashMap<>(16);
		Map<Long, Function<NodeRoleBo, Long>> roleTypeMap = new HashMap<>(16);
		// Loads every record of pbs_perfresultroletype on each call, with an empty filter array,
		// and indexes them by id. Each lambda below looks up its role type only when applied, so a
		// role type constant whose record is absent gives a null entry and getLocaleString then
		// throws.
		DynamicObject[] roleTypeDoArr = new HRBaseServiceHelper("pbs_perfresultroletype").query("id,name,number",
				new QFilter[0]);
		for (DynamicObject roleTypeDo : roleTypeDoArr) {
			roleTypeDyMap.put(roleTypeDo.getLong("id"), roleTypeDo);
		}
		// Only nodeSeq 1 makes an EVALUATE_SCORE role the employee's own. Any other value,
		// including the 0 passed by initNodeRoleForAddNode, gives DIRECT_SUPERIOR.
		if (nodeSeq == 1) {// 第一个是自评
			roleTypeMap.put(NodeTypeConstants.EVALUATE_SCORE, (nodeRoleBo) -> {
				nodeRoleBo.setRoleType(RoleTypeConstants.EMP_SELF);
				nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils
						.ormLocaleStringToLocaleString(roleTypeDyMap.get(RoleTypeConstants.EMP_SELF).getLocaleString(
								"name")));
				return RoleTypeConstants.EMP_SELF;
			});
		} else {
			roleTypeMap.put(NodeTypeConstants.EVALUATE_SCORE, (nodeRoleBo) -> {
				nodeRoleBo.setRoleType(RoleTypeConstants.DIRECT_SUPERIOR);
				nodeRoleBo.setRoleNameMultiLang(
						ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap.get(RoleTypeConstants.DIRECT_SUPERIOR).getLocaleString("name")));
				return RoleTypeConstants.DIRECT_SUPERIOR;
			});
		}
		// Each entry sets roleType and copies that type's name field, converted by
		// ormLocaleStringToLocaleString, through setRoleNameMultiLang so that roleName follows
		// too.
		roleTypeMap.put(NodeTypeConstants.BATCH_EVALUSUMSCORE, (nodeRoleBo) -> {
			nodeRoleBo.setRoleType(RoleTypeConstants.EMP_DEPHEADER);
			nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap
					.get(RoleTypeConstants.EMP_DEPHEADER).getLocaleString("name")));
			return RoleTypeConstants.EMP_DEPHEADER;
		});
		// Indicator formulate and confirm, like interview write below, go to EMP_SELF; indicator
		// audit and interview audit go to DIRECT_SUPERIOR.
		roleTypeMap.put(NodeTypeConstants.INDICATOR_FORMULATE, (nodeRoleBo) -> {
			nodeRoleBo.setRoleType(RoleTypeConstants.EMP_SELF);
			nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap
					.get(RoleTypeConstants.EMP_SELF).getLocaleString("name")));
			return RoleTypeConstants.EMP_SELF;
		});
		roleTypeMap.put(NodeTypeConstants.INDICATOR_AUDIT, (nodeRoleBo) -> {
			nodeRoleBo.setRoleType(RoleTypeConstants.DIRECT_SUPERIOR);
			nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap
					.get(RoleTypeConstants.DIRECT_SUPERIOR).getLocaleString("name")));
			return RoleTypeConstants.DIRECT_SUPERIOR;
		});
		roleTypeMap.put(NodeTypeConstants.INDICATOR_CONFIRM, (nodeRoleBo) -> {
			nodeRoleBo.setRoleType(RoleTypeConstants.EMP_SELF);
			nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap
					.get(RoleTypeConstants.EMP_SELF).getLocaleString("name")));
			return RoleTypeConstants.EMP_SELF;
		});
		roleTypeMap.put(NodeTypeConstants.INTERVIEW_WRITE, (nodeRoleBo) -> {
			nodeRoleBo.setRoleType(RoleTypeConstants.EMP_SELF);
			nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap
					.get(RoleTypeConstants.EMP_SELF).getLocaleString("name")));
			return RoleTypeConstants.EMP_SELF;
		});
		roleTypeMap.put(NodeTypeConstants.INTERVIEW_AUDIT, (nodeRoleBo) -> {
			nodeRoleBo.setRoleType(RoleTypeConstants.DIRECT_SUPERIOR);
			nodeRoleBo.setRoleNameMultiLang(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(roleTypeDyMap
					.get(RoleTypeConstants.DIRECT_SUPERIOR).getLocaleString("name")));
			return RoleTypeConstants.DIRECT_SUPERIOR;
		});
		// BATCH_ADJUSTSUMSCORE has no entry, so initNodeRole gives it no type or name even though
		// it gets outFlow "10" there.
		return roleTypeMap;
	}

}
