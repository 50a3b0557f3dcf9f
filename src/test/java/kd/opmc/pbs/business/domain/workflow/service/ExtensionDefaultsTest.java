/*
 * Checks on an empty store that three FlowRuProcDomainService steps return true and that
 * WorkflowUtils finds no user for a role type.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;

class ExtensionDefaultsTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /** J26: with no customer plug-in registered, the proxies call the module's default plug-ins. */
    @Test
    void proxiesCallTheDefaultPlugins() {
        FlowRuProcDomainService service = new FlowRuProcDomainService();
        assertTrue(service.runProcessToNext());
        assertTrue(service.calcRuNodeResult());
        assertTrue(service.calcRuProcResult());

        // An unsaved run process carrying only id 31 is the whole input; the lookup for role type
        // 5 returns null.
        DynamicObject ruProc = HRBaseServiceHelper.create("pbs_flowruproc").generateEmptyDynamicObject();
        ruProc.set("id", 31L);
        assertNull(WorkflowUtils.getUserIdByUserDefRoleType(5L, ruProc));
    }
}
