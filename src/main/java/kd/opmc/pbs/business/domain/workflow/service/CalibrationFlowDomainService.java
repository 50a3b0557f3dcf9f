/*
 * Turns calibration flow requests into saved flow groups, node records and workflow records, and
 * reads saved workflows back into calibration flow objects. saveCalibrationFlow builds one group
 * object per request with an id generated up front. It maps that request's nodes into node items,
 * each with one appointor role. It then saves all groups, then all nodes, then all workflows, and
 * returns workflow ids keyed by number. Two maps keyed by the generated group id link each saved
 * group back to its item and request when workflows are assembled. getCalibrationFlows loads
 * workflows with their nodes and roles and reduces each role to its first user, with that user's
 * enable status.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.application.service.workflow.WorkFlowApplicationService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefProcEntityService;
import kd.opmc.pbs.business.domain.workflow.model.FlowDefNodeBo;
import kd.opmc.pbs.business.domain.workflow.model.WorkflowBo;
import kd.opmc.pbs.business.domain.workflow.utils.WorkflowUtils;
import kd.opmc.pbs.business.model.CalibrationFlowBo;
import kd.opmc.pbs.business.model.CalibrationFlowNodeBo;
import kd.opmc.pbs.business.model.FlowDefProcItemBo;
import kd.opmc.pbs.business.model.FlowNodeItemBo;
import kd.opmc.pbs.business.model.NodeRoleBo;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.opmc.pbs.common.utils.ILocaleStringConverterUtils;
import kd.opmc.pbs.common.utils.OpmcLogUtils;

/**
 * 校准流程领域服务
 */
public class CalibrationFlowDomainService {

    /**
     * Obtains the instance through ServiceFactory rather than by calling a constructor.
     */
    public static CalibrationFlowDomainService getInstance() {
        return ServiceFactory.getService(CalibrationFlowDomainService.class);
    }

