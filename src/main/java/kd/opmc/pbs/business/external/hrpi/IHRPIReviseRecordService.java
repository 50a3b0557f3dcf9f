/*
 * Declares a query that compares revise logs for an entity number and a list of ids, plus a static
 * accessor.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.ServiceFactory;

/**
 * 人员信息更正记录服务
 */
public interface IHRPIReviseRecordService {

    /**
     * Remote service name constant inherited by implementers.
     */
    String IREVISE_RECORD_SERVICE = "IReviseRecordService";

    /**
     * Looks up the implementation in ServiceFactory by this interface's class.
     */
    static IHRPIReviseRecordService getInstance() {
        return ServiceFactory.getService(IHRPIReviseRecordService.class);
    }
    Map<String, Object> queryAndCompareReviseLog(String entityNumber, List<Long> idList);

}
