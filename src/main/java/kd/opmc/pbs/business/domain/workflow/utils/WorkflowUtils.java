/*
 * Static helpers for workflow code. They stamp status changes on task, role, node and process
 * records, rebuild and merge a process instance's current-role entries, resolve users through an
 * extension point, normalize a return reason, and look up user ids and enablement. The status
 * helpers change only the in-memory DynamicObjects, and saving them is left to the caller. Each
 * stamp writes the status field plus updatestatustime, modifier and modifytime.
 */
package kd.opmc.pbs.business.domain.workflow.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.extplugin.PluginFilter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.workflow.model.BatchFlowParamBo;
import kd.opmc.pbs.business.domain.workflow.outService.impl.RoleTypeExtPluginImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCEmployeeServiceImpl;
import kd.opmc.pbs.business.sys.SysUserServiceHelper;
import kd.sdk.opmc.pbs.business.extpoint.RoleTypeExtPlugin;
import kd.sdk.opmc.pbs.business.extpoint.args.RoleTypeCustomEventArgs;

public class WorkflowUtils {

    private static final Log LOG = LogFactory.getLog(WorkflowUtils.class);

    /**
     * Throwing here, rather than leaving the body empty, also blocks creating an instance through
     * reflection.
     */
    private WorkflowUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 更新状态
     *
     * @param dym          待更新对象
     * @param statusSymbol 状态字段标志
     * @param status       状态
     */
    public static void updateStatus(DynamicObject dym, String statusSymbol, String status) {
        // Objects that HRObjectUtils.isEmpty treats as empty are skipped silently. The caller
        // supplies the status field name, so this one method serves any status column.
        if (!HRObjectUtils.isEmpty(dym)) {
            // One Date is reused, so updatestatustime and modifytime hold the same value on the
            // record.
            Date date = new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            dym.set(statusSymbol, status);
            dym.set("updatestatustime", date);
            dym.set("modifier", userId);
            dym.set("modifytime", date);
        }
    }

    /**
     * 更新任务状态
     *
     * @param tasks      任务集合
     * @param taskStatus 任务状态
     */
    public static void updateTaskStatus(List<DynamicObject> tasks, String taskStatus) {
        // The date and user are fetched once before the loop, so every task in the batch gets the
        // same timestamp. A null or empty list does nothing.
        if (CollectionUtils.isNotEmpty(tasks)) {
            Date date = new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            for (DynamicObject task : tasks) {
                task.set("taskstatus", taskStatus);
                task.set("updatestatustime", date);
                task.set("modifier", userId);
                task.set("modifytime", date);
            }
        }
    }

    /**
     * Unlike updateTaskStatus, this sends each task through updateStatus. Each task therefore gets
     * its own Date and user lookup, and empty tasks are skipped one by one.
     */
    public static void updateRollbackTaskStatus(List<DynamicObject> tasks, String taskStatus) {
        if (CollectionUtils.isNotEmpty(tasks)) {
            for (DynamicObject task : tasks) {
                updateStatus(task, "taskstatus", taskStatus);
            }
        }
    }

    /**
     * 更新任务状态
     *
     * @param tasks      任务集合
     * @param taskStatus 任务状态
     */
    public static void updateTaskStatus(DynamicObject[] tasks, String taskStatus) {
        if (null != tasks && tasks.length > 0) {
            // The array overloads only convert the array to a list and reuse the list version. A
            // null or zero-length array returns before any user lookup.
            updateTaskStatus(Arrays.stream(tasks).collect(Collectors.toList()), taskStatus);
        }
    }

    /**
     * 更新角色状态
     *
     * @param roles      角色集合
     * @param roleStatus 角色状态
     */
    public static void updateRoleStatus(List<DynamicObject> roles, String roleStatus) {
        if (CollectionUtils.isNotEmpty(roles)) {
            Date date = new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            for (DynamicObject role : roles) {
                role.set("rolestatus", roleStatus);
                role.set("updatestatustime", date);
                role.set("modifier", userId);
                role.set("modifytime", date);
            }
        }
    }

    /**
     * 更新角色状态
     *
     * @param roles      角色集合
     * @param roleStatus 角色状态
     */
    public static void updateRoleStatus(DynamicObject[] roles, String roleStatus) {
        if (null != roles && roles.length > 0) {
            updateRoleStatus(Arrays.stream(roles).collect(Collectors.toList()), roleStatus);
        }
    }

