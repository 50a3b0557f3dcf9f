/*
 * Checks which pbs_indicatorlib record ids AuthorizedDomainService lets an admin org use. Orgs are
 * seeded with struct long numbers R, R!D and R!D!T. Each record has one org entry row naming an
 * org and saying whether lower orgs are included. The test expects a match on the org itself, or
 * on an upper org whose entry includes lower orgs, limited by record status.
 */
package kd.opmc.pbs.business.domain.authorized;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

/**
 * J20: the records an admin org may use, from the org entries of each record.
 */
class AuthorizedDomainServiceTest {

    /**
     * The entity whose records and org entry rows the service is asked about.
     */
    private static final String ENTITY = "pbs_indicatorlib";

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    private static void org(long id, String structNumber, String structLongNumber) {
        // boid is set equal to id, so the test doesn't have to tell the two apart.
        StartData.save("haos_adminorg", "id", id, "boid", id, "structnumber", structNumber, "structlongnumber", structLongNumber);
    }

    /**
     * Saves an enabled record with the given status and a single org entry row, and returns the id
     * that saveOne assigned.
     */
    private static long record(String status, long orgId, boolean containLower) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("status", status);
        record.set("enable", "1");
        DynamicObject entry = record.getDynamicObjectCollection("orgentryentity").addNew();
        entry.set("orgbasedata", orgId);
        entry.set("iscontainlower", containLower);
        helper.saveOne(record);
        return record.getLong("id");
    }

    @Test
    void permittedByOwnOrgOrByAnUpperOrgThatContainsLower() {
        org(1L, "R", "R");
        org(2L, "D", "R!D");
        org(3L, "T", "R!D!T");
        long rootWithLower = record("C", 1L, true);
        record("C", 2L, false);
        long ownTeam = record("C", 3L, false);
        // This record has status A instead of C and is left out of the result, although its org
        // entry matches rootWithLower's.
        record("A", 1L, true);

        // For team 3 (R!D!T), the root record that includes lower orgs matches, the department
        // record without it does not, and the team's own record matches.
        assertEquals(new HashSet<>(Arrays.asList(rootWithLower, ownTeam)),
                new AuthorizedDomainService().getPermittedIdsByOrg(ENTITY, Collections.singletonList(3L)));
        // An org unknown to the org structure has no upper orgs and matches nothing.
        assertTrue(new AuthorizedDomainService().getPermittedIdsByOrg(ENTITY, Collections.singletonList(4L)).isEmpty());
    }
}