    /***
     * 保存校准流程
     */
    public Map<String, Long> saveCalibrationFlow(List<CalibrationFlowBo> paramList) {

        // Holds one group object per request, so all groups are saved together in a single call
        // after the loop.
        DynamicObjectCollection flowDefProcColl = new DynamicObjectCollection();
        // Both maps are keyed by the id generated for each group. After the group save, they give
        // back the item (with its nodes) and the request number for every returned id.
        Map<Long, FlowDefProcItemBo> defProcItemBoMap = new HashMap<>(16);
        Map<Long, CalibrationFlowBo> defProcFlowBoMap = new HashMap<>(16);
        Map<String, Long> resultMap = new HashMap<>(16);

        // Gathers node objects from every request, so all nodes are saved in one call after the
        // groups.
        DynamicObjectCollection nodeCollection = new DynamicObjectCollection();
        try {
            for (CalibrationFlowBo flowBo : paramList) {
                FlowDefProcItemBo flowDefProcItemBo = new FlowDefProcItemBo();
                // Every group is built as the first, major group of workflow type "4". The same
                // literal is passed later when the workflow objects are assembled.
                flowDefProcItemBo.setFlowSeq(1);
                if (null != flowBo.getFlowName()) {
                    flowDefProcItemBo.setFlowNameMultiLang(flowBo.getFlowName());
                } else {
                    // A missing name is only logged, and the group is still built and saved
                    // without a multilingual name.
                    OpmcLogUtils.error("saveCalibrationFlow", "flowName is null.");
                }
                flowDefProcItemBo.setMajorProc(Boolean.TRUE);
                flowDefProcItemBo.setWorkflowtype("4");

                DynamicObject flowDefProcDynObj = new FlowDefProcEntityService().generateEmptyDynamicObject("pbs_flowdefproc");
                buildFlowDefProcDyn(flowDefProcDynObj, flowDefProcItemBo, flowBo.getNumber());
                // The id is assigned before the save so that node objects can point to it through
                // defproc while the group is still unsaved.
                Long defProcId = ORM.create().genLongId("pbs_flowdefproc");
                flowDefProcDynObj.set("id", defProcId);
                defProcItemBoMap.put(defProcId, flowDefProcItemBo);
                defProcFlowBoMap.put(defProcId, flowBo);
                //节点
                List<FlowNodeItemBo> nodes = new ArrayList<>(10);
                List<CalibrationFlowNodeBo> flowNodeBoList = flowBo.getNodeList();
                // An empty node list is only logged. The group is then saved with no nodes, and
                // assembleWorkFlow gives it node count 0 and empty process info.
                if (CollectionUtils.isEmpty(flowNodeBoList)) {
                    OpmcLogUtils.error("saveCalibrationFlow", "nodeList is null.");
                } else {
                    for (CalibrationFlowNodeBo nodeBo : flowNodeBoList) {
                        FlowNodeItemBo flowNodeItemBo = new FlowNodeItemBo();
                        flowNodeItemBo.setNodeSeq(nodeBo.getNodeSeq());
                        flowNodeItemBo.setNodeType(nodeBo.getNodeTypeId());
                        flowNodeItemBo.setMajorNode(Boolean.TRUE);
                        flowNodeItemBo.setManualOp(Boolean.FALSE);
                        flowNodeItemBo.setNodeNameMultiLang(nodeBo.getNodeName());
                        //处理人信息
                        List<NodeRoleBo> nodeRoleList = new ArrayList<>(1);
                        NodeRoleBo nodeRoleBo = new NodeRoleBo();
                        nodeRoleBo.setRoleSeq(1);
                        nodeRoleBo.setRoleNameMultiLang(nodeBo.getNodeName());
                        nodeRoleBo.setOutFlow("10");
                        nodeRoleBo.setRoleWeight(100d);
                        nodeRoleBo.setRoleType(RoleTypeConstants.APPOINTOR);
                        nodeRoleBo.setMultiUserOrPost(nodeBo.getUserIdList());
                        nodeRoleList.add(nodeRoleBo);
                        flowNodeItemBo.setNodeRoleList(nodeRoleList);

                        nodes.add(flowNodeItemBo);
                    }
                }

                // Node objects for the current request only; they are added to the shared
                // collection after the loop.
                DynamicObjectCollection nodeEntry = new DynamicObjectCollection();
                for (FlowNodeItemBo node : nodes) {
                    DynamicObject nodeDynObj = new FlowDefNodeEntityService().generateEmptyDynamicObject("pbs_flowdefnode");
                    buildNodeDyn(nodeDynObj, node);
                    // Links the node to the group id generated above.
                    nodeDynObj.set("defproc", defProcId);
                    List<NodeRoleBo> nodeRoleList = node.getNodeRoleList();
                    // Keeps only those existing role rows on the new node object whose id is among
                    // the item's role ids; new rows are appended afterwards.
                    List<Long> roleIds = nodeRoleList.stream().map(NodeRoleBo::getId).collect(Collectors.toList());
                    DynamicObjectCollection roleEntry = nodeDynObj.getDynamicObjectCollection("roleentry");
                    roleEntry.removeIf(role->!roleIds.contains(role.getLong("id")));
                    // Appends one role row per role item. With the single role built above, each
                    // node ends up with one new row.
                    for (NodeRoleBo nodeRole : nodeRoleList) {
                        DynamicObject roleDynObj = roleEntry.addNew();
                        buildRoleDyn(roleDynObj, nodeRole);
                    }
                    nodeEntry.add(nodeDynObj);
                }

                flowDefProcColl.add(flowDefProcDynObj);
                // The nodes are attached to the item here so that assembleWorkFlow can count them
                // and build the process info from their names.
                flowDefProcItemBo.setNodes(nodes);
                nodeCollection.addAll(nodeEntry);

            }

            //先保存流程分组
            List<Long> procIds = new ArrayList<>();
            // Groups are saved first. Only the ids read back from the returned objects drive
            // workflow assembly, so a workflow is built only for groups the save returned.
            Object[] saveRet = new FlowDefProcEntityService().save(flowDefProcColl.toArray(new DynamicObject[]{}));
            if (!HRObjectUtils.isEmpty(saveRet)) {
                for (Object result : saveRet) {
                    DynamicObject dyn = (DynamicObject) result;
                    procIds.add(dyn.getLong("id"));
                }
            }


            //组装工作流
            String workflowType = "4";

            DynamicObjectCollection workflowColl = new DynamicObjectCollection();
            // Builds one workflow per saved group, each wrapping a one-element group list and id
            // list.
            for (Long procId : procIds) {

                FlowDefProcItemBo flowDefProcItemBo = defProcItemBoMap.get(procId);
                DynamicObject workflow = this.assembleWorkFlow(Collections.singletonList(flowDefProcItemBo),
                        Collections.singletonList(procId), workflowType);
                // Number and name both take the request number, and that number also becomes the
                // key in the returned map.
                workflow.set("number", defProcFlowBoMap.get(procId).getNumber());
                workflow.set("name", defProcFlowBoMap.get(procId).getNumber());
                workflowColl.add(workflow);
            }

            //再保存节点
            new FlowDefNodeEntityService().save(nodeCollection);

            //再保存流程
            Object[] workflowRes = new WorkFlowApplicationService().save(workflowColl);
            //返回
            if (!HRObjectUtils.isEmpty(workflowRes)) {
                for (Object res : workflowRes) {
                    DynamicObject dyn = (DynamicObject) res;
                    // Maps workflow number to id. If two requests share a number, the later put
                    // replaces the earlier id.
                    resultMap.put(dyn.getString("number"), dyn.getLong("id"));
                }
            }


        } catch (Exception e) {
            // Any failure is logged and rethrown as a KDException whose error code carries this
            // class name and the message, including failures after some saves have already run.
            OpmcLogUtils.error("saveCalibrationFlow", e.getMessage());
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }

        // Empty when the workflow save returns nothing.
        return resultMap;
    }

