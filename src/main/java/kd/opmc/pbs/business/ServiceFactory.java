/*
 * Builds service objects by name: a fixed table maps lookup keys, mostly simple interface or class
 * names, to fully qualified implementation class names. The table is filled once in the static
 * initializer and never changes afterwards. Callers pass either a Class, whose simple name becomes
 * the key, or the key string itself. The class name is then loaded through this class's own class
 * loader and instantiated reflectively on every call. Nothing is cached, so each call returns a
 * fresh object. Any miss or failure ends in a RuntimeException that carries a localized message.
 */
package kd.opmc.pbs.business;

import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;

/**
 * 服务工厂
 */
@Deprecated
public class ServiceFactory {
    /**
     * Maps a lookup key to the fully qualified name of the class to instantiate. Keys must equal
     * what getSimpleName() returns for the Class callers pass, with no package part. A repeated
     * put with the same key would silently replace the earlier entry. Class names are plain
     * strings, so a wrong name only fails when it is looked up, not when the class is initialized.
     */
    private static final ConcurrentHashMap<String, String> SERVICE_MAP = new ConcurrentHashMap<>();

    static {
        // Keys starting with "I" name an interface while the value names its implementation. For
        // example, getService(IDepempService.class) looks up "IDepempService" and returns a new
        // DepempServiceImpl.
        SERVICE_MAP.put("IDepempService", "kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl");
        SERVICE_MAP.put("IHSPMService", "kd.opmc.pbs.business.external.hspm.impl.HSPMServiceImpl");
        SERVICE_MAP.put("IHRPIWorkRoleService", "kd.opmc.pbs.business.external.hrpi.impl.HRPIWorkRoleServiceImpl");
        SERVICE_MAP.put("IPersonChgService", "kd.opmc.pbs.business.external.hpfs.impl.PersonChgServiceImpl");
        SERVICE_MAP.put("IStrategyService", "kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl");
        SERVICE_MAP.put("IHAOSBatchAdminOrgInfoQueryService", "kd.opmc.pbs.business.external.haos.impl.HAOSBatchAdminOrgInfoQueryServiceImpl");
        SERVICE_MAP.put("IHRPIPersonService", "kd.opmc.pbs.business.external.hrpi.impl.HRPIPersonService");
        // Here the key is the simple name of the mapped class itself, so passing the concrete
        // class to getService just builds a new instance of that class by reflection.
        SERVICE_MAP.put("AssessNodeApplicationService", "kd.opmc.pbs.business.application.service.assessnode.AssessNodeApplicationService");
        SERVICE_MAP.put("AssessNodeDomainService", "kd.opmc.pbs.business.domain.assessnode.service.AssessNodeDomainService");
        SERVICE_MAP.put("AssessNodeEntityService", "kd.opmc.pbs.business.domain.assessnode.entityservice.AssessNodeEntityService");
        SERVICE_MAP.put("IHRCSMsgService", "kd.opmc.pbs.business.external.hrcs.impl.HRCSMsgServiceImpl");
        SERVICE_MAP.put("IEmployeeService", "kd.opmc.pbs.business.external.hrpi.impl.EmployeeServiceImpl");
        SERVICE_MAP.put("ScoreSystemEntityService", "kd.opmc.pbs.business.domain.perfcecycle.entityservice.ScoreSystemEntityService");
        SERVICE_MAP.put("PerfLevelEntityService", "kd.opmc.pbs.business.domain.perfcecycle.entityservice.PerfLevelEntityService");
        SERVICE_MAP.put("IEPAAssessActivityService", "kd.opmc.pbs.business.external.epa.impl.EPAAssessActivityServiceImpl");
        SERVICE_MAP.put("IEPAPerfWorkflowService", "kd.opmc.pbs.business.external.epa.impl.EPAPerfWorkflowServiceImpl");
        SERVICE_MAP.put("IHRCSTipService", "kd.opmc.pbs.business.external.hrcs.impl.HRCSTipServiceImpl");
        SERVICE_MAP.put("TimeTagApplicationService", "kd.opmc.pbs.business.application.service.timetag.TimeTagApplicationService");
        SERVICE_MAP.put("TimeTagDomainService", "kd.opmc.pbs.business.domain.timetag.service.TimeTagDomainService");
        SERVICE_MAP.put("TimeTagEntityService", "kd.opmc.pbs.business.domain.timetag.entityservice.TimeTagEntityService");
        SERVICE_MAP.put("WorkFlowApplicationService", "kd.opmc.pbs.business.application.service.workflow.WorkFlowApplicationService");
        SERVICE_MAP.put("FlowDefProcApplicationService", "kd.opmc.pbs.business.application.service.workflow.FlowDefProcApplicationService");
        SERVICE_MAP.put("FlowDefProcEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefProcEntityService");
        SERVICE_MAP.put("FlowDefProcWithoutEntryEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefProcWithoutEntryEntityService");
        SERVICE_MAP.put("WorkFlowEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService");
        SERVICE_MAP.put("FlowDefProcDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowDefProcDomainService");
        SERVICE_MAP.put("FlowDefRoleEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefRoleEntityService");
        SERVICE_MAP.put("WorkFlowDomainService", "kd.opmc.pbs.business.domain.workflow.service.WorkFlowDomainService");
        SERVICE_MAP.put("BatchStartEvalEntityService", "kd.opmc.pbs.business.domain.flowscan.entityservice.BatchStartEvalEntityService");
        SERVICE_MAP.put("BatchFlowTaskService", "kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService");
        SERVICE_MAP.put("MsgTemplateEntity", "kd.opmc.pbs.business.domain.msg.entityservice.MsgTemplateEntity");
        SERVICE_MAP.put("MsgLogEntity", "kd.opmc.pbs.business.domain.msg.entityservice.MsgLogEntity");
        SERVICE_MAP.put("MsgLogDomainService", "kd.opmc.pbs.business.domain.msg.service.MsgLogDomainService");
        SERVICE_MAP.put("MessageCenterCallBackService", "kd.opmc.pbs.business.domain.msg.service.MessageCenterCallBackService");
        SERVICE_MAP.put("MsgSendDomainService", "kd.opmc.pbs.business.domain.msg.service.MsgSendDomainService");
        SERVICE_MAP.put("MergeMsgSendService", "kd.opmc.pbs.business.domain.msg.service.MergeMsgSendService");
        SERVICE_MAP.put("MsgSendApplication", "kd.opmc.pbs.business.application.service.msg.MsgSendApplication");
        SERVICE_MAP.put("RollbackMsgSendService", "kd.opmc.pbs.business.domain.msg.service.RollbackMsgSendService");
        SERVICE_MAP.put("FlowRuProcApplicationService", "kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService");
        SERVICE_MAP.put("FlowRuNodeEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService");
        SERVICE_MAP.put("FlowRuProcEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService");
        SERVICE_MAP.put("FlowRuRoleEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService");
        SERVICE_MAP.put("FlowRuTaskEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService");
        SERVICE_MAP.put("FlowRuOpEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuOpEntityService");
        SERVICE_MAP.put("FlowRuProcDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService");
        SERVICE_MAP.put("FlowHandlerDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowHandlerDomainService");
        SERVICE_MAP.put("FlowRuMonitorDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowRuMonitorDomainService");
        SERVICE_MAP.put("FlowHandlerBatchDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowHandlerBatchDomainService");
        SERVICE_MAP.put("IEPAEvalResultCalcService", "kd.opmc.pbs.business.external.epa.impl.EPAEvalResultCalcServiceImpl");
        SERVICE_MAP.put("IHRCSDataPermissionService", "kd.opmc.pbs.business.external.hrcs.impl.HRCSDataPermissionServiceImpl");
        SERVICE_MAP.put("FlowRunSupDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowRunSupDomainService");
        SERVICE_MAP.put("CrossScoreDomainService", "kd.opmc.pbs.business.domain.workflow.service.CrossScoreDomainService");
        SERVICE_MAP.put("CrossRoleSetEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.CrossRoleSetEntityService");
        SERVICE_MAP.put("IndicatorRoleSetEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.IndicatorRoleSetEntityService");
        SERVICE_MAP.put("FlowRuSecondDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowRuSecondDomainService");
        SERVICE_MAP.put("FlowDefNodeEntityService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefNodeEntityService");
        SERVICE_MAP.put("BatchTaskmapEntityService","kd.opmc.pbs.business.domain.workflow.entityservice.BatchTaskmapEntityService");
        SERVICE_MAP.put("IEPARoleTypeService", "kd.opmc.pbs.business.external.epa.impl.EPARoleTypeServiceImpl");
        SERVICE_MAP.put("IEPAActevalobjService" , "kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl");
        SERVICE_MAP.put("CustomServiceEntityService", "kd.opmc.pbs.business.domain.customservice.entityservice.CustomServiceEntityService");
        SERVICE_MAP.put("CustomSerService", "kd.opmc.pbs.business.domain.customservice.service.CustomSerService");
        SERVICE_MAP.put("FlowRuTaskIndEntryService", "kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskIndEntryService");
        // These two entries point into a unittest package. A lookup of either key only succeeds
        // when that class is visible to ServiceFactory's class loader; otherwise the call fails
        // inside the try block and throws the not-found RuntimeException.
        SERVICE_MAP.put("FlowRuTaskEntityUnitTestService", "kd.opmc.pbs.unittest.form.web.entityservice.FlowRuTaskEntityUnitTestService");
        SERVICE_MAP.put("FlowRuProcEntityUnitTestService", "kd.opmc.pbs.unittest.form.web.entityservice.FlowRuProcEntityUnitTestService");
        SERVICE_MAP.put("FlowBatchHandlerDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowBatchHandlerDomainService");
        SERVICE_MAP.put("FlowAssistDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowAssistDomainService");
        SERVICE_MAP.put("FlowCooperateDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowCooperateDomainService");
        SERVICE_MAP.put("FlowCooperateRuProcDomainService", "kd.opmc.pbs.business.domain.workflow.service.FlowCooperateRuProcDomainService");
        SERVICE_MAP.put("PerfParamConfigApplicationService", "kd.opmc.pbs.business.application.service.PerfParamConfigApplicationService");
        SERVICE_MAP.put("FlowRuTaskProcLogEntityService","kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskProcLogEntityService");
        SERVICE_MAP.put("FlowRuProcBatchDomainService","kd.opmc.pbs.business.domain.workflow.service.FlowRuProcBatchDomainService");
        SERVICE_MAP.put("IEPAActEvalRecordService","kd.opmc.pbs.business.external.epa.impl.EPAActEvalRecordServiceImpl");
        SERVICE_MAP.put("IRoleTypeUserDefService","kd.opmc.pbs.business.domain.workflow.outService.impl.RoleTypeUserDefServiceImpl");
        // The key is an implementation class name rather than an interface name, so callers must
        // pass exactly this string or this class to reach it.
        SERVICE_MAP.put("OpmcPromptUpgradeServiceImpl", "kd.opmc.pbs.business.upgrade.OpmcPromptUpgradeServiceImpl");
        SERVICE_MAP.put("IWorkflowSupportCopyService", "kd.opmc.pbs.business.domain.extpoint.impl.WorkflowSupportCopyService");
        SERVICE_MAP.put("IHRPIReviseRecordService","kd.opmc.pbs.business.external.hrpi.impl.IHRPIReviseRecordServiceImpl");

        SERVICE_MAP.put("IHRPIPersonSyncService","kd.opmc.pbs.business.external.hrpi.impl.IHRPIPersonSyncServiceImpl");
        // 校准流程
        SERVICE_MAP.put("CalibrationFlowDomainService","kd.opmc.pbs.business.domain.workflow.service.CalibrationFlowDomainService");
        SERVICE_MAP.put("IEPACalibrationService","kd.opmc.pbs.business.external.epa.impl.EPACalibrationServiceImpl");
        // 强制分布规则
        SERVICE_MAP.put("NordisRuleEntityService","kd.opmc.pbs.business.domain.nordisrule.entityservice.NordisRuleEntityService");
        SERVICE_MAP.put("NordisRuleDomainService","kd.opmc.pbs.business.domain.nordisrule.service.NordisRuleDomainService");
        SERVICE_MAP.put("NordisRuleApplicationService","kd.opmc.pbs.business.application.service.nordisrule.NordisRuleApplicationService");
        SERVICE_MAP.put("CalibrationFlowRunDomainService","kd.opmc.pbs.business.domain.workflow.service.CalibrationFlowRunDomainService");
        SERVICE_MAP.put("IPSSTodoMsgService","kd.opmc.pbs.business.external.pss.impl.PSSTodoMsgService");
        SERVICE_MAP.put("BatchDataConfigEntityService","kd.opmc.pbs.business.domain.param.entityservice.BatchDataConfigEntityService");
        SERVICE_MAP.put("BatchDataConfigDomainService","kd.opmc.pbs.business.domain.param.service.BatchDataConfigDomainService");
        SERVICE_MAP.put("BatchDataConfigApplicationService","kd.opmc.pbs.business.application.service.param.BatchDataConfigApplicationService");
        SERVICE_MAP.put("IndicatorTypeDomainService","kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorTypeDomainService");
    }

