/*
 * Declares a single write-back call driven by a query parameter map.
 */
package kd.opmc.pbs.business.external.hrcs;

import java.util.Map;

public interface IHRCSMsgService {

    /**
     * 消费消息队列消息，回写扩展表
     */
    void updateConsumeMsgInfo(Map<String, Object> queryParam);
}
