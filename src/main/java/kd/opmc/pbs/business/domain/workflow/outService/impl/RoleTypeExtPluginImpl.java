/*
 * Adds no custom role properties: onRoleTypeCustom has an empty body and leaves its event args
 * exactly as received.
 */
package kd.opmc.pbs.business.domain.workflow.outService.impl;

import kd.sdk.opmc.pbs.business.extpoint.RoleTypeExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.RoleTypeCustomEventArgs;

/**
 * 用于获取工作流中的 角色 集合, 自定义角色属性
 * 一般用于将 单据中的 人员、部门 属性 自定义到 工作流 角色中去
 *
 */
public class RoleTypeExtPluginImpl implements RoleTypeExtPlugin {
	@Override
	public void onRoleTypeCustom(RoleTypeCustomEventArgs args) {
	}
}
