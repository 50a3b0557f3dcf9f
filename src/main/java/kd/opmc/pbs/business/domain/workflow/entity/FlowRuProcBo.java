/*
 * Holds the inputs for one workflow run for one employee in an assessment activity. Ten fields are
 * fixed when the object is built. The process definition id, batch number, raw tasks and raw roles
 * stay mutable and are filled in later through setters. Callers usually build it through the
 * nested Builder, whose employee setter stores a reduced employee object that keeps only three
 * properties. The class is Serializable, so every field type it holds has to stay serializable.
 */
package kd.opmc.pbs.business.domain.workflow.entity;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 流程运行时
 */
public class FlowRuProcBo implements Serializable {
    /**
     * Fixed serialVersionUID; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -9208419406896099791L;
    /**
     * 流程定义ID
     */
    private final Long flowId;
    /**
     * 人员
     */
    private final DynamicObject employee;
    /**
     * 绩效组织
     */
    private final Long perfOrgId;
    /**
     * 行政组织
     */
    private final Long adminOrgId;
    /**
     * 考核年度
     */
    private final Integer assessYear;
    /**
     * 考核期间
     */
    private final String assessPeriod;
    /**
     * 考核对象ID
     */
    private final Long actEvalObjId;
    /**
     * 考核活动ID
     */
    private final Long activityId;
    /**
     * 设置模式
     */
    private final String settingMode;
    /**
     * 流程类型
     */
    private final String workflowType;
    /**
     * 流程定义
     * */
    private Long flowDefId;
    /**
     * 批次
     */
    private String batchNo;
    /**
     * 流程运行任务定义
     */
    private List<DynamicObject> rawTasks;
    /**
     * 角色定义
     */
    private List<DynamicObject> rawRoles;

    /**
     * flowDefId, rawTasks and rawRoles are not parameters, so they stay null until their setters
     * run. Five parameters are Long, so swapping two of them still compiles and silently mixes up
     * ids; Builder.build relies on this exact order.
     */
    public FlowRuProcBo(Long flowId, DynamicObject employee, Long perfOrgId, Long adminOrgId, Integer assessYear, String assessPeriod, Long actEvalObjId, Long activityId, String settingMode, String workflowType, String batchNo) {
        this.flowId = flowId;
        this.employee = employee;
        this.perfOrgId = perfOrgId;
        this.adminOrgId = adminOrgId;
        this.assessYear = assessYear;
        this.assessPeriod = assessPeriod;
        this.actEvalObjId = actEvalObjId;
        this.activityId = activityId;
        this.settingMode = settingMode;
        this.workflowType = workflowType;
        this.batchNo = batchNo;
    }

    public Long getFlowId() {
        return flowId;
    }

    public DynamicObject getEmployee() {
        return employee;
    }

    public Long getPerfOrgId() {
        return perfOrgId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public Integer getAssessYear() {
        return assessYear;
    }

    public String getAssessPeriod() {
        return assessPeriod;
    }

    public Long getActEvalObjId() {
        return actEvalObjId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getSettingMode() {
        return settingMode;
    }

    public String getWorkflowType() {
        return workflowType;
    }

    public String getBatchNo() {
        return batchNo;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object's state.
     */
    public List<DynamicObject> getRawTasks() {
        return rawTasks;
    }

    public void setRawTasks(List<DynamicObject> rawTasks) {
        this.rawTasks = rawTasks;
    }

    public List<DynamicObject> getRawRoles() {
        return rawRoles;
    }

    public void setRawRoles(List<DynamicObject> rawRoles) {
        this.rawRoles = rawRoles;
    }

    /**
     * Each call returns a fresh Builder with every field null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * build() does no validation, so any value never set reaches the constructor as null.
     */
    public static class Builder {
        private Long flowId;
        private DynamicObject employee;
        private Long perfOrgId;
        private Long adminOrgId;
        private Integer assessYear;
        private String assessPeriod;
        private Long actEvalObjId;
        private Long activityId;
        private String settingMode;
        private String workflowType;
        private String batchNo;

        public Builder() {
        }

        public Builder flowId(Long flowId) {
            this.flowId = flowId;
            return this;
        }

        public Builder employee(DynamicObject employee) {
            // Builds an empty hrpi_employee object and copies only id, empnumber and name into it,
            // so every other property of the argument is dropped. A null argument throws
            // NullPointerException at the first get call.
            DynamicObject simplerEmployee = HRBaseServiceHelper.create("hrpi_employee").generateEmptyDynamicObject();
            simplerEmployee.set("id", employee.get("id"));
            simplerEmployee.set("empnumber",employee.get("empnumber"));
            simplerEmployee.set("name",employee.get("name"));
            this.employee = simplerEmployee;
            return this;
        }

        public Builder perfOrgId(Long perfOrgId) {
            this.perfOrgId = perfOrgId;
            return this;
        }

        public Builder adminOrgId(Long adminOrgId) {
            this.adminOrgId = adminOrgId;
            return this;
        }

        public Builder assessYear(Integer assessYear) {
            this.assessYear = assessYear;
            return this;
        }

        public Builder assessPeriod(String assessPeriod) {
            this.assessPeriod = assessPeriod;
            return this;
        }

        public Builder actEvalObjId(Long actEvalObjId) {
            this.actEvalObjId = actEvalObjId;
            return this;
        }

        public Builder activityId(Long activityId) {
            this.activityId = activityId;
            return this;
        }

        public Builder settingMode(String settingMode) {
            this.settingMode = settingMode;
            return this;
        }

        public Builder workflowType(String workflowType) {
            this.workflowType = workflowType;
            return this;
        }

        public Builder batchNo(String batchNo) {
            this.batchNo = batchNo;
            return this;
        }

        /**
         * Every call creates a new instance from the builder's current values, so one builder can
         * produce several objects that share the same employee reference.
         */
        public FlowRuProcBo build() {
            return new FlowRuProcBo(flowId, employee, perfOrgId, adminOrgId, assessYear, assessPeriod, actEvalObjId, activityId, settingMode, workflowType, batchNo);
        }
    }

    @Override
    public String toString() {
        // Only assessPeriod is wrapped in quotes. The employee is printed through its own
        // toString, and flowDefId, rawTasks and rawRoles are left out.
        return "FlowRuProcBo{" +
                "flowId=" + flowId +
                ", employee=" + employee +
                ", perfOrgId=" + perfOrgId +
                ", adminOrgId=" + adminOrgId +
                ", assessYear=" + assessYear +
                ", assessPeriod='" + assessPeriod + '\'' +
                ", actEvalObjId=" + actEvalObjId +
                ", activityId=" + activityId +
                ", settingMode=" + settingMode +
                ", workflowType=" + workflowType +
                ", batchNo=" + batchNo +
                '}';
    }

    /**
     * batchNo is the only constructor-set field that can still be replaced after construction.
     */
    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Long getFlowDefId() {
        return flowDefId;
    }

    /**
     * Kept separate from flowId and set only through this setter, never by the constructor or
     * Builder.
     */
    public void setFlowDefId(Long flowDefId) {
        this.flowDefId = flowDefId;
    }
}
