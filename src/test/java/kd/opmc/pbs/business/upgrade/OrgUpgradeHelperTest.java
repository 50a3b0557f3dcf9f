/*
 * Tests how OrgUpgradeHelper merges per-table upgrade results, and tests the prompt upgrade
 * service. Before each test, three H2 tables in the hr memory database are recreated: t_upg_a
 * holds row 11, t_upg_b holds row 12, and t_upg_c is empty. getUpgradeResult takes a list of
 * parameters and a callback. The test records which entities reached the callback and what each
 * call returned.
 */
package kd.opmc.pbs.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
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
    void reset() throws SQLException {
        MemoryDataStore.reset();
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:hr;DB_CLOSE_DELAY=-1");
             Statement st = conn.createStatement()) {
            for (String table : new String[]{"t_upg_a", "t_upg_b", "t_upg_c"}) {
                st.execute("drop table if exists " + table);
                st.execute("create table " + table + " (fid bigint primary key, fcreateorgid bigint)");
            }
            st.execute("insert into t_upg_a values (11, 7)");
            st.execute("insert into t_upg_b values (12, 7)");
        }
    }

    private static OrgBdUpgradeParam param(String entity, long id) {
        // Each parameter maps one row id to org 100000 on table "t_" + entity, with the last flag
        // false.
        return new OrgBdUpgradeParam("hr", entity, "t_" + entity, Collections.singletonMap(id, 100000L), false);
    }

    private static UpgradeResult result(boolean success, String el) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(success);
        result.setEl(el);
        return result;
    }

    /** A table without the rows is skipped as a success; of the others a failure wins, and no answer is a failure. */
    @Test
    void mergesResultsWithFailuresFirst() {
        // A concurrent set keeps the record correct even if the helper invokes the callback from
        // several threads.
        Set<String> called = ConcurrentHashMap.newKeySet();

        // Only upg_b answers with a failure; upg_a succeeds, and upg_c is never asked.
        UpgradeResult merged = OrgUpgradeHelper.getUpgradeResult("hr",
                Arrays.asList(param("upg_a", 11L), param("upg_b", 12L), param("upg_c", 13L)), p -> {
                    called.add(p.getEntity());
                    return result(!"upg_b".equals(p.getEntity()), p.getEntity());
                });

        assertFalse(merged.isSuccess());
        // The merged El is the failing entity's, so one failure outweighs any number of successes.
        assertEquals("upg_b", merged.getEl());
        // Table t_upg_c has no row 13, so its parameter is skipped without calling the callback.
        assertEquals(new HashSet<>(Arrays.asList("upg_a", "upg_b")), called);
        // This passes even though the callback would return null, which shows the skipped table
        // counts as success.
        assertTrue(OrgUpgradeHelper.getUpgradeResult("hr", Collections.singletonList(param("upg_c", 13L)), p -> null).isSuccess());
        // A null answer for a table that does hold the row is treated as a failure with a fixed
        // error text.
        UpgradeResult noAnswer = OrgUpgradeHelper.getUpgradeResult("hr", Collections.singletonList(param("upg_a", 11L)), p -> null);
        assertFalse(noAnswer.isSuccess());
        assertEquals("has error,please check log", noAnswer.getErrorInfo());
        // An empty parameter list gives null rather than a result.
        assertNull(OrgUpgradeHelper.getUpgradeResult("hr", Collections.emptyList(), p -> null));
    }

    /** J25: the prompts of the listed pages are cleared, others stay. */
    @Test
    void promptUpgradeClearsThePromptsOfTheListedPages() {
        HRBaseServiceHelper prompts = new HRBaseServiceHelper("hbp_updateprompt");
        // Two listed page ids and one other page, 42.
        for (long pageId : new long[]{1716045319361277952L, 1672010223960734720L, 42L}) {
            DynamicObject prompt = prompts.generateEmptyDynamicObject();
            prompt.set("pageid", pageId);
            prompts.saveOne(prompt);
        }

        // The version, id, route and file name passed here do not affect which prompts are
        // cleared.
        UpgradeResult result = new OpmcPromptUpgradeServiceImpl().afterExecuteSqlWithResult("1.0", "1", "hr", "x.sql");

        assertTrue(result.isSuccess());
        DynamicObject[] left = prompts.query("pageid", new QFilter[0]);
        // Only the prompt of page 42 is left.
        assertEquals(1, left.length);
        assertEquals(42L, left[0].getLong("pageid"));
    }
}
