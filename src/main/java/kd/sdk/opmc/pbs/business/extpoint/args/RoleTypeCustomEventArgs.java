/*
 * Arguments of RoleTypeExtPlugin: the role type, the process instance, and the users found per process id.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A plug-in reads roleTypeId and ruProc and gives its answer through setUserIdByUserDefRoleType,
 * since onRoleTypeCustom returns void.
 */
public class RoleTypeCustomEventArgs {

    private Long roleTypeId;

    private DynamicObject ruProc;

    /**
     * Held by reference and null until set, so a plug-in can fill a map already placed here or set
     * a new one, and the same map is seen through the getter.
     */
    private Map<Long, List<Long>> userIdByUserDefRoleType;

    public Long getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(Long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public DynamicObject getRuProc() {
        return ruProc;
    }

    public void setRuProc(DynamicObject ruProc) {
        this.ruProc = ruProc;
    }

    public Map<Long, List<Long>> getUserIdByUserDefRoleType() {
        return userIdByUserDefRoleType;
    }

    public void setUserIdByUserDefRoleType(Map<Long, List<Long>> userIdByUserDefRoleType) {
        this.userIdByUserDefRoleType = userIdByUserDefRoleType;
    }
}
