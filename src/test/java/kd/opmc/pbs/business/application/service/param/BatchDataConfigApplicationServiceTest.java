/*
 * Saves one pbs_batchdataconfig row keyed CONCURRENT_QUERY_ROLECOUNT with num 300. It checks that
 * getBatchDataConfigByKey returns that row, and returns null both for a key with no row and for a
 * blank key.
 */
package kd.opmc.pbs.business.application.service.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * J18: batch-processing settings by key.
 */
class BatchDataConfigApplicationServiceTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    @Test
    void getBatchDataConfigByKeyFindsTheRowOfTheKey() {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("pbs_batchdataconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("key", "CONCURRENT_QUERY_ROLECOUNT");
        config.set("num", 300);
        configs.saveOne(config);

        BatchDataConfigApplicationService service = BatchDataConfigApplicationService.getInstance();

        assertEquals(300, service.getBatchDataConfigByKey("CONCURRENT_QUERY_ROLECOUNT").getInt("num"));
        // A real key name with no stored row gives null, not an empty object.
        assertNull(service.getBatchDataConfigByKey("STARTWORKFLOW_MQ_PERCOUNT"));
        // A key made of one space also gives null rather than matching any row.
        assertNull(service.getBatchDataConfigByKey(" "));
    }
}
