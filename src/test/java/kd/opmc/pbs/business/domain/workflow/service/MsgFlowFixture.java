/*
 * Writes the rows of one workflow run, one per call, through StartData.save and reads their keys
 * back with id(). The helpers link rows by the ids they are given, so a caller builds them in
 * order: a process, then a node, then a role on that node, then a task on that process and role.
 * role and task copy the process and node ids from the row passed in rather than taking them as
 * arguments.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** Rows of one workflow run for the message and co-task tests, made through the store's own calls. */
final class MsgFlowFixture {

    private MsgFlowFixture() {
    }

    /**
     * Casts the primary key to Long, so it only works on rows whose key the store fills in as a
     * Long, which is the case after save.
     */
    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Stores an epa application parameter by name, the same kind of row RunData.sendMessages
     * writes for EPA_IS_SEND_MSG.
     */
    static void param(String name, String value) {
        save("bos_appcustomparameter", "appid", "epa", "name", name, "value", value);
    }

    static void user(long id, boolean enabled) {
        // The id is given by the caller so tests can compare against literal user ids, and enable
        // is stored as the string "1" or "0", not a boolean.
        save("bos_user", "id", id, "name", "user" + id, "number", "u" + id, "enable", enabled ? "1" : "0", "isforbidden", false);
    }

    /** An evaluation object whose performance file carries the name. */
    static long evalObj(String name) {
        return id(save("epa_actevaobj", "perffile", id(save("epa_perffile", "name", name))));
    }

    static DynamicObject proc(long evalObjId, String workflowType) {
        return save("pbs_flowruproc", "actevalobj", evalObjId, "workflowtype", workflowType, "name", "proc", "creator", 1L);
    }

    static DynamicObject node(Long nodeTypeId) {
        // Each call makes a fresh definition node of the given type and a run node pointing at it,
        // both named "Evaluate".
        DynamicObject defNode = save("pbs_flowdefnode", "nodetype", nodeTypeId, "nodename", "Evaluate");
        return save("pbs_flowrunode", "flownodedef", id(defNode), "name", "Evaluate");
    }

    static DynamicObject role(DynamicObject node, String status) {
        // The role takes its process id from the node's flowruproc and always points at definition
        // role 77.
        return save("pbs_flowrurole", "flowrunode", id(node), "flowruproc", node.getLong("flowruproc.id"),
                "flowdefrole", 77L, "rolestatus", status);
    }

    static DynamicObject task(DynamicObject proc, DynamicObject role, long handler, String status) {
        // The node id comes from the role, so a task always sits on its role's node; activity is
        // fixed at 500 and createtime is the moment of the call.
        return save("pbs_flowrutask", "flowruproc", id(proc), "flowrurole", id(role), "flowrunode", role.getLong("flowrunode.id"),
                "handler", handler, "taskstatus", status, "iscotask", false, "activity", 500L, "createtime", new Date());
    }
}
