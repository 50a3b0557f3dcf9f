/*
 * Stand-in of the host program: the start example. It loads a small data set into the stand-in
 * store (users, employees, a two-node workflow, evaluation objects) and runs the module as the
 * platform would: the scheduled tasks, a batch start queued and sent through StartProcessPublisher,
 * the handlers' submits through SubmitTaskPublisher, and FlowScanTask taking over a stale batch.
 * It prints what each step changed.
 */
package kd.bos.host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.application.impl.mq.StartProcessPublisher;
import kd.opmc.pbs.business.application.impl.mq.SubmitTaskPublisher;
import kd.opmc.pbs.business.domain.flowscan.enums.TaskTypeEnum;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.task.DataUpgradeTask;
import kd.opmc.pbs.business.task.FlowScanTask;
import kd.opmc.pbs.business.task.PotMemberInsTask;
import kd.opmc.pbs.business.task.TeamStatusTask;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

public class HostStart {

    private static final long ACTIVITY = 7001L;

    private static int messagesShown;

    public static void main(String[] args) throws SQLException {
        RequestContext ctx = RequestContext.get();
        database("create table t_hbss_perflevel (fid bigint primary key, fcreateorgid bigint)",
                "create table t_hbss_scoresystem (fid bigint primary key, fcreateorgid bigint)",
                "create table t_hrcs_coordrulesch (fid bigint primary key, fcreateorgid bigint)",
                "insert into t_hbss_perflevel values (1535757269336092672, 7)");
        save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", "1");
        long manager = user("manager");
        long director = user("director");
        long flow = workflow(manager, director);
        List<Long> evalObjs = new ArrayList<>();
        for (String name : new String[]{"alice", "bob"}) {
            evalObjs.add(evalObj(name));
        }

        System.out.println("== scheduled tasks");
        new DataUpgradeTask().execute(ctx, new HashMap<>());
        new TeamStatusTask().execute(ctx, new HashMap<>());
        new PotMemberInsTask().execute(ctx, new HashMap<>());
        System.out.println("DataUpgradeTask, TeamStatusTask, PotMemberInsTask ran; preset perf level now of org "
                + database("select fcreateorgid from t_hbss_perflevel where fid = 1535757269336092672"));

        System.out.println("== batch start queued and sent by message");
        BatchFlowTaskService batchService = new BatchFlowTaskService();
        List<Long> headerIds = batchService.batchFlowTaskWrite(bos(flow, evalObjs.get(0)),
                TaskTypeEnum.EVAL_START.getValue()).getBatchTaskIdList();
        StartProcessPublisher.publish(headerIds, TaskTypeEnum.EVAL_START.getValue());
        printHeaders(headerIds);
        printProcesses();

        System.out.println("== handlers submit their tasks, node by node");
        for (int round = 1; round <= 2; round++) {
            List<Long> waiting = new ArrayList<>();
            for (DynamicObject task : HRBaseServiceHelper.create("pbs_flowrutask")
                    .query("id", new QFilter[]{new QFilter("taskstatus", "=", "20")})) {
                waiting.add(task.getLong("id"));
            }
            System.out.println("submit " + waiting);
            SubmitTaskPublisher.publish(waiting);
            printProcesses();
        }

        System.out.println("== FlowScanTask takes over a batch left unprocessed for 30 minutes");
        List<Long> staleIds = batchService.batchFlowTaskWrite(bos(flow, evalObjs.get(1)),
                TaskTypeEnum.EVAL_START.getValue()).getBatchTaskIdList();
        HRBaseServiceHelper headers = HRBaseServiceHelper.create("pbs_batchstartevaobj");
        DynamicObject stale = headers.loadSingle(staleIds.get(0));
        stale.set("createtime", new Date(System.currentTimeMillis() - 30 * 60 * 1000L));
        headers.saveOne(stale);
        new FlowScanTask().execute(ctx, new HashMap<>());
        printHeaders(staleIds);
        printProcesses();
        System.exit(0);
    }