    /**
     * 流程分组信息构建
     */
    protected void buildFlowDefProcDyn(DynamicObject flowDefProcDynObj, FlowDefProcItemBo flowDefProcItem, String groupNumber) {
        // Number and name both take the given group number, and creator is the current request
        // user.
        flowDefProcDynObj.set("number", groupNumber);
        flowDefProcDynObj.set("name", groupNumber);
        flowDefProcDynObj.set("ismatrixproc", flowDefProcItem.isMatrixProc());
        flowDefProcDynObj.set("ismajorproc", flowDefProcItem.isMajorProc());
        flowDefProcDynObj.set("workflowtype", flowDefProcItem.getWorkflowtype());
        flowDefProcDynObj.set("index", flowDefProcItem.getFlowSeq());
        flowDefProcDynObj.set("creator", RequestContext.get().getCurrUserId());
    }

    /**
     * 工作流节点动态实体构建
     */
    protected void buildNodeDyn(DynamicObject nodeDynObj, FlowNodeItemBo node) {
        // Copies the node item's fields onto the node object one to one; the only branching is for
        // handler rows and copy fields.
        nodeDynObj.set("sourcenodeid", node.getSourceNodeId());
        nodeDynObj.set("entryseq", node.getNodeSeq());
        nodeDynObj.set("ismajornode", node.isMajorNode());
        nodeDynObj.set("ismatrixnode", node.isMatrixNode());
        nodeDynObj.set("majornodeseq", node.getMajorNodeSeq());
        nodeDynObj.set("nodename", node.getNodeNameMultiLang());
        nodeDynObj.set("nodetype", node.getNodeType());
        nodeDynObj.set("nodeweight", node.getNodeWeight());
        nodeDynObj.set("handlertype", node.getHandlerType());
        nodeDynObj.set("appointemp", node.getAppointment());
        // The handler type decides whether multiUserOrPost fills the user entry or the post entry.
        // Either entry is cleared first, so it holds exactly the list. For any other handler type,
        // both entries are left as they are.
        if (RoleTypeConstants.APPOINTOR.equals(node.getHandlerType())) {
            DynamicObjectCollection userEntry = nodeDynObj.getDynamicObjectCollection("user");
            userEntry.clear();
            for (Long userId : node.getMultiUserOrPost()) {
                DynamicObject userDy = userEntry.addNew();
                userDy.set("fbasedataid", userId);
            }
        } else if (RoleTypeConstants.APPOINT_POSITION.equals(node.getHandlerType())) {
            DynamicObjectCollection postEntry = nodeDynObj.getDynamicObjectCollection("post");
            postEntry.clear();
            for (Long postId : node.getMultiUserOrPost()) {
                DynamicObject postDy = postEntry.addNew();
                postDy.set("fbasedataid", postId);
            }
        }
        nodeDynObj.set("crossscore", node.isCrossScore());
        nodeDynObj.set("supporttotalscore", node.isSupportTotalScore());
        nodeDynObj.set("iscopy", node.isCopy());
        // When copying is off, both copy fields are set to 0 rather than keeping whatever the item
        // holds.
        if (node.isCopy()) {
            nodeDynObj.set("copyperson", node.getCopyPerson());
            nodeDynObj.set("copyappointperson", node.getCopyAppointPerson());
        } else {
            nodeDynObj.set("copyperson", 0L);
            nodeDynObj.set("copyappointperson", 0L);
        }

        nodeDynObj.set("manualop", node.isManualOp());
        nodeDynObj.set("sameauditjump", node.isSameAuditJump());
        nodeDynObj.set("adjusetscorelowerlimit", node.getAdjustScoreLowerLimit());
        nodeDynObj.set("adjustscoreuplimit", node.getAdjustScoreUpLimit());
    }

