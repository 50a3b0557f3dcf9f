/*
 * Writes one consumption log row in pbs_flowrutaskproclog for each running task, then later marks
 * each row as succeeded or failed. generateRuTaskLog copies period, activity, process, node, role,
 * task and organisation ids from each task and saves all rows in one call. updateRuTaskProcLog
 * reads those rows back by task id and writes the outcome and a finish time. The task objects
 * passed in must carry the flowruproc, flowrunode and flowrurole references.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 在途任务日志记录实体服务
 */
public class FlowRuTaskProcLogEntityService extends BaseOpmcEntityService {
    /**
     * 帮助类实例
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_flowrutaskproclog");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 生成在途任务日志记录
     * @param flowRuTaskList 自动化任务列表
     */
    public void generateRuTaskLog(List<DynamicObject> flowRuTaskList) {
        List<DynamicObject> rutaskLogList = new ArrayList<>(flowRuTaskList.size());
        for (DynamicObject rutask : flowRuTaskList) {
            DynamicObject rutaskLog = generateEmptyDynamicObject();
            Date date =new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            rutaskLog.set("creator", userId);
            rutaskLog.set("createtime", date);
            rutaskLog.set("modifier", userId);
            rutaskLog.set("modifytime", date);
            rutaskLog.set("description", null);
            //生产自动化任务后接收状态默认为未处理
            rutaskLog.set("consumestatus", "10");
            // receivems holds epoch milliseconds, while consumems stays null and retrycount zero
            // until updateRuTaskProcLog runs.
            rutaskLog.set("receivems", System.currentTimeMillis());
            rutaskLog.set("consumems", null);
            rutaskLog.set("retrycount", 0);
            rutaskLog.set("assessyear", rutask.get("assessyear"));
            rutaskLog.set("assessperiod", rutask.get("assessperiod"));
            rutaskLog.set("activity", rutask.get("activity"));
            rutaskLog.set("flowruproc", rutask.getLong("flowruproc.id"));
            rutaskLog.set("flowrunode", rutask.getLong("flowrunode.id"));
            rutaskLog.set("flowrurole", rutask.getLong("flowrurole.id"));
            rutaskLog.set("flowrutask", rutask.getLong("id"));
            rutaskLog.set("perforg", rutask.getLong("perforg"));
            rutaskLogList.add(rutaskLog);
        }
        // All log rows are saved together after the loop; an empty task list saves an empty array.
        save(rutaskLogList.toArray(new DynamicObject[0]));
    }

    /**
     * 根据任务列表查询任务消费日志记录
     * @param taskIds 任务列表
     * @return 任务消费日志
     */
    public DynamicObject[] queryRuTaskProcLogByTaskIds(List<Long> taskIds) {
        QFilter qFilter = new QFilter("flowrutask", QCP.in, taskIds);
        return query("flowrutask,consumestatus,consumems,", new QFilter[] {qFilter});
    }

    /**
     * 根据在途任务的处理结果更新任务消费日志
     * @param taskIds 任务列表
     * @param resultMap 任务处理结果
     */
    public void updateRuTaskProcLog(List<Long> taskIds, Map<Long, Boolean> resultMap) {
        DynamicObject[] ruTaskProcLogDyns = queryRuTaskProcLogByTaskIds(taskIds);
        long now = System.currentTimeMillis();
        for (DynamicObject ruTaskProcLog : ruTaskProcLogDyns) {
            // A task missing from resultMap, or mapped to null, counts as failed. For example,
            // resultMap {5=true} marks the log of task 5 as success and the log of task 7 as
            // failure.
            boolean dealStatus = null != resultMap.get(ruTaskProcLog.getLong("flowrutask")) ? resultMap.get(ruTaskProcLog.getLong("flowrutask")) : Boolean.FALSE;
            // 20：处理成功，30：处理失败
            ruTaskProcLog.set("consumestatus", dealStatus ? "20" : "30");
            // One timestamp, taken before the loop, goes into every updated row, so the whole
            // batch shares one consumems.
            ruTaskProcLog.set("consumems", now);
        }
        save(ruTaskProcLogDyns);
    }

}
