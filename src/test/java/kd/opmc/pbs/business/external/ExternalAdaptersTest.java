package kd.opmc.pbs.business.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.epa.impl.EPAActEvalRecordServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPAAssessActivityServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPACalibrationServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPAEvalResultCalcServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPAPerfWorkflowServiceImpl;
import kd.opmc.pbs.business.external.epa.impl.EPARoleTypeServiceImpl;
import kd.opmc.pbs.business.external.epa.po.RoleTypeCustomPo;
import kd.opmc.pbs.business.external.haos.impl.HAOSBatchAdminOrgInfoQueryServiceImpl;
import kd.opmc.pbs.business.external.hpfs.impl.PersonChgServiceImpl;
import kd.opmc.pbs.business.external.hrcs.impl.HRCSDataPermissionServiceImpl;
import kd.opmc.pbs.business.external.hrcs.impl.HRCSMsgServiceImpl;
import kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.EmployeeServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIPersonService;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIWorkRoleServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.IHRPIPersonSyncServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.IHRPIReviseRecordServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.OPMCAssignmentServiceImpl;
import kd.opmc.pbs.business.external.hspm.impl.HSPMServiceImpl;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

/** Each adapter of external/ answers through its stand-in app from rows made here. */
class ExternalAdaptersTest {

