/*
 * Seeds three hbss_passessnode rows, saved out of id order with enable values 1, 0 and 1. It then
 * checks that queryActivityNode, reached through ServiceFactory, drops the row with enable 0 and
 * sorts the rest by id.
 */
package kd.opmc.pbs.business.application.service.assessnode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.ServiceFactory;

/**
 * J18: the enabled assessment nodes, in id order.
 */
class AssessNodeApplicationServiceTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    @Test
    void queryActivityNodeReturnsEnabledNodesInIdOrder() {
        HRBaseServiceHelper nodes = new HRBaseServiceHelper("hbss_passessnode");
        // Rows are saved with ids 5, 2 and 1, so insert order and id order differ; node 2 is the
        // disabled one.
        for (Object[] row : new Object[][]{{5L, "1050_S", "1"}, {2L, "1020_S", "0"}, {1L, "1010_S", "1"}}) {
            DynamicObject node = nodes.generateEmptyDynamicObject();
            node.set("id", row[0]);
            node.set("number", row[1]);
            node.set("enable", row[2]);
            nodes.saveOne(node);
        }

        DynamicObject[] result = ServiceFactory.getService(AssessNodeApplicationService.class).queryActivityNode();

        assertEquals(2, result.length);
        assertEquals("1010_S", result[0].getString("number"));
        assertEquals("1050_S", result[1].getString("number"));
    }
}
