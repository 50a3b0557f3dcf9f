/*
 * Test data for the workflow runtime: users, definition nodes and roles, a process with run
 * nodes, roles and tasks, and the epa / hrpi rows the handler resolvers read. Made with the
 * platform calls the module itself uses (generateEmptyDynamicObject, set, save).
 */
package kd.opmc.pbs.business.domain.workflow.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

final class RunData {

    private RunData() {
    }

    static DynamicObject save(String entity, Object... fieldValues) {
        return StartData.save(entity, fieldValues);
    }

    static DynamicObject load(String entity, long id) {
        return StartData.load(entity, id);
    }

    /** Switches message sending on (epa parameter EPA_IS_SEND_MSG). */
    static void sendMessages() {
        save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", "1");
    }

    static long user(String name, boolean enabled) {
        return StartData.user(name, enabled);
    }

    static DynamicObject defNode(String name, Long handlerType, boolean manualOp) {
        return save("pbs_flowdefnode", "nodename", name, "handlertype", handlerType, "manualop", manualOp);
    }

    /** A role definition of the type, pass rule and appointed users. */
    static DynamicObject defRole(DynamicObject defNode, Long roleType, String outflow, long... userIds) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("pbs_flowdefrole");
        DynamicObject role = helper.generateEmptyDynamicObject();
        role.set("defnode", defNode);
        role.set("roletype", roleType);
        role.set("outflow", outflow);
        for (long userId : userIds) {
            role.getDynamicObjectCollection("roleuser").addNew().set("fbasedataid", load("bos_user", userId));
        }
        helper.save(new DynamicObject[]{role});
        return role;
    }

    static DynamicObject proc(String workflowType, String status, long evalObjId, long creator) {
        return save("pbs_flowruproc", "name", "proc", "workflowtype", workflowType, "procstatus", status,
                "actevalobj", evalObjId, "creator", load("bos_user", creator), "settingmode", "10");
    }

    static DynamicObject node(DynamicObject proc, int index, String name, String status, DynamicObject defNode) {
        return save("pbs_flowrunode", "flowruproc", proc, "index", index, "name", name, "nodestatus", status,
                "flownodedef", defNode, "handlertype", defNode.get("handlertype"), "iscrossnode", false);
    }

    static DynamicObject role(DynamicObject node, DynamicObject defRole, String status) {
        return save("pbs_flowrurole", "flowruproc", node.get("flowruproc"), "flowrunode", node, "flowdefrole", defRole,
                "rolestatus", status, "issethandler", false, "iscrossrole", false);
    }

    static DynamicObject task(DynamicObject role, long handler, String status) {
        return save("pbs_flowrutask", "flowruproc", role.get("flowruproc"), "flowrunode", role.get("flowrunode"),
                "flowrurole", role, "handler", handler, "taskstatus", status, "iscotask", false);
    }

    /** Sets the process's current node and its current roles. */
    static void current(DynamicObject proc, DynamicObject node) {
        DynamicObject loaded = load("pbs_flowruproc", proc.getLong("id"));
        new FlowRuProcDomainService().setCurrentRunRole(loaded, node);
        HRBaseServiceHelper.create("pbs_flowruproc").save(new DynamicObject[]{loaded});
    }
}
