/*
 * Checks the employee service's lookups between employees, users and positions against an
 * in-memory store. Before each test the store is cleared and seeded with three users, three
 * employees each linked to one user through an hrpi_empuserrel row, and two positions. The enable
 * test also checks the two flow handler services and the user helper against the same user rows.
 * The position test adds assignment rows with different date windows and latest flags, then asks
 * which users hold each position.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.opmc.pbs.business.domain.workflow.service.FlowBatchHandlerDomainService;
import kd.opmc.pbs.business.domain.workflow.service.FlowHandlerDomainService;
import kd.opmc.pbs.business.external.hrpi.IOPMCEmployeeService;
import kd.opmc.pbs.business.sys.SysUserServiceHelper;

class OPMCEmployeeServiceImplTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, computed as a long because of the L
     * suffix.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * These dates are fixed once, when the class loads, relative to the clock: about 30 days back,
     * one day back and 30 days ahead.
     */
    private static final Date PAST = new Date(System.currentTimeMillis() - 30 * DAY);
    private static final Date YESTERDAY = new Date(System.currentTimeMillis() - DAY);
    private static final Date FUTURE = new Date(System.currentTimeMillis() + 30 * DAY);

    private final IOPMCEmployeeService service = OPMCEmployeeServiceImpl.getInstance();

    @BeforeEach
    void reset() {
        // Clearing first keeps rows from an earlier test from clashing with the fixed ids 11 to 32
        // seeded below.
        kd.bos.orm.datastore.MemoryDataStore.reset();
        // Of the three users, only user 11 has enable "1" and is not forbidden; user 12 is enabled
        // but forbidden, and user 13 has enable "0".
        user(11L, "1", false);
        user(12L, "1", true);
        user(13L, "0", false);
        employee(21L, 11L);
        employee(22L, 12L);
        employee(23L, 13L);
        save("hrpi_position", "id", 31L, "name", "Lead");
        save("hrpi_position", "id", 32L, "name", "Clerk");
    }

    @Test
    void employeesAndUsers() {
        // The plain lookup returns every employee-user pair whatever the user's state. The
        // enable-filtered lookup keeps only employee 21, because user 11 is the only enabled user
        // who is not forbidden.
        assertEquals(map(21L, 11L, 22L, 12L, 23L, 13L), service.queryUserIdsByEmployeeIds(Arrays.asList(21L, 22L, 23L)));
        assertEquals(map(21L, 11L), service.queryEnableUserIdsByEmployeeIds(Arrays.asList(21L, 22L, 23L)));
        // The reverse lookup is keyed by user id: user 11 maps to employee 21.
        assertEquals(map(11L, 21L), service.queryEmployeeIdsByUserIds(Collections.singletonList(11L)));
    }

    @Test
    void userIsEnabledOnlyWhenNotForbiddenAndEnableIsOne() {
        List<Long> users = Arrays.asList(11L, 12L, 13L, 99L);
        Map<Long, Boolean> expected = new HashMap<>();
        expected.put(11L, true);
        expected.put(12L, false);
        expected.put(13L, false);
        // User 99 has no row but still gets a key in the result, with the value false.
        assertEquals(expected, service.batchQueryUserIsEnable(users));
        assertTrue(new FlowBatchHandlerDomainService().queryUserIsEnable(11L));
        assertFalse(new FlowBatchHandlerDomainService().queryUserIsEnable(13L));
        assertFalse(new FlowHandlerDomainService().queryUserIsEnable(12L));
        // The single-user query also answers false for an unknown user, rather than throwing.
        assertFalse(new FlowHandlerDomainService().queryUserIsEnable(99L));
        // no field list: the default fields of each user
        Map<String, Object> info = SysUserServiceHelper.getSysUserInfo(Collections.singletonList(11L), null).get(0);
        // With a null field list, each user map holds exactly these five default fields.
        assertEquals(new HashSet<>(Arrays.asList("id", "number", "name", "enable", "isforbidden")), info.keySet());
        assertEquals("u11", info.get("number"));
    }

    @Test
    void positionHoldersAreCurrentLatestAssignmentsOnly() {
        // Assignment 41 is current and latest, so its employee's user 11 holds position 31.
        // Assignment 42 ended yesterday, and assignment 43 starts in the future.
        assignment(41L, 21L, 31L, PAST, null, true);
        assignment(42L, 22L, 31L, PAST, YESTERDAY, true);
        assignment(43L, 23L, 31L, FUTURE, null, true);
        // Assignment 44 is current but not the latest record, so position 32 ends up with an empty
        // set rather than no key.
        assignment(44L, 22L, 32L, PAST, null, false);

        Map<Long, Set<Long>> expected = new HashMap<>();
        expected.put(31L, Collections.singleton(11L));
        expected.put(32L, Collections.emptySet());
        assertEquals(expected, service.getAllUserIdsOfPosition(Arrays.asList(31L, 32L)));
    }

    /**
     * Reads the arguments as alternating key and value; an odd count fails at keysAndValues[i +
     * 1].
     */
    private static Map<Long, Long> map(Long... keysAndValues) {
        Map<Long, Long> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void user(long id, String enable, boolean forbidden) {
        // The number is "u" plus the id, which the enable test reads back as "u11".
        save("bos_user", "id", id, "name", "User " + id, "number", "u" + id, "enable", enable, "isforbidden", forbidden);
    }

    private static void employee(long id, long userId) {
        save("hrpi_employee", "id", id, "name", "Employee " + id, "empnumber", "e" + id);
        // This link row carries no id of its own; it only ties the employee to its user.
        save("hrpi_empuserrel", "employee", id, "user", userId);
    }

    private static void assignment(long id, long employeeId, long positionId, Date start, Date end, boolean latest) {
        // A null end date becomes half of Long.MAX_VALUE milliseconds, a date far in the future,
        // so an open assignment counts as current.
        save("hrpi_empposorgrel", "id", id, "employee", employeeId, "position", positionId, "startdate", start,
                "enddate", end == null ? new Date(Long.MAX_VALUE / 2) : end, "isseqlatestrecord", latest);
    }
}