    private static final long DAY = 24L * 3600 * 1000;
    private static final Date LONG_AGO = new Date(System.currentTimeMillis() - 2000 * DAY);
    private static final Date TWO_YEARS_AGO = new Date(System.currentTimeMillis() - 730 * DAY);
    private static final Date LAST_YEAR = new Date(System.currentTimeMillis() - 365 * DAY);
    private static final Date OPEN = new Date(Long.MAX_VALUE / 2);

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        for (long user = 11L; user <= 16L; user++) {
            row("bos_user", "id", user, "name", "User " + user, "number", "u" + user, "enable", "1", "isforbidden", false);
        }
        // employee 21 (user 12) reports to 22 (user 13), who reports to 23 (user 14); 22 heads org 52
        long[][] employees = {{21L, 12L}, {22L, 13L}, {23L, 14L}};
        for (long[] employee : employees) {
            row("hrpi_employee", "id", employee[0], "name", "Employee " + employee[0], "empnumber", "e" + employee[0]);
            row("hrpi_empuserrel", "employee", employee[0], "user", employee[1]);
        }
        row("hrpi_position", "id", 31L, "name", "Analyst");
        row("haos_adminorg", "id", 51L, "number", "ORG51", "name", "Head office", "startdate", LONG_AGO, "enddate", OPEN);
        row("haos_adminorg", "id", 52L, "number", "ORG52", "name", "Sales", "parentorg", 51L, "startdate", LONG_AGO, "enddate", OPEN);
        row("haos_adminorg", "id", 53L, "number", "ORG53", "name", "Closed team", "parentorg", 52L, "startdate", LONG_AGO, "enddate", LAST_YEAR);
        row("hrpi_empposorgrel", "id", 41L, "employee", 21L, "position", 31L, "adminorg", 52L, "startdate", LONG_AGO, "enddate", OPEN);
        row("hrpi_empposorgrel", "id", 42L, "employee", 22L, "adminorg", 52L, "ischarge", true, "startdate", LONG_AGO, "enddate", OPEN);
        row("hrpi_empposorgrel", "id", 43L, "employee", 23L, "adminorg", 51L, "startdate", LONG_AGO, "enddate", OPEN);
        row("hrpi_empsuprel", "empposorgrel", 41L, "supempposorgrel", 42L, "startdate", LONG_AGO, "enddate", OPEN);
        row("hrpi_empsuprel", "empposorgrel", 42L, "supempposorgrel", 43L, "startdate", LONG_AGO, "enddate", OPEN);
        // activity 62 of scheme 61; evaluation object 64 of employee 21, in calibration group 66
        row("epa_scheme", "id", 61L, "name", "Scheme", "creator", 15L);
        DynamicObject activity = newRow("epa_activity", "id", 62L, "name", "Review 2026", "creator", 11L, "scheme", 61L);
        activity.getDynamicObjectCollection("respersons").addNew().set("fbasedataid", 16L);
        save("epa_activity", activity);
        row("epa_perffile", "id", 63L, "name", "Employee 21", "employee", 21L, "empposorgrel", 41L, "adminorg", 52L);
        row("epa_calibgroup", "id", 66L, "name", "Group", "activity", 62L);
        row("epa_actevaobj", "id", 64L, "activity", 62L, "perffile", 63L, "calibgroup", 66L);
        row("epa_interviewobj", "id", 65L, "evalobj", 64L);
    }

    @Test
    void epaAdapters() {
        EPAActevalobjServiceImpl objService = new EPAActevalobjServiceImpl();
        assertEquals(41L, objService.getActevaobjPerfFileInfo(Collections.singletonList(64L)).get(64L).get("empPosOrgRelId"));
        assertEquals(Collections.singletonMap(65L, "Employee 21"),
                objService.queryInterViewObjPerffileNamesByObjIds(Collections.singletonList(65L)));
        assertTrue(objService.updateActEvaObjFlowInstance(Collections.singletonMap(64L, 71L), Collections.singletonMap(64L, 72L)));
        DynamicObject obj = objService.getActevalobjArrayById(Collections.singletonList(64L))[0];
        assertEquals(71L, obj.getLong("formulateflowins.id"));
        assertEquals(72L, obj.getLong("evalflowins.id"));

        assertEquals(Collections.singletonMap(64L, Collections.singletonList(52L)),
                new EPARoleTypeServiceImpl().getOrgIdsByActevalobjIds(Collections.singletonList(64L)));

        assertEquals(15L, new EPAAssessActivityServiceImpl().queryActivitySchemeCreator(62L));

        assertTrue(new EPACalibrationServiceImpl().updateCalibrationFlowInstance(Collections.singletonMap(66L, 73L)));
        assertEquals(73L, HRBaseServiceHelper.create("epa_calibgroup").loadSingle(66L).getLong("calibflowins.id"));

        row("epa_evalrecord", "actevalobj", 64L, "task", 91L, "indicator", 101L, "score", new BigDecimal("80"));
        row("epa_evalrecord", "actevalobj", 64L, "task", 91L, "indicator", 102L, "score", new BigDecimal("91"));
        new EPAEvalResultCalcServiceImpl().calcRuProcResult(81L, 82L, 64L);
        DynamicObject[] results = HRBaseServiceHelper.create("epa_evalresult").loadDynamicObjectArray(new QFilter[]{new QFilter("actevalobj", "=", 64L)});
        assertEquals(new BigDecimal("85.50"), results[0].getBigDecimal("score"));

        assertTrue(new EPAActEvalRecordServiceImpl().genEvalRecordForJump(91L, 64L, Collections.singletonList(92L)));
        assertEquals(2, HRBaseServiceHelper.create("epa_evalrecord").loadDynamicObjectArray(new QFilter[]{new QFilter("task", "=", 92L)}).length);

        row("epa_perfworkflow", "id", 85L, "vid", 84L, "name", "Flow v1");
        assertEquals(85L, new EPAPerfWorkflowServiceImpl().getPerfWorkflowsByVid(Collections.singletonList(84L))[0].getPkValue());
    }

    @Test
    void eachActivityRoleTypeResolvesItsOwnUsers() {
        RoleTypeCustomPo po = new RoleTypeCustomPo();
        po.setActevalobjIdList(Collections.singletonList(64L));
        EPARoleTypeServiceImpl service = new EPARoleTypeServiceImpl();
        assertEquals(Collections.singletonMap(64L, Collections.singletonList(15L)),
                service.getUserIdByRoleTypeId(RoleTypeConstants.ASSESSMENT_PLAN_CREATOR, po));
        assertEquals(Collections.singletonMap(64L, Collections.singletonList(11L)),
                service.getUserIdByRoleTypeId(RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR, po));
        assertEquals(Collections.singletonMap(64L, Collections.singletonList(16L)),
                service.getUserIdByRoleTypeId(RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON, po));
        assertTrue(service.getUserIdByRoleTypeId(RoleTypeConstants.DIRECT_SUPERIOR, po).isEmpty());
    }

    @Test
    void hrpiAdapters() {
        assertEquals(31L, new DepempServiceImpl().getEmpOrgrel(41L).get("position"));
        assertEquals("Employee 21", new EmployeeServiceImpl().getEmployee(21L).get("name"));
        assertEquals(Collections.singletonMap("21", Collections.singletonList(12L)),
                new HRPIPersonService().queryPersonInfoByUserIds(Collections.singletonList(12L)));
        HRPIWorkRoleServiceImpl workRole = new HRPIWorkRoleServiceImpl();
        assertEquals(22L, workRole.getDirectSuperiorByDepempId(Collections.singletonList(41L)).get(41L).get(0).get("employee.id"));
        assertEquals(23L, workRole.getInDirectSuperior(Collections.singletonList(41L)).get(41L).get(0).get("employee.id"));
        assertEquals(22L, workRole.getMainChargeInfoByOrg(Collections.singletonList(52L)).get(0).get("employee.id"));
        assertEquals("Analyst", new OPMCAssignmentServiceImpl().queryCardFields(Collections.singletonList(41L)).get(41L).get("position.name"));
        assertEquals(22L, new IHRPIPersonSyncServiceImpl().listFieldsFilterInfo("id,name",
                new QFilter("empnumber", "=", "e22"), "hrpi_employee")[0].getLong("id"));
    }

    @Test
    void haosAdapterAnswersAtTheAskedDate() {
        HAOSBatchAdminOrgInfoQueryServiceImpl service = new HAOSBatchAdminOrgInfoQueryServiceImpl();
        assertEquals(Collections.singleton(52L), orgIds(service.batchGetAllSubOrg(Collections.singletonList(51L), new Date())));
        assertEquals(new HashSet<>(Arrays.asList(52L, 53L)),
                orgIds(service.batchGetAllSubOrg(Collections.singletonList(51L), TWO_YEARS_AGO)));
    }

    @Test
    void hpfsAndHspmAdapters() {
        DynamicObject change = newRow("hpfs_chgrecord", "id", 111L, "employee", 21L, "chgtype", "transfer");
        DynamicObject detail = change.getDynamicObjectCollection("entryentity").addNew();
        detail.set("field", "adminorg");
        detail.set("oldvalue", "ORG51");
        detail.set("newvalue", "ORG52");
        save("hpfs_chgrecord", change);
        List<?> details = (List<?>) new PersonChgServiceImpl().getChgInfoDetailByRecordId(111L).get("details");
        assertEquals(1, details.size());

        DynamicObject revise = newRow("hspm_reviserecord", "id", 121L, "entitynumber", "hrpi_employee");
        for (String[] values : new String[][]{{"name", "Old", "New"}, {"empnumber", "e21", "e21"}}) {
            DynamicObject entry = revise.getDynamicObjectCollection("entryentity").addNew();
            entry.set("field", values[0]);
            entry.set("oldvalue", values[1]);
            entry.set("newvalue", values[2]);
        }
        save("hspm_reviserecord", revise);
        Map<String, Object> log = new IHRPIReviseRecordServiceImpl().queryAndCompareReviseLog("hrpi_employee", Collections.singletonList(121L));
        assertEquals(1, ((List<?>) log.get("121")).size());

        row("hspm_ermanfile", "id", 131L, "employee", 21L, "depemp", 141L, "name", "Employee 21");
        assertEquals(131L, new HSPMServiceImpl().getErmanFileByDepempId(Collections.singletonList(141L))[0].getPkValue());
    }

    @Test
    void hrcsAdapters() {
        row("hrcs_perfstrategy", "id", 152L, "perforg", 150L, "status", "C", "publishtime", LAST_YEAR);
        assertEquals(152L, new StrategyServiceImpl().getPerfOrg(150L).get("id"));

        Map<String, Object> consumed = new HashMap<>();
        consumed.put("msgid", "m1");
        consumed.put("status", "1");
        new HRCSMsgServiceImpl().updateConsumeMsgInfo(consumed);
        assertEquals("1", HRBaseServiceHelper.create("hrcs_msgconsume")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("msgid", "=", "m1")})[0].getString("status"));

        row("hrcs_datarule", "user", 11L, "appid", "pbs", "entitynumber", "haos_adminorg", "permitem", "view",
                "rulefield", "parentorg", "rulevalue", 51L);
        Map<Object, Boolean> matched = new HRCSDataPermissionServiceImpl().matchDataRule(11L, "pbs", "haos_adminorg", "view",
                new QFilter[]{new QFilter("id", "=", 52L)}, new HashMap<>());
        assertEquals(Collections.singletonMap(52L, true), matched);
    }

    private static Set<Long> orgIds(List<Map<String, Object>> orgs) {
        return orgs.stream().map(org -> (Long) org.get("id")).collect(Collectors.toSet());
    }

    private static DynamicObject newRow(String entity, Object... fieldsAndValues) {
        DynamicObject row = HRBaseServiceHelper.create(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    private static void save(String entity, DynamicObject row) {
        HRBaseServiceHelper.create(entity).save(new DynamicObject[]{row});
    }

    private static void row(String entity, Object... fieldsAndValues) {
        save(entity, newRow(entity, fieldsAndValues));
    }
}
