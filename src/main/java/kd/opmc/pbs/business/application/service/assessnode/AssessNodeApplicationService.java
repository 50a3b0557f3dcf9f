/*
 * Passes the query for enabled assessment node definitions straight to a new
 * AssessNodeDomainService; no state is kept between calls.
 */
package kd.opmc.pbs.business.application.service.assessnode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.domain.assessnode.service.AssessNodeDomainService;

/**
 * <p>绩效考核节点的applicationService</p>
 *
 */
public class AssessNodeApplicationService {


    /**
     * 查询所有状态为启用状态的绩效节点定义
     *
     * @return 启用的绩效节点
     */
    public DynamicObject[] queryActivityNode() {
        AssessNodeDomainService assessNodeDomainService = new AssessNodeDomainService();
        return assessNodeDomainService.queryActivityNode();
    }
}
