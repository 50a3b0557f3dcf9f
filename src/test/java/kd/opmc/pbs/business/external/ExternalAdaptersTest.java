/*
 * Writes users, employees, admin orgs, reporting lines and an epa activity into the memory store
 * before each test. The tests then call the EPA role-type, HRPI work-role and HAOS sub-org
 * adapters and compare the ids they return with the ids written here.
 */
package kd.opmc.pbs.business.external;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.epa.impl.EPARoleTypeServiceImpl;
import kd.opmc.pbs.business.external.epa.po.RoleTypeCustomPo;
import kd.opmc.pbs.business.external.haos.impl.HAOSBatchAdminOrgInfoQueryServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIWorkRoleServiceImpl;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

/** The adapters of external/ that add logic of the module's own, answered through the stand-in apps from rows made here. */
class ExternalAdaptersTest {

    /**
     * One day in milliseconds; the dates below are counted back from now, so the validity windows
     * hold whenever the test runs.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final Date LONG_AGO = new Date(System.currentTimeMillis() - 2000 * DAY);
    private static final Date TWO_YEARS_AGO = new Date(System.currentTimeMillis() - 730 * DAY);
    /**
     * The end date of org 53: it is closed today but was still open at TWO_YEARS_AGO.
     */
    private static final Date LAST_YEAR = new Date(System.currentTimeMillis() - 365 * DAY);
    /**
     * An end date far in the future, used for rows that stay valid.
     */
    private static final Date OPEN = new Date(Long.MAX_VALUE / 2);

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
        // Users 11 to 16 get fixed ids so the adapters' answers can be compared with literal
        // values.
        for (long user = 11L; user <= 16L; user++) {
            save("bos_user", "id", user, "name", "User " + user, "number", "u" + user, "enable", "1", "isforbidden", false);
        }
        // employee 21 (user 12) reports to 22 (user 13), who reports to 23 (user 14); 22 heads org 52
        long[][] employees = {{21L, 12L}, {22L, 13L}, {23L, 14L}};
        // Each pair is an employee id and its user id, linked through hrpi_empuserrel.
        for (long[] employee : employees) {
            save("hrpi_employee", "id", employee[0], "name", "Employee " + employee[0], "empnumber", "e" + employee[0]);
            save("hrpi_empuserrel", "employee", employee[0], "user", employee[1]);
        }
        save("haos_adminorg", "id", 51L, "number", "ORG51", "name", "Head office", "startdate", LONG_AGO, "enddate", OPEN);
        save("haos_adminorg", "id", 52L, "number", "ORG52", "name", "Sales", "parentorg", 51L, "startdate", LONG_AGO, "enddate", OPEN);
        save("haos_adminorg", "id", 53L, "number", "ORG53", "name", "Closed team", "parentorg", 52L, "startdate", LONG_AGO, "enddate", LAST_YEAR);
        save("hrpi_empposorgrel", "id", 41L, "employee", 21L, "adminorg", 52L, "startdate", LONG_AGO, "enddate", OPEN);
        // Employee 22's position, the one marked ischarge for org 52.
        save("hrpi_empposorgrel", "id", 42L, "employee", 22L, "adminorg", 52L, "ischarge", true, "startdate", LONG_AGO, "enddate", OPEN);
        save("hrpi_empposorgrel", "id", 43L, "employee", 23L, "adminorg", 51L, "startdate", LONG_AGO, "enddate", OPEN);
        // Superior links run position 41 to 42 and 42 to 43.
        save("hrpi_empsuprel", "empposorgrel", 41L, "supempposorgrel", 42L, "startdate", LONG_AGO, "enddate", OPEN);
        save("hrpi_empsuprel", "empposorgrel", 42L, "supempposorgrel", 43L, "startdate", LONG_AGO, "enddate", OPEN);
        // activity 62 of scheme 61; evaluation object 64 of employee 21
        save("epa_scheme", "id", 61L, "name", "Scheme", "creator", 15L);
        // The activity is saved first for its id; the responsible person 16 is added to respersons
        // afterwards, so the activity is saved again.
        DynamicObject activity = save("epa_activity", "id", 62L, "name", "Review 2026", "creator", 11L, "scheme", 61L);
        activity.getDynamicObjectCollection("respersons").addNew().set("fbasedataid", 16L);
        HRBaseServiceHelper.create("epa_activity").save(new DynamicObject[]{activity});
        // The performance file ties evaluation object 64 to employee 21 and his position 41.
        save("epa_perffile", "id", 63L, "name", "Employee 21", "employee", 21L, "empposorgrel", 41L, "adminorg", 52L);
        save("epa_actevaobj", "id", 64L, "activity", 62L, "perffile", 63L);
    }

    @Test
    void eachActivityRoleTypeResolvesItsOwnUsers() {
        RoleTypeCustomPo po = new RoleTypeCustomPo();
        po.setActevalobjIdList(Collections.singletonList(64L));
        EPARoleTypeServiceImpl service = new EPARoleTypeServiceImpl();
        // The plan creator comes from the scheme (15), the activity creator from the activity
        // (11), the responsible person from respersons (16).
        assertEquals(Collections.singletonMap(64L, Collections.singletonList(15L)),
                service.getUserIdByRoleTypeId(RoleTypeConstants.ASSESSMENT_PLAN_CREATOR, po));
        assertEquals(Collections.singletonMap(64L, Collections.singletonList(11L)),
                service.getUserIdByRoleTypeId(RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR, po));
        assertEquals(Collections.singletonMap(64L, Collections.singletonList(16L)),
                service.getUserIdByRoleTypeId(RoleTypeConstants.ASSESSMENT_RESPONSIBLE_PERSON, po));
        // DIRECT_SUPERIOR gives an empty map from this service.
        assertTrue(service.getUserIdByRoleTypeId(RoleTypeConstants.DIRECT_SUPERIOR, po).isEmpty());
    }

    @Test
    void indirectSuperiorIsTheDirectSuperiorsSuperior() {
        // Position 41 reports to 42, which reports to 43; 43's employee 23 is the answer.
        assertEquals(23L, new HRPIWorkRoleServiceImpl().getInDirectSuperior(Collections.singletonList(41L))
                .get(41L).get(0).get("employee.id"));
    }

    @Test
    void haosAdapterAnswersAtTheAskedDate() {
        HAOSBatchAdminOrgInfoQueryServiceImpl service = new HAOSBatchAdminOrgInfoQueryServiceImpl();
        // Today only 52 is found under 51, because 53 ended last year; at TWO_YEARS_AGO 53 is
        // still open and comes back too, though it sits under 52, not directly under 51.
        assertEquals(Collections.singleton(52L), orgIds(service.batchGetAllSubOrg(Collections.singletonList(51L), new Date())));
        assertEquals(new HashSet<>(Arrays.asList(52L, 53L)),
                orgIds(service.batchGetAllSubOrg(Collections.singletonList(51L), TWO_YEARS_AGO)));
    }

    /**
     * Collects the returned ids into a set, so the order of the result does not matter.
     */
    private static Set<Long> orgIds(List<Map<String, Object>> orgs) {
        return orgs.stream().map(org -> (Long) org.get("id")).collect(Collectors.toSet());
    }
}
