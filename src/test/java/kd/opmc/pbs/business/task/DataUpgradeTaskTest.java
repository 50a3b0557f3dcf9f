package kd.opmc.pbs.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;

class DataUpgradeTaskTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /** J25: the preset perf level goes to the HR root org, then the upgrade job and its schedule are disabled. */
    @Test
    void upgradesPresetBaseDataThenDisablesItsJob() {
        HRBaseServiceHelper perfLevels = new HRBaseServiceHelper("hbss_perflevel");
        DynamicObject level = perfLevels.generateEmptyDynamicObject();
        level.set("id", 1535757269336092672L);
        level.set("number", "A");
        level.set("createorg", 7L);
        perfLevels.saveOne(level);

        new DataUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(OrgServiceUtil.getHRRootOrgId().longValue(),
                perfLevels.queryOne("id,createorg", 1535757269336092672L).getLong("createorg"));
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        assertTrue(scheduleManager.isJobDisabled("3T1PCEFJD/DQ"));
        assertTrue(scheduleManager.isScheduleDisabled("3T1PRTPK=A20"));
    }

    /** J25: the two task shells accept a run and return. */
    @Test
    void emptyTasksRunAndReturn() {
        new TeamStatusTask().execute(RequestContext.get(), new HashMap<>());
        PotMemberInsTask task = new PotMemberInsTask();
        task.execute(RequestContext.get(), new HashMap<>());
        task.feedbackProgress(100, "done", new HashMap<>());
    }
}
