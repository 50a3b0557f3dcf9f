/*
 * Runs the data upgrade task against the in-memory H2 database named hr and checks that it moves
 * preset rows to org 100000. It also checks that the task then disables its own job and schedule.
 * Before each test, three tables with fid and fcreateorgid columns are recreated. Two of them are
 * filled under org 7 with preset rows, plus row 42, which is not preset.
 */
package kd.opmc.pbs.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;

class DataUpgradeTaskTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, so tables
     * made in reset are still there for the task and for createOrg.
     */
    private static final String HR_DB = "jdbc:h2:mem:hr;DB_CLOSE_DELAY=-1";

    @BeforeEach
    void reset() throws SQLException {
        MemoryDataStore.reset();
        try (Connection conn = DriverManager.getConnection(HR_DB); Statement st = conn.createStatement()) {
            for (String table : new String[]{"t_hbss_perflevel", "t_hbss_scoresystem", "t_hrcs_coordrulesch"}) {
                // Dropping first makes every test start from the same rows.
                st.execute("drop table if exists " + table);
                st.execute("create table " + table + " (fid bigint primary key, fcreateorgid bigint)");
            }
            st.execute("insert into t_hbss_perflevel values (1535757269336092672, 7), (42, 7)");
            st.execute("insert into t_hbss_scoresystem values (1521041611591635969, 7)");
        }
    }

    /**
     * Reads fcreateorgid of one row through its own connection; the row is assumed to exist.
     */
    private static long createOrg(String table, long fid) throws SQLException {
        try (Connection conn = DriverManager.getConnection(HR_DB);
             PreparedStatement ps = conn.prepareStatement("select fcreateorgid from " + table + " where fid = ?")) {
            ps.setLong(1, fid);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /** J25: the preset base data goes to the HR root org, then the upgrade job and its schedule are disabled. */
    @Test
    void upgradesPresetBaseDataThenDisablesItsJob() throws SQLException {
        new DataUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(100000L, createOrg("t_hbss_perflevel", 1535757269336092672L));
        assertEquals(100000L, createOrg("t_hbss_scoresystem", 1521041611591635969L));
        // Row 42 keeps org 7, so only the preset ids are moved, not every row of the table.
        assertEquals(7L, createOrg("t_hbss_perflevel", 42L));
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        // The job and the schedule are looked up by these fixed id strings.
        assertTrue(scheduleManager.isJobDisabled("3T1PCEFJD/DQ"));
        assertTrue(scheduleManager.isScheduleDisabled("3T1PRTPK=A20"));
    }
}
