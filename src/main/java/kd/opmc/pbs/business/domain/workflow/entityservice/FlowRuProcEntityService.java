/*
 * Reads, creates and deletes running assessment process records of the pbs_flowruproc entity
 * through the single HELPER returned by getServiceHelper, so every inherited query, load, save and
 * delete call here works on that entity. Most lookups filter by participant object (actevalobj),
 * process definition, activity or id, and nearly all of them drop records whose procstatus is the
 * DEPRECATED code. New records are built by generateRuProcessDynObj from a FlowRuProcBo and a
 * definition object and start in NOTACTIVE. The generateRuProcess overloads then set the number
 * and optionally save. batchGenerateRuProcess reserves numbers for a whole list up front and
 * leaves saving to the caller.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.RefObjTypeEnum;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService;

/**
 * 在途考核流程实体服务类
 */
public class FlowRuProcEntityService extends BaseOpmcEntityService {

    /**
     * 帮助类实例
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowruproc");

    /**
     * 查询的字段
     */
    private static final String SELECTPROPERTIES = "id, ismatrixproc, procstatus, updatestatustime, modifier,"
           + "employee, modifytime,nodenum, currentnode,currentnode.index,remark, assessyear, assessperiod, activity, perforg,  creator,"
           + " majorproc, actevalobj,workflowtype,settingmode,entryentity,entryentity.ruroleid,defproc.id,defproc.name,flowv";


    /**
     * Binds the inherited data-access methods to pbs_flowruproc; every query in this class goes
     * through this one static helper.
     */
    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据主键pk查询流程对象
     * @param pk
     * @return 流程对象
     */
    public DynamicObject queryRuProcByPk(Long pk){
        // Only the SELECTPROPERTIES fields are requested, so fields not in that list, such as name
        // or adminorg, are not read for this result.
        return queryOne(SELECTPROPERTIES, pk);
    }

    /**
     * 根据流程id列表查询多个流程对象
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryPersonByPkIds(List<Long> pkIds){
        // Reads only id and employee for each process; the filter is on id alone, so deprecated
        // processes are not excluded.
        QFilter qFilter = new QFilter("id", QCP.in,pkIds);
        return query("id, employee",new QFilter[] {qFilter});
    }

    /**
     * 根据流程id列表查询多个流程对象
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryProcByPkIds(List<Long> pkIds){
        // Same id filter as queryPersonByPkIds but with the full SELECTPROPERTIES list; there is
        // no status condition, so deprecated processes come back too.
        QFilter qFilter = new QFilter("id", QCP.in, pkIds);
        return query(SELECTPROPERTIES, new QFilter[]{qFilter});
    }

    /**
     * 根据高性能查询流程状态
     * @param ruProcId
     * @return procstatus
     */
    public DynamicObject queryProcStatus(Long ruProcId) {
        // Reads only the procstatus field of one process, through queryOriginalOne rather than
        // queryOne.
        return queryOriginalOne("procstatus", ruProcId);
    }

    /**
     * 根据活动实访员工id列表查询未废弃的流程
     * @param actEvalObjIds
     * @return
     */
    public DynamicObject[] queryProcByEvaObjIds(List<Long> actEvalObjIds){
        // Every status except DEPRECATED is kept, including NOTACTIVE;
        // queryEvaluateProcByEvaObjIds differs by also dropping NOTACTIVE.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        return loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据活动实访员工id列表查询绩效流程
     * @param actEvalObjIds
     * @return
     */
    public DynamicObject[] queryEvaluateProcByEvaObjIds(List<Long> actEvalObjIds){
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        // Workflow type "2" is the type named in the trailing comment; with DEPRECATED and
        // NOTACTIVE both removed below, only processes of this type in some other status match.
        qFilter.and("workflowtype", QCP.equals, "2");//绩效考核
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());//不为废弃流程
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.NOTACTIVE.getCode());//不为未开始流程
        return loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据活动实访员工id列表查询流程
     * @param actEvalObjIds
     * @return
     */
    public DynamicObject[] queryNoDeprecatedProcByEvaObjIds(List<Long> actEvalObjIds){
        // The filter is identical to queryProcByEvaObjIds; both return the non-deprecated
        // processes of the given participants.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        return loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据参评人id列表查询历史流程
     * @param actEvaObjIdList
     * @return
     */
    public DynamicObject[] queryProcByActObjIds(List<Long> actEvaObjIdList) {
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvaObjIdList);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        // Unlike the load-based variants, this reads a fixed short field list: id, name,
        // workflowtype and actevalobj.
        return queryOriginalArray("id,name,workflowtype,actevalobj", new QFilter[] { qFilter });
    }

