/*
 * Checks PerfParamConfigApplicationService against epa parameter rows seeded in memory.
 * maintainparam and isopenperfsum come from bos_appparameter rows per org, while EPA_IS_SEND_MSG
 * and other custom keys come from bos_appcustomparameter rows with no org. The request's org is
 * fixed to 5, so a row under another org id can only be read as a fallback.
 */
package kd.opmc.pbs.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

/**
 * J19: parameters of the epa app, per org with the HR root org as fallback, and app-wide.
 */
class PerfParamConfigApplicationServiceTest {

    private static final long ORG = 5L;

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
        // Resets the request context before the org is set, so every test reads parameters as org
        // 5.
        RequestContext.set(null);
        RequestContext.get().setOrgId(ORG);
    }

    private static void orgParam(long orgId, String name, Object value) {
        StartData.save("bos_appparameter", "appid", "epa", "orgid", orgId, "name", name, "value", value);
    }

    @Test
    void orgParametersFallBackToTheRootOrgAndCustomParametersAreAppWide() {
        orgParam(ORG, "maintainparam", "2");
        // Only the root HR org has isopenperfsum, as a Boolean false, so the false reading can
        // only arrive through the fallback.
        orgParam(OrgServiceUtil.getHRRootOrgId(), "isopenperfsum", Boolean.FALSE);
        StartData.save("bos_appcustomparameter", "appid", "epa", "name", "EPA_IS_SEND_MSG", "value", "1");

        PerfParamConfigApplicationService service = new PerfParamConfigApplicationService();

        assertEquals("2", service.getMaintainParam());
        assertFalse(service.isOpenPerfSum());
        assertTrue(service.isSendMsg());
        // A custom key with no row reads as an empty string, not null.
        assertEquals("", service.getPerfCustomerParamConfig("CREATE_DEFAULTEVADATA"));
    }

    @Test
    void defaultsWhenNothingIsSet() {
        PerfParamConfigApplicationService service = new PerfParamConfigApplicationService();

        // With no rows at all, the defaults are maintainparam 1, the summary on, and sending off.
        assertEquals("1", service.getMaintainParam());
        assertTrue(service.isOpenPerfSum());
        assertFalse(service.isSendMsg());
        // Only a Boolean switches the summary off.
        orgParam(ORG, "isopenperfsum", "false");
        assertTrue(service.isOpenPerfSum());
    }
}