    /**
     * 角色信息动态实体构建
     */
    protected void buildRoleDyn(DynamicObject roleDynObj, NodeRoleBo nodeRole) {
        // 设置可评人角色信息
        roleDynObj.set("seq", nodeRole.getRoleSeq());
        // Copies the role item's fields straight across; only the name and the user rows get
        // special handling.
        roleDynObj.set("roletype", nodeRole.getRoleType());
        roleDynObj.set("roleweight", nodeRole.getRoleWeight());
        roleDynObj.set("confjson", nodeRole.getConfJson());
        roleDynObj.set("secondf7", nodeRole.getSecondF7());
        roleDynObj.set("issameorg", nodeRole.isSameOrg());
        roleDynObj.set("outflow", nodeRole.getOutFlow());
        roleDynObj.set("minnum", nodeRole.getMinNum());
        roleDynObj.set("turnoversort", nodeRole.getTurnoverSort());
        // A role name equal to the literal string "null" is stored as an empty string.
        roleDynObj.set("rolename", "null".equals(nodeRole.getRoleName()) ? "" : nodeRole.getRoleNameMultiLang());
        roleDynObj.set("reviewercanedit", nodeRole.isReviewerCanEdit());
        roleDynObj.set("evaviewperm", nodeRole.getEvaViewPerm());
        roleDynObj.set("ishideevaname", nodeRole.getIsHideEvaName());

        // Only appointor roles get user rows, and the entry is cleared first. Since
        // saveCalibrationFlow makes every role an appointor, each node's user ids always land in
        // roleuserentry.
        if (RoleTypeConstants.APPOINTOR.equals(nodeRole.getRoleType())) {
            DynamicObjectCollection userEntry = roleDynObj.getDynamicObjectCollection("roleuserentry");
            userEntry.clear();
            for (Long userId : nodeRole.getMultiUserOrPost()) {
                DynamicObject userDy = userEntry.addNew();
                userDy.set("roleuser", userId);
            }
        }
    }


    /**
     * 工作流动态实体构建
     */
    protected DynamicObject assembleWorkFlow(List<FlowDefProcItemBo> flowDefProcItems,
                                             List<Long> procIds, String workflowType) {
        // Totals nodes across all items. For example, items with 3 and 2 nodes give a nodenum of
        // 5.
        int nodeSum = 0;
        DynamicObject workflow = new FlowDefProcEntityService().generateEmptyDynamicObject("pbs_workflow");
        DynamicObjectCollection entryEntity = workflow.getDynamicObjectCollection("entryentity");
        // Cleared so the entry holds exactly one row per given group id.
        entryEntity.clear();

        for (FlowDefProcItemBo flowDefProcItem : flowDefProcItems) {
            nodeSum += flowDefProcItem.getNodes().size();
        }
        for (Long procId : procIds) {
            DynamicObject dyn = entryEntity.addNew();
            dyn.set("flowdefproc", procId);
        }

        // Process info comes only from the first major item. At least one item must be major, or
        // get(0) throws. The single item built by saveCalibrationFlow is always major.
        List<FlowDefProcItemBo> majorProcItems = flowDefProcItems.stream().filter(FlowDefProcItemBo::isMajorProc).collect(Collectors.toList());
        LocaleString processInfoMultiLang = new LocaleString();
        List<FlowNodeItemBo> nodes = majorProcItems.get(0).getNodes();
        if (CollectionUtils.isNotEmpty(nodes)) {
            // The languages come from the first node's name. For each language, the node names are
            // joined in list order with "->". For example, nodes A, B and C give "A->B->C".
            Set<String> langSet = nodes.get(0).getNodeNameMultiLang().keySet();
            for (String lang : langSet) {
                StringBuilder processInfo = new StringBuilder();
                for (int i = 0; i < nodes.size(); i++) {
                    FlowNodeItemBo flowNodeItem = nodes.get(i);
                    processInfo.append(flowNodeItem.getNodeNameMultiLang().get(lang));
                    if (i != nodes.size() - 1) {
                        processInfo.append("->");
                    }
                }
                processInfoMultiLang.put(lang, processInfo.toString());
            }
        }

        // If the major item has no nodes, process info stays an empty LocaleString.
        workflow.set("processinfo", processInfoMultiLang);
        workflow.set("nodenum", nodeSum);
        // Every assembled workflow gets publish status "10" and the workflow type passed in.
        workflow.set("publishstatus", "10");
        workflow.set("workflowtype", workflowType);
        return workflow;
    }

