/*
 * HandlerParamsBo carries the inputs for handling node roles for a given set of running processes.
 * It holds their ids and loaded rows together with the definition role and node, position and
 * organisation ids and a replace flag. All members are plain fields with direct accessors.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 处理节点角色参数 实体bo
 * 
 */
public class HandlerParamsBo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Process ids alongside their loaded rows in ruProcDyns. Nothing here checks that the two
	 * match.
	 */
	private List<Long> flowRuProcIds;
	/**
	 * The array is stored and returned as the same reference.
	 */
	private DynamicObject[] ruProcDyns;
	private DynamicObject flowDefRole;
	private List<Long>  positionIdList;
	private List<Long> orgIdList;
	/**
	 * Reads false until it is set.
	 */
	private boolean replace;
	private DynamicObject flowDefNode;


	public List<Long> getFlowRuProcIds() {
		return flowRuProcIds;
	}
	public void setFlowRuProcIds(List<Long> flowRuProcIds) {
		this.flowRuProcIds = flowRuProcIds;
	}
	public DynamicObject getFlowDefRole() {
		return flowDefRole;
	}
	public void setFlowDefRole(DynamicObject flowDefRole) {
		this.flowDefRole = flowDefRole;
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
	public boolean isReplace() {
		return replace;
	}
	public void setReplace(boolean replace) {
		this.replace = replace;
	}
	public DynamicObject[] getRuProcDyns() {
		return ruProcDyns;
	}
	public void setRuProcDyns(DynamicObject[] ruProcDyns) {
		this.ruProcDyns = ruProcDyns;
	}
	public DynamicObject getFlowDefNode() {
		return flowDefNode;
	}
	public void setFlowDefNode(DynamicObject flowDefNode) {
		this.flowDefNode = flowDefNode;
	}


	
}
