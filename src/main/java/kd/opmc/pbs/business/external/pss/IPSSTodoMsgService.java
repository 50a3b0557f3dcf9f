/*
 * Declares the save-or-update contract for to-do messages. getInstance resolves the registered
 * implementation through ServiceFactory, and PSS_TODO_SERVICE names the target service.
 */
package kd.opmc.pbs.business.external.pss;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.ServiceFactory;

/**
 * @Description 待办服务
 */
public interface IPSSTodoMsgService {

  String PSS_TODO_SERVICE = "IPSSTodoMsgService";

  static IPSSTodoMsgService getInstance() {
    return ServiceFactory.getService(IPSSTodoMsgService.class);
  }

  /**
  * @Description 新增\更新待办数据
  * @param todoMsgMap 待办数据
  */
  void saveOrUpdateTodoMsg(List<Map<String, Object>> todoMsgMap);

}
