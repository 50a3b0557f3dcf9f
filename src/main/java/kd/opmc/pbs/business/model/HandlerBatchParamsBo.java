/*
 * HandlerBatchParamsBo carries the inputs for handling node roles in batch. It holds one flow
 * definition role and node, the running role rows, a map from id to process row, position and
 * organisation id lists and a replace flag. It has no logic: every field is set and read directly,
 * and the collections are shared by reference.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量处理节点角色参数 实体bo
 * 
 */
public class HandlerBatchParamsBo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 流程定义角色
	 */
	private DynamicObject flowDefRole;
	/**
	 * 流程运行角色数据
	 */
	private List<DynamicObject> flowRuRoles;
	/**
	 * 运行角色对应流程的map集合
	 */
	private Map<Long, DynamicObject> ruRoleProcMap;
	/**
	 * 岗位id集合
	 */
	private List<Long> positionIdList;
	/**
	 * 行政组织id集合
	 */
	private List<Long> orgIdList;
	/**
	 * 节点数据
	 */
	private DynamicObject flowDefNode;
	/**
	 * 是否替换
	 */
	private boolean replace;
	public List<DynamicObject> getFlowRuRoles() {
		return flowRuRoles;
	}
	public void setFlowRuRoles(List<DynamicObject> flowRuRoles) {
		this.flowRuRoles = flowRuRoles;
	}
	/**
	 * Returns the stored map itself. It is keyed by Long id and is null until set.
	 */
	public Map<Long, DynamicObject> getRuRoleProcMap() {
		return ruRoleProcMap;
	}
	public void setRuRoleProcMap(Map<Long, DynamicObject> ruRoleProcMap) {
		this.ruRoleProcMap = ruRoleProcMap;
	}

	public List<Long> getPositionIdList() {
		return positionIdList;
	}

	public void setPositionIdList(List<Long> positionIdList) {
		this.positionIdList = positionIdList;
	}
	
	public List<Long> getOrgIdList() {
		return orgIdList;
	}
	public void setOrgIdList(List<Long> orgIdList) {
		this.orgIdList = orgIdList;
	}
	/**
	 * Primitive flag that reads false until setReplace(true) is called.
	 */
	public boolean isReplace() {
		return replace;
	}
	public void setReplace(boolean replace) {
		this.replace = replace;
	}
	public DynamicObject getFlowDefRole() {
		return flowDefRole;
	}
	public void setFlowDefRole(DynamicObject flowDefRole) {
		this.flowDefRole = flowDefRole;
	}
	public DynamicObject getFlowDefNode() {
		return flowDefNode;
	}
	public void setFlowDefNode(DynamicObject flowDefNode) {
		this.flowDefNode = flowDefNode;
	}

}
