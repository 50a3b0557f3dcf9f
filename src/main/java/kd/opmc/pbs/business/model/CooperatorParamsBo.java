/*
 * Request to change the cooperators of tasks: main task id to cooperator user ids, and the
 * operation (add, adjust, delete).
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.domain.workflow.enums.FlowCooperatorEnum;

/**
 * 协办人参数
 */
public class CooperatorParamsBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<Long>> cooperatorMap;

    private FlowCooperatorEnum cooperatorEnum;

    public Map<Long, List<Long>> getCooperatorMap() {
        return cooperatorMap;
    }

    public void setCooperatorMap(Map<Long, List<Long>> cooperatorMap) {
        this.cooperatorMap = cooperatorMap;
    }

    public FlowCooperatorEnum getCooperatorEnum() {
        return cooperatorEnum;
    }

    public void setCooperatorEnum(FlowCooperatorEnum cooperatorEnum) {
        this.cooperatorEnum = cooperatorEnum;
    }
}
