/*
 * Parameter of the epa role-type queries: the evaluation objects whose creators or responsible
 * persons are asked for.
 */
package kd.opmc.pbs.business.external.epa.po;

import java.io.Serializable;
import java.util.List;

/**
 * 角色类型查询参数
 */
public class RoleTypeCustomPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> actevalobjIdList;

    public List<Long> getActevalobjIdList() {
        return actevalobjIdList;
    }

    public void setActevalobjIdList(List<Long> actevalobjIdList) {
        this.actevalobjIdList = actevalobjIdList;
    }

    @Override
    public String toString() {
        return "RoleTypeCustomPo{actevalobjIdList=" + actevalobjIdList + "}";
    }
}