    /**
     * 根据类型获取服务实例
     */
    public static <T> T getService(Class<T> clazz) {
        // Only getSimpleName() is used, so two types with the same simple name in different
        // packages resolve to the same entry. For a nested type Outer.Inner the key is just
        // "Inner". The cast to T is unchecked and erased at runtime, so a mismatch between T and
        // the mapped class surfaces as a ClassCastException at the caller's assignment, not here.
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * Looks up the class name, loads the class and returns a new instance on each call, with no
     * singleton or caching. The mapped class therefore needs an accessible no-argument
     * constructor, and any state kept in the returned object is not shared between callers.
     */
    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName); // 获取类名称
        // A key missing from the map yields null and fails fast here. A null serviceName never
        // reaches this check, because ConcurrentHashMap.get(null) throws NullPointerException.
        if (className == null) {
            // The message text comes from the resource entry "ServiceFactory_0" in
            // "opmc-pbs-business" via ResManager.loadKDString. String.format then puts the
            // requested key into its %s placeholder.
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "opmc-pbs-business"), serviceName));
        }
        try {
            // Loading goes through ServiceFactory's own class loader rather than the thread
            // context loader. A mapped class is only found if that loader can see it; otherwise
            // ClassNotFoundException is caught below.
            Class clz = ServiceFactory.class.getClassLoader().loadClass(className); // 加载业务对应的类
            // Class.newInstance calls the no-argument constructor. It can fail with
            // InstantiationException or IllegalAccessException, and it passes any exception thrown
            // by the constructor straight through. The broad catch below converts all of these.
            return clz.newInstance();
        } catch (Exception exp) {
            // This reuses the same not-found message as a missing key but chains the original
            // exception as the cause. A caller can only tell an unknown key from a class that
            // failed to load or construct by checking getCause(): it is null for an unknown key.
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "opmc-pbs-business"), serviceName), exp);
        }
    }
}
