/*
 * Declares activity name and scheme-creator lookups, which EPAAssessActivityServiceImpl forwards
 * by name through LocalServiceInvokeHelper.
 */
package kd.opmc.pbs.business.external.epa;

import java.util.List;
import java.util.Map;

/**
 * 绩效活动查询接口
 */
public interface IEPAAssessActivityService {

    Map<Long,String> queryActivityNameByIds(List<Long> idlist);

    Long queryActivitySchemeCreator(Long activityId);
}
