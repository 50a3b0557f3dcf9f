/*
 * Exercises the workflow-definition service against the in-memory store: it saves a definition
 * from an item bo, validates a workflow that points at it, fills in default nodes and reads the
 * nodes back keyed by definition id. The workflow helper saves an entry row holding a definition
 * id returned by an earlier save, so validation always sees a saved definition. Saving the same
 * item a second time reuses the definition id and replaces its node list. The last test saves
 * definition and node objects built by the caller in one call.
 */
package kd.opmc.pbs.business.application.service.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.model.CheckFlowBo;
import kd.opmc.pbs.business.domain.workflow.service.WorkFlowDomainService;
import kd.opmc.pbs.business.model.FlowDefProcBo;
import kd.opmc.pbs.business.model.FlowDefProcItemBo;
import kd.opmc.pbs.business.model.FlowNodeBo;
import kd.opmc.pbs.business.model.FlowNodeItemBo;
import kd.opmc.pbs.common.constants.NodeTypeConstants;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

/**
 * J16: a workflow definition saved, checked, given its default nodes and roles, and read back.
 */
class FlowDefProcApplicationServiceTest {

    /**
     * JUnit makes a new test instance for each test method by default, and the store reset below
     * keeps the tests independent.
     */
    private final FlowDefProcApplicationService service = new FlowDefProcApplicationService();

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /**
     * Builds a major-process item at sequence 1; the defaults in the first test use the same
     * sequence 1.
     */
    private static FlowDefProcItemBo item(String name) {
        FlowDefProcItemBo item = new FlowDefProcItemBo();
        item.setFlowSeq(1);
        item.setFlowNameMultiLang(new LocaleString(name));
        item.setMajorProc(true);
        return item;
    }

    /**
     * The entry row's flowdefproc holds the definition id, and validatorFlowData and getWorkflow
     * reach the definition through it.
     */
    private static DynamicObject workflow(String number, long procId) {
        WorkFlowDomainService workFlowDomainService = new WorkFlowDomainService();
        DynamicObject workflow = workFlowDomainService.generateEmptyDynamicObject();
        workflow.set("number", number);
        workflow.getDynamicObjectCollection("entryentity").addNew().set("flowdefproc", procId);
        workFlowDomainService.save(workflow);
        return workflow;
    }

    @Test
    void definitionIsSavedCheckedGivenDefaultNodesAndReadBack() {
        FlowDefProcItemBo item = item("评估流程");
        // No nodes are set on the item, so the definition is saved without any and the first check
        // below fails.
        List<Long> procIds = service.saveFlowDefProc(Collections.singletonList(item));
        DynamicObject workflow = workflow("WF-1", procIds.get(0));

        List<CheckFlowBo> checks = new ArrayList<>();
        // An empty array of other workflows leaves nothing to clash with, so the missing-nodes
        // message is the first one expected.
        assertFalse(service.validatorFlowData(new DynamicObject[0], workflow, checks));
        assertEquals("流程“评估流程”没有节点。", checks.get(0).getMessage());

        FlowDefProcBo defaults = new FlowDefProcBo();
        defaults.setFlowSeq(1);
        // The order is self, direct superior, leader, and the assertions below read the nodes back
        // in that same order.
        defaults.setNodes(Arrays.asList(FlowNodeBo.getInitSelf(), FlowNodeBo.getInitDirectSuperior(), FlowNodeBo.getInitLeader()));
        // Each of the three lists holds one element here: the defaults, the item and the id that
        // saveFlowDefProc returned.
        service.initFlowNode(Collections.singletonList(defaults), Collections.singletonList(item), procIds);

        List<DynamicObject> nodes = service.getFlowDefNode(procIds).get(procIds.get(0));
        assertEquals(3, nodes.size());
        assertEquals("自评", nodes.get(0).getString("nodename"));
        // The third node, built from getInitLeader, gets the batch summary-score node type and the
        // department-head role type.
        assertEquals(NodeTypeConstants.BATCH_EVALUSUMSCORE, (Long) nodes.get(2).getLong("nodetype.id"));
        assertEquals(RoleTypeConstants.EMP_SELF, (Long) nodes.get(0).getLong("roleentry.roletype.id"));
        assertEquals(RoleTypeConstants.DIRECT_SUPERIOR, (Long) nodes.get(1).getLong("roleentry.roletype.id"));
        assertEquals(RoleTypeConstants.EMP_DEPHEADER, (Long) nodes.get(2).getLong("roleentry.roletype.id"));

        checks.clear();
        // The checks list is cleared first so the failure from the first run can't be mixed in;
        // with nodes and roles present, validation now passes.
        assertTrue(service.validatorFlowData(new DynamicObject[0], workflow, checks));
        assertEquals("评估流程", service.getFlowDefProcWithoutEntry(procIds)[0].getString("name"));
        // The run side reads the nodes through the workflow and its definition.
        DynamicObject read = new WorkFlowDomainService().getWorkflow(workflow.getLong("id"));
        // The workflow's entry row resolves to the saved definition id, and the lookup by workflow
        // id finds all three nodes through it.
        assertEquals(procIds.get(0), (Long) read.getLong("entryentity.flowdefproc.id"));
        assertEquals(3, new FlowDefNodeEntityService().getAllNodeDefByWorkflowId(workflow.getLong("id")).size());
    }

