/*
 * Saves two pbs_nordisrule rows and checks that queryRule, called through the singleton, returns
 * the row for the id it is given rather than the first row saved.
 */
package kd.opmc.pbs.business.application.service.nordisrule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * J18: a forced-distribution rule by id.
 */
class NordisRuleApplicationServiceTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    @Test
    void queryRuleLoadsTheRuleById() {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("pbs_nordisrule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("number", "R1");
        rules.saveOne(rule);
        DynamicObject other = rules.generateEmptyDynamicObject();
        other.set("number", "R2");
        rules.saveOne(other);

        // The id is read back after saveOne, which has put the generated key into the object.
        DynamicObject found = NordisRuleApplicationService.getInstance().queryRule(other.getLong("id"));

        assertEquals("R2", found.getString("number"));
    }
}
