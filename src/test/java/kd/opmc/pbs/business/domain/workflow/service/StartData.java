/*
 * Test data for the batch start path: users and employees, a two-node workflow definition whose
 * roles resolve through a role type, evaluation objects in the epa stand-in, and the start
 * parameters (FlowRuProcBo) of those objects. Made with generateEmptyDynamicObject, set and save.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;

public final class StartData {

    public static final long ACTIVITY = 7001L;

    private StartData() {
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static DynamicObject load(String entity, long id) {
        return HRBaseServiceHelper.create(entity).loadSingle(id);
    }

    public static long user(String name, boolean enabled) {
        return save("bos_user", "name", name, "number", name, "enable", enabled ? "1" : "0", "isforbidden", false)
                .getLong("id");
    }

    /** An employee linked to the user. */
    public static DynamicObject employee(String name, long userId) {
        DynamicObject employee = save("hrpi_employee", "name", name, "empnumber", name);
        save("hrpi_empuserrel", "employee", employee.getLong("id"), "user", userId);
        return employee;
    }

    /**
     * A workflow of the type whose definition has one node per role type given, in that order;
     * each node has one role of that type, appointed users taken from secondf7. Returns the
     * workflow id.
     */
    public static long workflow(String workflowType, long appointUser, Long... roleTypes) {
        DynamicObject defProc = HRBaseServiceHelper.create("pbs_flowdefproc").generateEmptyDynamicObject();
        defProc.set("name", "def");
        defProc.set("workflowtype", workflowType);
        defProc.set("ismatrixproc", false);
        defProc.set("ismajorproc", true);
        for (int i = 0; i < roleTypes.length; i++) {
            DynamicObject defNode = save("pbs_flowdefnode", "nodename", "N" + (i + 1), "handlertype", roleTypes[i],
                    "appointemp", appointUser, "manualop", false);
            save("pbs_flowdefrole", "defnode", defNode.getLong("id"), "roletype", roleTypes[i], "rolename", "R" + (i + 1),
                    "secondf7", appointUser, "turnoversort", 1, "outflow", "10");
            DynamicObject row = defProc.getDynamicObjectCollection("nodeentry").addNew();
            row.set("id", defNode.getLong("id"));
            row.set("seq", i + 1);
            row.set("nodename", "N" + (i + 1));
            row.set("crossscore", false);
        }
        HRBaseServiceHelper.create("pbs_flowdefproc").save(new DynamicObject[]{defProc});
        DynamicObject workflow = HRBaseServiceHelper.create("pbs_workflow").generateEmptyDynamicObject();
        workflow.set("name", " flow");
        workflow.set("workflowtype", workflowType);
        workflow.getDynamicObjectCollection("entryentity").addNew().set("flowdefproc", defProc.getLong("id"));
        HRBaseServiceHelper.create("pbs_workflow").save(new DynamicObject[]{workflow});
        return workflow.getLong("id");
    }

    /** An evaluation object in the epa stand-in whose performance file is the employee's. */
    public static long evalObj(DynamicObject employee) {
        DynamicObject file = save("epa_perffile", "name", employee.getString("name"), "employee", employee.getLong("id"));
        return save("epa_actevaobj", "perffile", file.getLong("id"), "activity", ACTIVITY).getLong("id");
    }

    /** Start parameters of the objects on the workflow, as a caller builds them. */
    public static List<FlowRuProcBo> bos(long workflowId, String workflowType, String settingMode, long... evalObjIds) {
        List<FlowRuProcBo> bos = new ArrayList<>();
        for (long evalObjId : evalObjIds) {
            DynamicObject file = load("epa_perffile", load("epa_actevaobj", evalObjId).getLong("perffile_id"));
            bos.add(FlowRuProcBo.builder().flowId(workflowId).employee(load("hrpi_employee", file.getLong("employee_id")))
                    .perfOrgId(1L).adminOrgId(2L).assessYear(2026).assessPeriod("Y").actEvalObjId(evalObjId)
                    .activityId(ACTIVITY).settingMode(settingMode).workflowType(workflowType).build());
        }
        return bos;
    }
}