    @Test
    void savingAgainReplacesTheNodesAndCheckFindsNodesWithoutRolesAndTakenNumbers() {
        FlowDefProcItemBo item = item("指标流程");
        List<FlowNodeItemBo> nodes = new ArrayList<>();
        // Two nodes of the indicator-formulate type, at sequences 1 and 2, with no roles set.
        for (int seq = 1; seq <= 2; seq++) {
            FlowNodeItemBo node = new FlowNodeItemBo();
            node.setNodeSeq(seq);
            node.setNodeNameMultiLang(new LocaleString("节点" + seq));
            node.setNodeType(NodeTypeConstants.INDICATOR_FORMULATE);
            nodes.add(node);
        }
        item.setNodes(nodes);
        List<Long> procIds = service.saveFlowDefProc(Collections.singletonList(item));
        // Keeps only the second node; subList returns a view, so it is copied into a new ArrayList
        // before being set on the item.
        item.setNodes(new ArrayList<>(nodes.subList(1, 2)));
        // Saving the same item again returns the same id list, so the existing definition is
        // updated and no second one is created.
        assertEquals(procIds, service.saveFlowDefProc(Collections.singletonList(item)));

        List<DynamicObject> saved = service.getFlowDefNode(procIds).get(procIds.get(0));
        assertEquals(1, saved.size());
        // The remaining row carries the id that the first save put on the second node bo, so the
        // save writes ids back into the bos and the resave keeps that row.
        assertEquals(nodes.get(1).getId(), saved.get(0).getLong("id"));

        // Two workflows share the number WF-2. Passing the first in the array of other workflows
        // makes the number count as taken for the second.
        DynamicObject taken = workflow("WF-2", procIds.get(0));
        DynamicObject workflow = workflow("WF-2", procIds.get(0));
        List<CheckFlowBo> checks = new ArrayList<>();
        // The expected order is the number clash first, then the node without a role; only node 2
        // is left after the resave, so only it is named.
        assertFalse(service.validatorFlowData(new DynamicObject[]{taken, workflow}, workflow, checks));
        assertEquals(Arrays.asList("编码“WF-2”已被其他工作流使用。", "节点“节点2”没有角色。"),
                Arrays.asList(checks.get(0).getMessage(), checks.get(1).getMessage()));
    }

    @Test
    void definitionAndNodesBuiltByTheCallerAreSavedTogether() {
        // The caller builds an empty definition and a node linked to it through defproc before
        // either one is saved.
        DynamicObject flowDef = service.generateDefProcEmptyDynamicObject();
        flowDef.set("name", "手工流程");
        DynamicObject node = service.generateDefNodeEmptyDynamicObject();
        node.set("entryseq", 1);
        node.set("nodename", "手工节点");
        node.set("defproc", flowDef);
        // Both collections are saved in one call. The lookup by the definition's id then finds the
        // node, so the defproc link survives the save.
        service.saveProcAndNode(new kd.bos.dataentity.entity.DynamicObjectCollection(null, Collections.singletonList(flowDef)),
                new kd.bos.dataentity.entity.DynamicObjectCollection(null, Collections.singletonList(node)));

        Map<Long, List<DynamicObject>> nodes = service.getFlowDefNode(Collections.singletonList(flowDef.getLong("id")));
        assertEquals("手工节点", nodes.get(flowDef.getLong("id")).get(0).getString("nodename"));
    }
}
