/*
 * Declares the person profile lookups and the service name used to find their implementation.
 */
package kd.opmc.pbs.business.external.hspm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>根据人员ID查询档案基本信息     </p>
 *
 */
public interface IHSPMService {

  /**
   * 服务名称
   */
  String HSPMS_SERVICE="IHSPMService";

  List<Map<String,Object> > getCardFields(List<Long> pids);

  DynamicObject[] getErmanFileByDepempId(List<Long> depempIds);
}