    /**
     * 更新节点状态
     *
     * @param nodes      节点集合
     * @param nodeStatus 节点状态
     */
    public static void updateNodeStatus(List<DynamicObject> nodes, String nodeStatus) {
        if (CollectionUtils.isNotEmpty(nodes)) {
            Date date = new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            for (DynamicObject node : nodes) {
                node.set("nodestatus", nodeStatus);
                node.set("updatestatustime", date);
                node.set("modifier", userId);
                node.set("modifytime", date);
            }
        }
    }

    /**
     * 更新节点状态
     *
     * @param nodes      节点集合
     * @param nodeStatus 节点状态
     */
    public static void updateNodeStatus(DynamicObject[] nodes, String nodeStatus) {
        if (null != nodes && nodes.length > 0) {
            updateNodeStatus(Arrays.stream(nodes).collect(Collectors.toList()), nodeStatus);
        }
    }

    /**
     * 更新流程状态
     *
     * @param procs      流程集合
     * @param procStatus 流程状态
     */
    public static void updateProcStatus(List<DynamicObject> procs, String procStatus) {
        if (CollectionUtils.isNotEmpty(procs)) {
            Date date = new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            for (DynamicObject proc : procs) {
                proc.set("procstatus", procStatus);
                proc.set("updatestatustime", date);
                proc.set("modifier", userId);
                proc.set("modifytime", date);
            }
        }
    }

    /**
     * 更新流程状态
     *
     * @param procs      流程集合
     * @param procStatus 流程状态
     */
    public static void updateProcStatus(DynamicObject[] procs, String procStatus) {
        if (null != procs && procs.length > 0) {
            updateProcStatus(Arrays.stream(procs).collect(Collectors.toList()), procStatus);
        }
    }

    /**
     * 流程当前执行角色初始化值
     *
     * @param ruProc       流程实例
     * @param currentRoles 当前执行角色集合
     * @return DynamicObjectCollection 新增角色集
     */
    public static DynamicObjectCollection setCurrentRunRole(DynamicObject ruProc, List<DynamicObject> currentRoles) {
        // The returned collection is the process's own entry collection, so later edits to it
        // change ruProc directly.
        DynamicObjectCollection curRunRoleColl = ruProc.getDynamicObjectCollection("entryentity");
        // Clearing first makes this a full replacement: an empty currentRoles list leaves the
        // process with no role entries.
        curRunRoleColl.clear();
        for (DynamicObject ruRole : currentRoles) {
            DynamicObject roleDy = curRunRoleColl.addNew();
            roleDy.set("ruroleid", ruRole);
        }
        return curRunRoleColl;
    }

    /**
     * 合并流程执行时的角色(id一致的流程实例，里面的执行角色分录合并成一个)
     *
     * @param flowParamBo 流程参数对象
     */
    public static void mergeCurrentRunRole(BatchFlowParamBo flowParamBo) {
        DynamicObjectCollection ruProcColl = flowParamBo.getRuProcColl();
        // Grouping by id finds duplicate copies of the same process instance. For example, two
        // copies of process 5 with roles {a, b} and {b, c} become one copy holding a, b and c.
        Map<Long, List<DynamicObject>> keyIdValProc = flowParamBo.getRuProcColl().stream().collect(Collectors.groupingBy(proc -> proc.getLong("id")));
        DynamicObjectCollection newProcs = new DynamicObjectCollection();
        if (!keyIdValProc.isEmpty()) {
            for (Map.Entry<Long, List<DynamicObject>> entry : keyIdValProc.entrySet()) {
                List<DynamicObject> procs = entry.getValue();
                // A group of one is passed through unchanged. Only groups of two or more are
                // merged.
                if (CollectionUtils.isNotEmpty(procs) && procs.size() > 1) {
                    List<DynamicObject> currentRoles = new ArrayList<>();
                    Set<Long> roleIds = new HashSet<>(16);
                    for (DynamicObject proc : procs) {
                        DynamicObjectCollection procEntry = proc.getDynamicObjectCollection("entryentity");
                        if (null != procEntry && !procEntry.isEmpty()) {
                            for (DynamicObject procEnt : procEntry) {
                                DynamicObject rurole = procEnt.getDynamicObject("ruroleid");
                                // Role ids already seen are skipped, so a role shared by several
                                // copies appears once, in the order it was first seen.
                                if (!roleIds.contains(rurole.getLong("id"))) {
                                    currentRoles.add(rurole);
                                    roleIds.add(rurole.getLong("id"));
                                }
                            }
                        }
                    }
                    // The first copy in the group is kept and rewritten with the merged roles, and
                    // the other copies are dropped.
                    DynamicObject dynamicObject = procs.get(0);
                    setCurrentRunRole(dynamicObject, currentRoles);
                    newProcs.add(dynamicObject);
                } else {
                    newProcs.addAll(procs);
                }
            }
            // The elements of ruProcColl are removed and newProcs is appended. The result
            // therefore has one entry per id, in the grouping map's iteration order rather than
            // the original order.
            flowParamBo.getRuProcColl().removeAll(ruProcColl);
            flowParamBo.getRuProcColl().addAll(newProcs);
        }
    }