    /** Runs the statements on the host's base-data database; gives the first column of a query. */
    private static String database(String... statements) throws SQLException {
        String last = null;
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:hr;DB_CLOSE_DELAY=-1");
             Statement st = conn.createStatement()) {
            for (String sql : statements) {
                if (st.execute(sql)) {
                    try (ResultSet rs = st.getResultSet()) {
                        last = rs.next() ? rs.getString(1) : null;
                    }
                }
            }
        }
        return last;
    }

    private static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(obj);
        return obj;
    }

    private static long user(String name) {
        return save("bos_user", "name", name, "number", name, "enable", "1", "isforbidden", false).getLong("id");
    }

    /** A workflow whose two nodes each have one role handled by the appointed user. */
    private static long workflow(long... appointUsers) {
        DynamicObject defProc = HRBaseServiceHelper.create("pbs_flowdefproc").generateEmptyDynamicObject();
        defProc.set("name", "Evaluation");
        defProc.set("workflowtype", "2");
        defProc.set("ismatrixproc", false);
        defProc.set("ismajorproc", true);
        for (int i = 0; i < appointUsers.length; i++) {
            String nodeName = i == 0 ? "Self review" : "Approval";
            DynamicObject defNode = save("pbs_flowdefnode", "nodename", nodeName,
                    "handlertype", RoleTypeConstants.APPOINTOR, "appointemp", appointUsers[i], "manualop", false);
            save("pbs_flowdefrole", "defnode", defNode.getLong("id"), "roletype", RoleTypeConstants.APPOINTOR,
                    "rolename", nodeName, "secondf7", appointUsers[i], "turnoversort", 1, "outflow", "10");
            DynamicObject row = defProc.getDynamicObjectCollection("nodeentry").addNew();
            row.set("id", defNode.getLong("id"));
            row.set("seq", i + 1);
            row.set("nodename", nodeName);
            row.set("crossscore", false);
        }
        HRBaseServiceHelper.create("pbs_flowdefproc").saveOne(defProc);
        DynamicObject workflow = HRBaseServiceHelper.create("pbs_workflow").generateEmptyDynamicObject();
        workflow.set("name", "Evaluation flow");
        workflow.set("workflowtype", "2");
        workflow.getDynamicObjectCollection("entryentity").addNew().set("flowdefproc", defProc.getLong("id"));
        HRBaseServiceHelper.create("pbs_workflow").saveOne(workflow);
        return workflow.getLong("id");
    }

    /** An employee with a user of the same name, and an evaluation object in the epa stand-in. */
    private static long evalObj(String name) {
        DynamicObject employee = save("hrpi_employee", "name", name, "empnumber", name);
        save("hrpi_empuserrel", "employee", employee.getLong("id"), "user", user(name));
        DynamicObject file = save("epa_perffile", "name", name, "employee", employee.getLong("id"));
        return save("epa_actevaobj", "perffile", file.getLong("id"), "activity", ACTIVITY).getLong("id");
    }

    private static List<FlowRuProcBo> bos(long flow, long evalObjId) {
        HRBaseServiceHelper files = HRBaseServiceHelper.create("epa_perffile");
        DynamicObject file = files.loadSingle(HRBaseServiceHelper.create("epa_actevaobj").loadSingle(evalObjId)
                .getLong("perffile_id"));
        DynamicObject employee = HRBaseServiceHelper.create("hrpi_employee").loadSingle(file.getLong("employee_id"));
        return Collections.singletonList(FlowRuProcBo.builder().flowId(flow).employee(employee).perfOrgId(1L)
                .adminOrgId(2L).assessYear(2026).assessPeriod("Y").actEvalObjId(evalObjId).activityId(ACTIVITY)
                .settingMode("10").workflowType("2").build());
    }

    private static void printHeaders(List<Long> headerIds) {
        for (Long id : headerIds) {
            DynamicObject header = HRBaseServiceHelper.create("pbs_batchstartevaobj").loadSingle(id);
            System.out.println("batch " + header.getString("batchno") + " status " + header.getString("taskstatus"));
            for (DynamicObject entry : header.getDynamicObjectCollection("entryentity")) {
                System.out.println("  object " + entry.getLong("actevaobj") + " entry status "
                        + entry.getString("entrytaskstatus") + " process " + entry.getLong("ruprocid"));
            }
        }
    }

    private static void printProcesses() {
        for (DynamicObject proc : HRBaseServiceHelper.create("pbs_flowruproc").query("id,actevalobj,procstatus,currentnode", new QFilter[0])) {
            DynamicObject node = proc.getDynamicObject("currentnode");
            System.out.println("process " + proc.getLong("id") + " of object " + proc.getLong("actevalobj")
                    + " status " + proc.getString("procstatus") + " current node "
                    + (node == null ? "-" : node.getString("name")));
            for (DynamicObject task : HRBaseServiceHelper.create("pbs_flowrutask").query("id,handler.name,flowrunode.name,taskstatus",
                    new QFilter[]{new QFilter("flowruproc", "=", proc.getLong("id"))})) {
                System.out.println("  task " + task.getLong("id") + " of " + task.getString("handler.name")
                        + " at " + task.getString("flowrunode.name") + " status " + task.getString("taskstatus"));
            }
        }
        List<Message> sent = MessageCenter.sent();
        for (Message message : sent.subList(messagesShown, sent.size())) {
            System.out.println("message to " + message.getUserIds() + ": " + message.getTitle());
        }
        messagesShown = sent.size();
    }
}