    /***
     * 获取 校准 流程
     * @return 返回 calibrationFlow
     */
    public Map<String, CalibrationFlowBo> getCalibrationFlows(List<Long> calibrationFlowIdList) {
        Map<String, CalibrationFlowBo> calibrationFlowMap = new HashMap<>(16);
        // A null or empty id list returns an empty map without querying.
        if (CollectionUtils.isEmpty(calibrationFlowIdList)) {
            return calibrationFlowMap;
        }
        // Loads each workflow together with its node objects and their role rows.
        List<WorkflowBo> workflowBoList = new FlowDefProcDomainService().getPbsWorkflowCollByIds(calibrationFlowIdList);

        for (WorkflowBo workflowBo : workflowBoList) {
            List<FlowDefNodeBo> flowDefNodeBoList = workflowBo.getFlowdefNodeBoList();
            DynamicObject pbsWorkflowDyn = workflowBo.getWorkflowDyn();
            CalibrationFlowBo calibrationFlowBo = new CalibrationFlowBo();
            // Id, number and node count are read from the stored workflow record, not recounted
            // from the loaded nodes.
            calibrationFlowBo.setId(pbsWorkflowDyn.getLong("id"));
            calibrationFlowBo.setNumber(pbsWorkflowDyn.getString("number"));
            calibrationFlowBo.setNodeNum(pbsWorkflowDyn.getInt("nodenum"));
            List<CalibrationFlowNodeBo> nodeList = new ArrayList<>(flowDefNodeBoList.size());

            for (FlowDefNodeBo defNodeBo : flowDefNodeBoList) {
                CalibrationFlowNodeBo calibrationFlowNodeBo = new CalibrationFlowNodeBo();
                DynamicObject defNodeDyn = defNodeBo.getFlowdefNodeDyn();
                // The node sequence is read from the record's seq field.
                calibrationFlowNodeBo.setNodeSeq(defNodeDyn.getInt("seq"));
                calibrationFlowNodeBo.setNodeTypeId(defNodeDyn.getLong("nodetype.id"));
                calibrationFlowNodeBo.setNodeName(ILocaleStringConverterUtils.ormLocaleStringToLocaleString(defNodeDyn.getLocaleString("nodename")));
                calibrationFlowNodeBo.setId(defNodeDyn.getLong("id"));
                DynamicObjectCollection defRoleColl = defNodeBo.getFlowdefRoleDynColl();
                List<Long> userIdList = new ArrayList<>(defRoleColl.size());
                List<String> userNameList = new ArrayList<>(defRoleColl.size());
                // Only the first user row of each role is read. Roles with no rows add nothing, so
                // the user lists can be shorter than the number of roles.
                for (DynamicObject defRole : defRoleColl) {
                    DynamicObjectCollection roleUserEntry = defRole.getDynamicObjectCollection("roleuser");
                    if(null != roleUserEntry && roleUserEntry.size() > 0){
                        userIdList.add(roleUserEntry.get(0).getLong("fbasedataid.id"));
                        userNameList.add(roleUserEntry.get(0).getString("fbasedataid.name"));
                    }
                }
                calibrationFlowNodeBo.setUserIdList(userIdList);
                calibrationFlowNodeBo.setUserNameList(userNameList);
                // Enable status is queried once per node for that node's collected user ids.
                Map<Long, Boolean> userStatusMap = WorkflowUtils.batchQueryUserIsEnable(userIdList);
                calibrationFlowNodeBo.setUserStatusMap(userStatusMap);
                nodeList.add(calibrationFlowNodeBo);
            }
            calibrationFlowBo.setNodeList(nodeList);
            // Keyed by number, so workflows that share a number keep only the last one loaded.
            calibrationFlowMap.put(calibrationFlowBo.getNumber(), calibrationFlowBo);
        }

        return calibrationFlowMap;
    }
}