    /**
     * 根据角色扩展类型id获取用户id
     *
     * @param roleTypeId 角色类型id
     * @param ruProc     流程实例
     * @return 扩展插件返回的用户id映射，无结果时为null
     */
    public static Map<Long, List<Long>> getUserIdByUserDefRoleType(Long roleTypeId, DynamicObject ruProc) {
        // The result map starts empty so the plugin call can add entries to it. roleTypeId and
        // ruProc are the inputs the plugin receives.
        RoleTypeCustomEventArgs args = new RoleTypeCustomEventArgs();
        args.setUserIdByUserDefRoleType(new HashMap<Long, List<Long>>(16));
        args.setRoleTypeId(roleTypeId);
        args.setRuProc(ruProc);
        // 调用扩展插件
        RoleTypeExtPlugin roleTypeExtPlugin = new RoleTypeExtPluginImpl();
        // The proxy is built from the default RoleTypeExtPluginImpl, the extension interface, and
        // the string naming the onRoleTypeCustom extension point, with no plugin filter.
        HRPluginProxy<RoleTypeExtPlugin> proxy = new HRPluginProxy<>(roleTypeExtPlugin,
                RoleTypeExtPlugin.class, "kd.sdk.opmc.pbs.business.extpoint.RoleTypeExtPlugin#onRoleTypeCustom", (PluginFilter) null);
        // The lambda returns null because only its effect on args matters. Results come back
        // through the args map.
        proxy.callReplaceIfPresent(plugin -> {
            plugin.onRoleTypeCustom(args);
            return null;
        });
        // An empty map is turned into null, so callers must treat null as meaning no users were
        // found.
        return args.getUserIdByUserDefRoleType().isEmpty() ? null : args.getUserIdByUserDefRoleType();
    }

    public static String getReason(String reason) {
        // Null or empty input is replaced by a localized prompt message instead of being rejected.
        if (HRStringUtils.isEmpty(reason)) {
            reason = ResManager.loadKDString("请填写退回原因。", "WorkflowUtils_1", "opmc-pbs-business", new Object[0]);
        } else if (reason.length() > 255) {
            reason = reason.substring(0, 255);
        }
        return reason;
    }

    /**
     * 批量查询员工的用户id
     *
     * @param employeeIds 员工id集合
     * @return 员工id与用户id的映射
     */
    public static Map<Long, Long> getUserIdsByEmployeeIds(List<Long> employeeIds) {
        // Delegates to the employee service singleton, which decides which employees end up in the
        // map.
        return OPMCEmployeeServiceImpl.getInstance().queryEnableUserIdsByEmployeeIds(employeeIds);
    }

    /**
     * 批量判断用户是否可用
     *
     * @param userIds 用户id集合
     * @return 用户id与是否可用的映射
     */
    public static Map<Long, Boolean> batchQueryUserIsEnable(List<Long> userIds) {
        // Only the id, isforbidden and enable fields are requested for each user.
        List<Map<String, Object>> userInfo = SysUserServiceHelper.getSysUserInfo(userIds, new String[]{"id", "isforbidden", "enable"});
        Map<Long, Boolean> ret = new HashMap<>(16);
        // If no user info comes back, the result is an empty map. Ids missing from the result are
        // absent, not mapped to false.
        if (CollectionUtils.isEmpty(userInfo)) {
            return ret;
        }
        for (Map<String, Object> user : userInfo) {
            // A user counts as enabled only when isforbidden is false and enable equals the string
            // "1". For example, a user who is not forbidden but has enable "0" maps to false.
            ret.put((Long) user.get("id"), !(Boolean) user.get("isforbidden") && "1".equals(user.get("enable")));
        }
        return ret;
    }


}
