/*
 * Message templates of the workflow run. SIN is the template for one evaluation object, MUL the
 * one merged over several; calibration has a single template only. Each constant holds the id of
 * its message template and the tag its messages carry.
 */
package kd.sdk.opmc.pbs.business.workflow.enums;

public enum FlowRuMsgMergeEnum {
    START_FORMULATE_SIN(1733610000000000001L, "pbs_start_formulate"),
    START_FORMULATE_MUL(1733610000000000002L, "pbs_start_formulate"),
    START_EVALUATE_SIN(1733610000000000003L, "pbs_start_evaluate"),
    START_EVALUATE_MUL(1733610000000000004L, "pbs_start_evaluate"),
    START_INTERVIEW_SIN(1733610000000000005L, "pbs_start_interview"),
    START_INTERVIEW_MUL(1733610000000000006L, "pbs_start_interview"),
    START_CALIBRATION_SIN(1733610000000000007L, "pbs_start_calibration"),
    URG_FORMULATE_SIN(1733610000000000011L, "pbs_urg_formulate"),
    URG_FORMULATE_MUL(1733610000000000012L, "pbs_urg_formulate"),
    URG_EVALUATE_SIN(1733610000000000013L, "pbs_urg_evaluate"),
    URG_EVALUATE_MUL(1733610000000000014L, "pbs_urg_evaluate"),
    URG_INTERVIEW_SIN(1733610000000000015L, "pbs_urg_interview"),
    URG_INTERVIEW_MUL(1733610000000000016L, "pbs_urg_interview"),
    URG_CALIBRATION_SIN(1733610000000000017L, "pbs_urg_calibration"),
    EPA_INDICATORFORMULATE_COOP(1733610000000000021L, "pbs_coop_formulate"),
    EPA_INDICATORFORMULATE_COOP_MUL(1733610000000000022L, "pbs_coop_formulate"),
    PBS_EVALUATION_COOP(1733610000000000023L, "pbs_coop_evaluate"),
    PBS_EVALUATION_COOP_MUL(1733610000000000024L, "pbs_coop_evaluate");

    private final Long templateId;

    private final String tag;

    FlowRuMsgMergeEnum(Long templateId, String tag) {
        this.templateId = templateId;
        this.tag = tag;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getTag() {
        return tag;
    }
}
