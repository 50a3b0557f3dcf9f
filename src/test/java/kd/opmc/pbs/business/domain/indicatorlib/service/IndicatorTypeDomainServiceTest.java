/*
 * Checks that cascadeEnableChildren enables a type's disabled descendants, walking down through
 * disabled children. The same type tree also checks hasChildren and reading the org entry rows.
 * Types are linked through parent ids in the in-memory store, and enable holds the strings 1 and
 * 0.
 */
package kd.opmc.pbs.business.domain.indicatorlib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * J18: enabling an indicator type enables its disabled subtree.
 */
class IndicatorTypeDomainServiceTest {

    /**
     * Helper for pbs_indicatortype rows, shared by the type and enable helpers.
     */
    private final HRBaseServiceHelper types = new HRBaseServiceHelper("pbs_indicatortype");

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /**
     * Saves a type under the given parent with the given enable flag and returns the id assigned
     * on save; the top type passes 0 as its parent.
     */
    private long type(long parent, String enable) {
        DynamicObject type = types.generateEmptyDynamicObject();
        type.set("parent", parent);
        type.set("enable", enable);
        types.saveOne(type);
        return type.getLong("id");
    }

    /**
     * Reloads the row from the store, so the value read is the one the cascade saved.
     */
    private String enable(long id) {
        return types.loadSingle(id).getString("enable");
    }

    @Test
    void cascadeEnableChildrenEnablesDisabledDescendants() {
        long parent = type(0L, "1");
        long child = type(parent, "0");
        long grandChild = type(child, "0");
        long enabledChild = type(parent, "1");
        // A disabled grandchild under an enabled child, which the cascade is expected to leave
        // disabled.
        long hiddenGrandChild = type(enabledChild, "0");
        // One org row is added to the parent after it is created, so queryOrgEntryById has
        // something to return.
        DynamicObject withOrg = types.loadSingle(parent);
        DynamicObject orgRow = withOrg.getDynamicObjectCollection("orgentryentity").addNew();
        orgRow.set("orgbasedata", 11L);
        orgRow.set("iscontainlower", true);
        types.saveOne(withOrg);

        // Only the parent id is passed in; the descendants are found through the parent links.
        IndicatorTypeDomainService.getInstance().cascadeEnableChildren(Collections.singletonList(parent));

        assertEquals("1", enable(child));
        assertEquals("1", enable(grandChild));
        // The walk goes only through disabled children, so an enabled child keeps its subtree.
        assertEquals("0", enable(hiddenGrandChild));
        assertTrue(IndicatorTypeDomainService.getInstance().hasChildren(parent));
        // No type is saved with the grandchild as its parent.
        assertFalse(IndicatorTypeDomainService.getInstance().hasChildren(grandChild));
        DynamicObject orgs = IndicatorTypeDomainService.getInstance().queryOrgEntryById(parent);
        assertEquals(11L, orgs.getLong("orgentryentity.orgbasedata.id"));
        assertTrue(orgs.getBoolean("orgentryentity.iscontainlower"));
    }
}
