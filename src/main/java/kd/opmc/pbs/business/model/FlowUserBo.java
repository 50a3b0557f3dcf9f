/*
 * A user taking part in a flow node or role, as listed in FlowNodeItemBo and NodeRoleBo.
 */
package kd.opmc.pbs.business.model;

import java.io.Serializable;

/**
 * 流程用户
 */
public class FlowUserBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
