/*
 * Extension point: resolves the handler users of a user-defined role type.
 */
package kd.sdk.opmc.pbs.business.extpoint;

import kd.sdk.opmc.pbs.business.extpoint.args.RoleTypeCustomEventArgs;

public interface RoleTypeExtPlugin {

    void onRoleTypeCustom(RoleTypeCustomEventArgs args);
}