    /**
     * 根据活动实访员工id列表查询运行中或待处理的流程
     * @param actEvalObjIds 参评人id列表
     * @return
     */
    public DynamicObject[] queryRunProcByEvaObjIds(List<Long> actEvalObjIds){
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        // Only RUNNING and PENDING processes match; NOTACTIVE, STOP, FINISHED and DEPRECATED ones
        // are left out.
        qFilter.and("procstatus", QCP.in, Arrays.asList(new String[] {
                FlowRuProcStatusEnum.RUNNING.getCode(), FlowRuProcStatusEnum.PENDING.getCode()}));
        return loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据人物对象id列表、流程id列表查询原型存储
     * @param actEvaObjIdList 人物id列表
     * @param defprocIdList 流程id列表
     * @return
     */
    public DynamicObject[] queryOriginalProcByEvaObjAndDefprocIdList(List<Long> actEvaObjIdList, List<Long> defprocIdList){
        // A process is returned only if its participant is in actEvaObjIdList, its definition is
        // in defprocIdList and it is not deprecated; only id, actevalobj and defproc.id are read.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvaObjIdList);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        qFilter.and("defproc", QCP.in, defprocIdList);
        return queryOriginalArray("id,actevalobj,defproc.id", new QFilter[] {qFilter});
    }

    /**
     * 根据人物对象id列表、流程类型查询流
     * @param actEvalObjIds
     * @param activityId 活动
     * @param workFlowType 流程类型
     * @return
     */
    public DynamicObject[] queryEvalProcByEvaObjIdsAndActId(List<Long> actEvalObjIds ,Long activityId,String workFlowType){
        // All four conditions are combined with AND: participant in the list, this activity, this
        // workflow type, and not deprecated.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        qFilter.and("activity", QCP.equals, activityId);
        qFilter.and("workflowtype", QCP.equals, workFlowType);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        return loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据人物对象id、流程定义id查询流程实例
     * @param actEvaObj
     * @param defprocId
     * @return
     */
    public DynamicObject[] queryProcByEvaObjIdAndDefprocId(Long actEvaObj, Long defprocId) {
        // Single-participant, single-definition form of queryProcByEvaObjIdAndDefprocIds; it still
        // returns an array, since nothing here limits a participant to one non-deprecated process
        // per definition.
        QFilter qFilter = new QFilter("actevalobj", QCP.equals, actEvaObj);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        qFilter.and("defproc", QCP.equals, defprocId);
        return loadDynamicObjectArray(new QFilter[] { qFilter });
    }

    /**
     * 根据人物对象id、流程定义ids查询流程实例
     * @param actEvaObjIdList
     * @param defprocIdList
     * @return
     */
    public DynamicObject[] queryProcByEvaObjIdAndDefprocIds(List<Long> actEvaObjIdList, List<Long> defprocIdList) {
        // Same filter as queryOriginalProcByEvaObjAndDefprocIdList, but loads the matching records
        // instead of reading three fields.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvaObjIdList);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        qFilter.and("defproc", QCP.in, defprocIdList);
        return loadDynamicObjectArray(new QFilter[] { qFilter });
    }

    /**
     * Deletes processes by id whatever their status and returns true when at least one row was
     * removed; an id list that matches nothing gives false.
     */
    public boolean deleteProcByPk(List<Long> pks) {
        QFilter qFilter = new QFilter("id", QCP.in, pks);
        return deleteByFilter(new QFilter[] { qFilter }) > 0 ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * 生成在途流程实体类数据（绑定模板保存小流程时使用）
     * @param flowRuProcBo
     * @param flowDef
     * @param name
     * @param isSave
     * @return
     */
    public DynamicObject generateRuProcess(FlowRuProcBo flowRuProcBo, DynamicObject flowDef, String name, boolean isSave) {
        // Builds the record, then sets its number to a fresh code-rule number for pbs_flowruproc.
        // With isSave false nothing is persisted here, and the caller must save the returned
        // object, for instance together with others in one batch.
        DynamicObject ruProcess = generateRuProcessDynObj(flowRuProcBo, flowDef ,name);
        ruProcess.set("number", CodeRuleServiceHelper.getNumber("pbs_flowruproc", ruProcess, null));
        //是否批量保存，如果是批量保存，需将ruProcess加入Collection中
        if(isSave) {
            saveOne(ruProcess);
        }
        return ruProcess;
    }

    /**
     * 生成在途流程实体类数据（绑定模板保存小流程时使用）
     * @param flowRuProcBo
     * @param flowDef
     * @param name
     * @param isSave
     * @param codeNumber 编码，为空时按编码规则生成
     * @return
     */
    public DynamicObject generateRuProcess(FlowRuProcBo flowRuProcBo, DynamicObject flowDef, String name, boolean isSave,String codeNumber) {
        // Differs from the overload above only in the number. A non-empty codeNumber is used as
        // is, which lets batchGenerateRuProcess pass numbers it reserved in advance; an empty one
        // falls back to the code rule.
        DynamicObject ruProcess = generateRuProcessDynObj(flowRuProcBo, flowDef ,name);
        if (HRStringUtils.isEmpty(codeNumber)){
            ruProcess.set("number", CodeRuleServiceHelper.getNumber("pbs_flowruproc", ruProcess, null));
        }else {
            ruProcess.set("number", codeNumber);
        }
        //是否批量保存，如果是批量保存，需将ruProcess加入Collection中
        if(isSave) {
            saveOne(ruProcess);
        }
        return ruProcess;
    }

    /**
     * 生成原型对象
     * @param flowRuProcBo
     * @param flowDef
     * @param name
     * @return
     */
    private DynamicObject generateRuProcessDynObj(FlowRuProcBo flowRuProcBo, DynamicObject flowDef, String name) {
        // Starts from an empty pbs_flowruproc object and stamps creator and modifier with the
        // current user. One shared Date gives createtime, modifytime and updatestatustime the same
        // instant.
        DynamicObject ruProcess = generateEmptyDynamicObject();
        Date date =new Date();
        long userId = UserServiceHelper.getCurrentUserId();
        ruProcess.set("creator", userId);
        ruProcess.set("createtime", date);
        ruProcess.set("modifier", userId);
        ruProcess.set("modifytime", date);
        DynamicObject employee = flowRuProcBo.getEmployee();
        ruProcess.set("employee", employee);
        // The process name is the employee name followed by the name argument; for example,
        // employee "Li" and name " annual review" give "Li annual review". If the employee or its
        // name is null, the name stays empty and the name argument is not used.
        String procName = "";
        if (null != employee && null != employee.getString("name")) {
            procName = employee.getString("name") + name;
        }
        // Names longer than 100 characters are cut to their first 100, so a 130-character
        // combination keeps characters 0 to 99; the empty check skips this when no employee name
        // was found.
        if (!HRStringUtils.isEmpty(procName) && procName.length() > 100) {
            procName = procName.substring(0, 100);
        }
        ruProcess.set("name", procName);
        // The matrix flag, major flag and workflow type are copied from the definition as it
        // stands when the process is generated.
        ruProcess.set("ismatrixproc", flowDef.get("ismatrixproc"));
        ruProcess.set("ismajorproc", flowDef.get("ismajorproc"));
        ruProcess.set("workflowtype", flowDef.get("workflowtype"));
        // A definition with ismatrixproc true gives refobjtype AREA; any other, including false,
        // gives FORM.
        ruProcess.set("refobjtype", flowDef.getBoolean("ismatrixproc") ? RefObjTypeEnum.AREA.getCode() : RefObjTypeEnum.FORM.getCode());// 跟随流程定义的分录关联的对象分录类型
        ruProcess.set("defproc", flowDef.getPkValue());
        // Every generated process begins in NOTACTIVE, a status that queryEvaluateProcByEvaObjIds
        // filters out.
        ruProcess.set("procstatus", FlowRuProcStatusEnum.NOTACTIVE.getCode());
        ruProcess.set("updatestatustime", date);
        ruProcess.set("flowv", flowRuProcBo.getFlowId());
        ruProcess.set("perforg", flowRuProcBo.getPerfOrgId());
        ruProcess.set("adminorg", flowRuProcBo.getAdminOrgId());
        ruProcess.set("assessyear",flowRuProcBo.getAssessYear());
        ruProcess.set("assessperiod", flowRuProcBo.getAssessPeriod());
        // nodenum is the row count of the definition's nodeentry collection, so a definition with
        // four node rows gives 4; the definition object passed in must carry that collection.
        ruProcess.set("nodenum", flowDef.getDynamicObjectCollection("nodeentry").size());
        ruProcess.set("index",flowDef.get("index"));
        // The participant and activity ids written here are the keys that most lookups in this
        // class filter on.
        ruProcess.set("actevalobj", flowRuProcBo.getActEvalObjId());  //参评人
        ruProcess.set("activity", flowRuProcBo.getActivityId());// 考核计划
        ruProcess.set("number", CodeRuleServiceHelper.getNumber("pbs_flowruproc", ruProcess, null));
        ruProcess.set("settingmode", flowRuProcBo.getSettingMode());
        ruProcess.set("updatestatustime", date);
        ruProcess.set("modifier", UserServiceHelper.getCurrentUserId());
        ruProcess.set("modifytime", date);
        return ruProcess;
    }

    /**
     * 查询待处理状态的流程
     * @param procIds 流程id
     * @return 待处理状态的流程数据
     */
    public DynamicObject[] queryPendingProcByIds(Set<Long> procIds) {
        // Only the given processes that are still in PENDING are returned, and only their id,
        // status and modification fields are read.
        QFilter filter = new QFilter("id", QCP.in, procIds);
        filter.and("procstatus", QCP.equals, FlowRuProcStatusEnum.PENDING.getCode());
        String property = "id, procstatus, updatestatustime, modifier, modifytime";
        return query(property, filter.toArray());
    }

    /**
     * 根据流程id来查询流程
     * @param ruProcIds 流程id
     * @return ru流程列表
     */
    public DynamicObject[] loadRuProcByIds(List<Long> ruProcIds) {
        // There is no status condition, so deprecated processes are loaded as well.
        QFilter qFilter = new QFilter("id", QCP.in, ruProcIds);
        return loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据流程id来查询流程
     * @param ruProcIds 流程id
     * @return ru流程列表
     */
    public DynamicObject[] queryRuProcByIds(List<Long> ruProcIds) {
        QFilter qFilter = new QFilter("id", QCP.in, ruProcIds);
        // Reads a wider field list than queryPendingProcByIds: creator data, current node, period,
        // activity, organisation id, role ids from entryentity, and the definition id and name. No
        // status filter applies.
        return query("id, procstatus, updatestatustime, modifier, modifytime, creator,createtime,"
                + "actevalobj, currentnode, assessyear,assessperiod, activity, perforg.id,entryentity.ruroleid,workflowtype,defproc.id,defproc.name",
                new QFilter[]{qFilter});
    }

    /**
     * 根据参评对象查询流程的简要字段
     * @param actEvalObjIds
     * @param workflowType 流程类型
     * @return
     */
    public DynamicObject[] loadRuProcByActEvalObjIds(List<Long> actEvalObjIds, String workflowType) {
        // Deprecated processes are always excluded; workflowType narrows the result only when it
        // is non-empty, so an empty value returns every type.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        if (HRStringUtils.isNotEmpty(workflowType)) {
            qFilter.and("workflowtype", QCP.equals, workflowType);
        }
        return loadDynamicObjectArray(new QFilter[] { qFilter });
    }

    /**
     * 根据考核计划、参评对象查询流程的简要字段
     * @param activityId
     * @param actEvalObjIds
     * @param workflowType
     * @return
     */
    public DynamicObject[] loadRuProcByActEvalObjIds(Long activityId, List<Long> actEvalObjIds, String workflowType) {
        // Same as the two-argument overload plus an activity condition, so a participant's
        // processes from other activities are left out.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actEvalObjIds);
        qFilter.and("activity", QCP.equals, activityId);
        qFilter.and("procstatus", QCP.not_equals, FlowRuProcStatusEnum.DEPRECATED.getCode());
        if (HRStringUtils.isNotEmpty(workflowType)) {
            qFilter.and("workflowtype", QCP.equals, workflowType);
        }
        return loadDynamicObjectArray(new QFilter[] { qFilter });
    }

    /**
     * 根据参评对象id和流程类型查询流程
     * @param actevaObjId 参评对象id
     * @param workflowType 流程类型
     * @return 流程
     */
    public DynamicObject queryProcByActevaObjAndWorkflowType(Long actevaObjId, String workflowType) {
        // Unlike most lookups here, this does not exclude DEPRECATED processes, and it asks
        // queryOne for a single record with the SELECTPROPERTIES fields.
        QFilter qFilter = new QFilter("actevalobj", QCP.equals, actevaObjId).and("workflowtype",QCP.equals, workflowType);
        return queryOne(SELECTPROPERTIES, new QFilter[]{qFilter});

    }

    /**
     * 根据参评对象id和流程类型查询流程
     * @param actevaObjIdList 参评对象id列表
     * @param workflowType 流程类型
     * @return 流程列表
     */
    public DynamicObject[] queryProcsByActevaObjAndWorkflowType(List<Long> actevaObjIdList, String workflowType) {
        // List form of queryProcByActevaObjAndWorkflowType, also without any status condition.
        QFilter qFilter = new QFilter("actevalobj", QCP.in, actevaObjIdList).and("workflowtype",QCP.equals, workflowType);
        return query(SELECTPROPERTIES, new QFilter[]{qFilter});

    }

    /**
     * Builds unsaved processes for a list of business objects, one per entry and in the same
     * order. One code-rule call reserves as many numbers as the list has entries, using an empty
     * template object, and number i goes to entry i. Each call passes isSave false, so the caller
     * must save the returned list.
     */
    public List<DynamicObject> batchGenerateRuProcess(List<FlowRuProcBo> flowRuProcBoList) {
        List<DynamicObject> ruProcessList = new ArrayList<>(flowRuProcBoList.size());
        FlowRuProcBatchDomainService domainService = new FlowRuProcBatchDomainService();
        DynamicObject ruProcess = generateEmptyDynamicObject();
        String[] batchnumber = CodeRuleServiceHelper.getBatchNumber("pbs_flowruproc", ruProcess, null, flowRuProcBoList.size());
        for (int i = 0; i < flowRuProcBoList.size(); i++) {
            FlowRuProcBo flowRuProcBo = flowRuProcBoList.get(i);
            // The workflow supplies the name suffix and the definition supplies the copied
            // settings; both come from the getWorkflowMap entry for the same flowId.
            DynamicObject workflow = domainService.getWorkflowMap(flowRuProcBo.getFlowId()).getWorkflow();
            DynamicObject flowDef = domainService.getWorkflowMap(flowRuProcBo.getFlowId()).getFlowDef();
            ruProcessList.add(generateRuProcess(flowRuProcBo, flowDef, workflow.getString("name"), Boolean.FALSE, batchnumber[i]));
        }
        return ruProcessList;
    }

    /**
     * 根据考核计划、流程定义查询状态为运行中、待处理、终止或已完成的流程
     * @param activityId 考核计划id
     * @param procDefId 流程定义id
     * @return 流程列表
     */
    public DynamicObject[] procsProgressingOrFinishByProdefActivity(Long activityId, Long procDefId) {
        // Matches processes of one activity and one definition whose status is RUNNING, PENDING,
        // STOP or FINISHED, so NOTACTIVE and DEPRECATED ones never count; the SELECTPROPERTIES
        // fields are read through queryOriginalArray.
        QFilter qFilter = new QFilter("activity", QCP.equals, activityId)
                .and("defproc.id", QCP.equals, procDefId)
                .and("procstatus", QCP.in, Arrays.asList(
                        new String[] { FlowRuProcStatusEnum.RUNNING.getCode(), FlowRuProcStatusEnum.PENDING.getCode(),
                                FlowRuProcStatusEnum.STOP.getCode(), FlowRuProcStatusEnum.FINISHED.getCode() }));
        return queryOriginalArray(SELECTPROPERTIES, new QFilter[] { qFilter });
    }

}
