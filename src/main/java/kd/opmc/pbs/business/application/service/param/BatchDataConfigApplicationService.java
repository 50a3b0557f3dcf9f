/*
 * Obtained through ServiceFactory, it reads one batch data processing configuration by key and
 * passes that key to a fresh BatchDataConfigDomainService each time.
 */
package kd.opmc.pbs.business.application.service.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.ServiceFactory;
import kd.opmc.pbs.business.domain.param.service.BatchDataConfigDomainService;

public class BatchDataConfigApplicationService {

    public static BatchDataConfigApplicationService getInstance(){
        return ServiceFactory.getService(BatchDataConfigApplicationService.class);
    }

    /**
     * 获取批量数据处理配置
     *
     * @return 批量数据处理配置
     */
    public DynamicObject getBatchDataConfigByKey(String key) {
        BatchDataConfigDomainService batchDataConfigDomainService = new BatchDataConfigDomainService();
        return batchDataConfigDomainService.getBatchDataConfigByKey(key);
    }
}
