package kd.opmc.pbs.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class OrgUpgradeHelperTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    private static OrgBdUpgradeParam param(String entity, long id, boolean withRow) {
        if (withRow) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("id", id);
            row.set("createorg", 7L);
            helper.saveOne(row);
        }
        return new OrgBdUpgradeParam("hr", entity, "t_" + entity, Collections.singletonMap(id, 100000L), false);
    }

    private static UpgradeResult result(boolean success, String el) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(success);
        result.setEl(el);
        return result;
    }

    /** A table without the rows is skipped as a success; of the others a failure wins over successes. */
    @Test
    void mergesResultsWithFailuresFirst() {
        Set<String> called = ConcurrentHashMap.newKeySet();
        List<OrgBdUpgradeParam> params = new ArrayList<>(Arrays.asList(
                param("hbss_perflevel", 11L, true), param("hbss_scoresystem", 12L, true), param("hrcs_coordrulesch61", 13L, false)));

        UpgradeResult merged = OrgUpgradeHelper.getUpgradeResult("hr", params, p -> {
            called.add(p.getEntity());
            return result(!"hbss_scoresystem".equals(p.getEntity()), p.getEntity());
        });

        assertFalse(merged.isSuccess());
        assertEquals("hbss_scoresystem", merged.getEl());
        assertEquals(new java.util.HashSet<>(Arrays.asList("hbss_perflevel", "hbss_scoresystem")), called);

        UpgradeResult skipped = OrgUpgradeHelper.getUpgradeResult("hr", Collections.singletonList(param("hbss_perflevel", 21L, false)), p -> null);
        assertTrue(skipped.isSuccess());
        UpgradeResult nothing = OrgUpgradeHelper.getUpgradeResult("hr", Collections.singletonList(param("hbss_perflevel", 31L, true)), p -> null);
        assertFalse(nothing.isSuccess());
        assertEquals("has error,please check log", nothing.getErrorInfo());
        assertNull(OrgUpgradeHelper.getUpgradeResult("hr", new ArrayList<>(), p -> null));
    }

    /** J25: the prompts of the listed pages are cleared, others stay. */
    @Test
    void promptUpgradeClearsThePromptsOfTheListedPages() {
        HRBaseServiceHelper prompts = new HRBaseServiceHelper("hbp_updateprompt");
        for (long pageId : new long[]{1716045319361277952L, 1672010223960734720L, 42L}) {
            DynamicObject prompt = prompts.generateEmptyDynamicObject();
            prompt.set("pageid", pageId);
            prompts.saveOne(prompt);
        }

        UpgradeResult result = new OpmcPromptUpgradeServiceImpl().afterExecuteSqlWithResult("1.0", "1", "hr", "x.sql");

        assertTrue(result.isSuccess());
        DynamicObject[] left = prompts.query("pageid", new QFilter[0]);
        assertEquals(1, left.length);
        assertEquals(42L, left[0].getLong("pageid"));
    }
}
