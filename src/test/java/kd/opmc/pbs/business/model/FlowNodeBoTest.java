package kd.opmc.pbs.business.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.datastore.MemoryDataStore;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

/**
 * J16 defaults: default flow nodes and node roles built from the preset pbs_nodetype and
 * pbs_perfresultroletype rows.
 */
class FlowNodeBoTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    @Test
    void defaultNodesAndRolesTakeTypesAndNamesFromPresetRows() {
        FlowNodeBo self = FlowNodeBo.getInitSelf();
        assertEquals(NodeTypeConstants.EVALUATE_SCORE, self.getNodeType());
        assertEquals("EVALUATE_SCORE", self.getNodeTypeCode());
        assertEquals("评分", self.getNodeTypeName());
        assertEquals(20.0d, self.getNodeWeight());

        FlowNodeBo leader = FlowNodeBo.getInitLeader();
        assertEquals(NodeTypeConstants.BATCH_EVALUSUMSCORE, leader.getNodeType());
        assertEquals("批量评分并汇总", leader.getNodeTypeName());
        assertTrue(leader.isLast());

        NodeRoleBo selfRole = new NodeRoleBo().initNodeRole(1, 1, NodeTypeConstants.EVALUATE_SCORE);
        assertEquals(RoleTypeConstants.EMP_SELF, selfRole.getRoleType());
        assertEquals("员工本人", selfRole.getRoleName());
        assertEquals("30", selfRole.getOutFlow());

        NodeRoleBo leaderRole = new NodeRoleBo().initNodeRole(3, 1, NodeTypeConstants.BATCH_EVALUSUMSCORE);
        assertEquals(RoleTypeConstants.EMP_DEPHEADER, leaderRole.getRoleType());
        assertEquals("部门负责人", leaderRole.getRoleName());
    }

    @Test
    void roleTypeDependsOnNodeSeqAndNodeType() {
        // An evaluation node after the first is the direct superior's.
        assertEquals(RoleTypeConstants.DIRECT_SUPERIOR,
                new NodeRoleBo().initNodeRole(2, 1, NodeTypeConstants.EVALUATE_SCORE).getRoleType());
        // Audit nodes need every handler to pass.
        NodeRoleBo audit = new NodeRoleBo().initNodeRole(2, 1, NodeTypeConstants.INDICATOR_AUDIT);
        assertEquals(RoleTypeConstants.DIRECT_SUPERIOR, audit.getRoleType());
        assertEquals("10", audit.getOutFlow());
        // A node type without a default role gets no role type, but keeps its pass rule.
        NodeRoleBo adjust = new NodeRoleBo().initNodeRole(1, 1, NodeTypeConstants.BATCH_ADJUSTSUMSCORE);
        assertNull(adjust.getRoleType());
        assertEquals("10", adjust.getOutFlow());
        // A role added by hand has type 0 and a blank name.
        NodeRoleBo added = new NodeRoleBo().initNodeRoleForAddNode(2, NodeTypeConstants.INTERVIEW_WRITE);
        assertEquals(0L, added.getRoleType());
        assertEquals(" ", added.getRoleName());
    }
}
