/*
 * Covers PerfCecycleEntityService on cycle instances: picking the default instance, reading one by
 * id, finding a cycle's runtime instance and deleting its status-1 instances. It also reads a
 * level and a score system by primary key. Instances start at epoch 0 and end a number of days
 * later, so an instance's length is just the days argument.
 */
package kd.opmc.pbs.business.domain.perfcecycle.entityservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

/**
 * J18: performance cycle instances, levels and score systems.
 */
class PerfCecycleEntityServiceTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /**
     * Saves a cycle with the given enable flag and returns its id; every call creates a separate
     * cycle.
     */
    private static long cycle(String enable) {
        return StartData.save("pbs_perfcecycle", "enable", enable).getLong("id");
    }

    private static long instance(long cycleId, String status, int days) {
        PerfCecycleEntityService service = new PerfCecycleEntityService();
        DynamicObject ins = service.generateEmpty();
        ins.set("cecycle", cycleId);
        ins.set("insstatus", status);
        ins.set("insstarttime", new Date(0L));
        // For days = 30 the end is 30 × 86,400,000 = 2,592,000,000 ms after epoch. int times long
        // is computed as long, so 365 days doesn't overflow.
        ins.set("insendtime", new Date(days * DAY));
        service.saveOne(ins);
        return ins.getLong("id");
    }

    @Test
    void defaultInstanceIsTheShortestRunningOneOfAnEnabledCycle() {
        // There are four candidates: 365 and 30 days in enabled cycles with status 2, 7 days in a
        // disabled cycle, and 1 day with status 1. The 30-day one is picked, so the shorter
        // disabled and status-1 ones are passed over.
        long year = instance(cycle("1"), "2", 365);
        long month = instance(cycle("1"), "2", 30);
        instance(cycle("0"), "2", 7);
        instance(cycle("1"), "1", 1);

        assertEquals(month, new PerfCecycleEntityService().getDefaultCycleIns().getLong("id"));
        assertEquals(year, new PerfCecycleEntityService().getCycleInsById(year).getLong("id"));
    }

    @Test
    void deleteByCycleRemovesOnlyItsWaitingInstances() {
        long cycle = cycle("1");
        long running = instance(cycle, "2", 30);
        long waiting = instance(cycle, "1", 30);
        long otherWaiting = instance(cycle("1"), "1", 30);

        // Deletes under the first cycle only: its status-2 instance stays, its status-1 one goes,
        // and the other cycle's status-1 instance stays.
        new PerfCecycleEntityService().deleteRunTimeCycleIns(cycle);

        assertEquals(running, new PerfCecycleEntityService().getRunTimeCycleIns(cycle).getLong("id"));
        // A deleted instance reads back as null.
        assertNull(new PerfCecycleEntityService().getCycleInsById(waiting));
        assertEquals(otherWaiting, new PerfCecycleEntityService().getCycleInsById(otherWaiting).getLong("id"));
    }

    @Test
    void levelAndScoreSystemAreReadBack() {
        DynamicObject level = StartData.save("hbss_perflevel", "number", "A");
        DynamicObject system = StartData.save("hbss_scoresystem", "number", "S100");

        // The level is read through queryOne and the score system through loadSingle, each with
        // the primary key it was saved under.
        assertEquals("A", new PerfLevelEntityService().queryOne(level.getPkValue()).getString("number"));
        assertEquals("S100", new ScoreSystemEntityService().loadSingle(system.getPkValue()).getString("number"));
    }
}
