package kd.opmc.pbs.business.domain.assessnode.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * J18: a node card tab from a node number or a node id.
 */
class NodeTabMapEnumTest {

    @Test
    void lookupByNumberAndById() {
        assertEquals("evalprocess", NodeTabMapEnum.getNodeTabMapEnum("1040_S").getTabName());
        assertEquals(NodeTabMapEnum.PERF_SUM, NodeTabMapEnum.getNodeTabMapEnumById(5L));
        assertNull(NodeTabMapEnum.getNodeTabMapEnum("1020_S"));
        assertNull(NodeTabMapEnum.getNodeTabMapEnumById(2L));
    }
}
