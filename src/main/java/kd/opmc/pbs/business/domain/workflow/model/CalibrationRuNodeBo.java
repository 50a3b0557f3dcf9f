/*
 * A run node of a calibration flow, as listed in CalibrationWFRunBo.
 */
package kd.opmc.pbs.business.domain.workflow.model;

import java.io.Serializable;

/**
 * 校准流程运行节点
 */
public class CalibrationRuNodeBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
