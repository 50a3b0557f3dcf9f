/*
 * Tests the reference checks done before a record is deleted. config() saves pbs_datarefvalidcfg
 * rows for the entity pbs_indicatortype. Each row names a referencing entity and property, an
 * optional status filter and a valid flag. The first test builds the config map and passes each id
 * to validateAndBuildErrorMsg. The second builds OpmcDataValidator checks directly.
 */
package kd.opmc.pbs.business.validation;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;

/**
 * J21: before a record is deleted, the configured references to it are looked for.
 */
class OpmcDataValidationServiceHelperTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    private static void config(String refEntity, String refProp, String statusProp, String statusValue, boolean valid) {
        save("pbs_datarefvalidcfg", "entity", "pbs_indicatortype", "refentity", refEntity, "refentityprop", refProp,
                "statusprop", statusProp, "statusvalue", statusValue, "isvalid", valid);
    }

    @Test
    void referencesFoundThroughTheConfigBlockTheDelete() {
        // Two valid configs on pbs_indicator, one filtered to status "1", and one disabled config
        // on pbs_indicatorlib.
        config("pbs_indicator", "indctrtype", "status", "1", true);
        config("pbs_indicator", "parenttype", null, null, true);
        config("pbs_indicatorlib", "deftype", null, null, false);
        // Id 500 is referenced through indctrtype with status "1", and id 600 through parenttype
        // with no filter. Id 700 is referenced only by a status "0" row and through the disabled
        // config.
        save("pbs_indicator", "indctrtype", 500L, "status", "1");
        save("pbs_indicator", "parenttype", 600L, "status", "1");
        save("pbs_indicator", "indctrtype", 700L, "status", "0");
        save("pbs_indicatorlib", "deftype", 700L);

        Map<String, List<DynamicObject>> cfgMap = OpmcDataValidationServiceHelper.getDataRefValidationCfgMap("pbs_indicatortype");
        // The disabled config leaves pbs_indicatorlib out of the map entirely.
        assertEquals(Collections.singleton("pbs_indicator"), cfgMap.keySet());
        List<DynamicObject> cfg = cfgMap.get("pbs_indicator");
        assertEquals(2, cfg.size());

        for (long used : new long[]{500L, 600L}) {
            // A new builder for each id, since messages are appended, each ending with a newline.
            StringBuilder sb = new StringBuilder();
            OpmcDataValidationBusinessHelper.validateAndBuildErrorMsg(used, cfg, sb);
            assertEquals("数据已被pbs_indicator引用，不能删除。\n", sb.toString());
        }
        // Referenced only by a row out of the configured status, and by a disabled config.
        StringBuilder sb = new StringBuilder();
        OpmcDataValidationBusinessHelper.validateAndBuildErrorMsg(700L, cfg, sb);
        assertEquals("", sb.toString());
    }

    @Test
    void validatorMatchesAnyPropertyAndAnyStatusUnlessSwitchedOff() {
        save("pbs_indicator", "indctrtype", 700L, "status", "0", "enable", "1");

        // addProperty adds indctrtype to parenttype, and a match on either property counts.
        assertTrue(OpmcDataValidator.build("pbs_indicator", "parenttype", 700L).addProperty("indctrtype").validateDataReference());
        // The only row has status "0", so a filter on status "1" finds no reference.
        assertFalse(OpmcDataValidator.build("pbs_indicator", "indctrtype", 700L).addStatus("status", "1").validateDataReference());
        // A second status condition, enable "1", matches the row, so the conditions combine as
        // alternatives.
        assertTrue(OpmcDataValidator.build("pbs_indicator", "indctrtype", 700L).addStatus("status", "1")
                .addStatus("enable", "1").validateDataReference());
        // A validator switched off with setValid(false) always reports no reference.
        assertFalse(OpmcDataValidator.build("pbs_indicator", "indctrtype", 700L).setValid(false).validateDataReference());
        // Id 0 reports no reference, even though the property exists.
        assertFalse(OpmcDataValidator.build("pbs_indicator", "indctrtype", 0L).validateDataReference());
        // An empty property list reports no reference.
        assertFalse(OpmcDataValidator.build("pbs_indicator", Collections.emptyList(), 700L).validateDataReference());
    }
}
