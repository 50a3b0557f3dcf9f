/*
 * Hands to-do data to the pss app's saveOrUpdateTodoMsg in the same process, through
 * LocalServiceInvokeHelper, and ignores any return value.
 */
package kd.opmc.pbs.business.external.pss.impl;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.external.pss.IPSSTodoMsgService;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;

public class PSSTodoMsgService implements IPSSTodoMsgService {

  @Override
  public void saveOrUpdateTodoMsg(List<Map<String, Object>> todoMsgMap) {
    // The list travels as the single vararg, so the helper looks for a one-parameter method.
    LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "pss",
            PSS_TODO_SERVICE,"saveOrUpdateTodoMsg", todoMsgMap);
  }
  
}
