/*
 * Scheduled job that runs the PBS base data upgrade inside a required transaction and then
 * disables a fixed job and schedule by id. If the upgrade throws, the exception leaves execute
 * before disableTask runs, so nothing is disabled on a failed run.
 */
package kd.opmc.pbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;

public class DataUpgradeTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(DataUpgradeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long startTime = System.currentTimeMillis();
        LOG.info("数据升级任务 开始执行:");
        executeUpgrade();
        disableTask();
        LOG.info("数据升级任务: 执行完，共耗时 {} 毫秒", (System.currentTimeMillis() - startTime));
    }


    private void executeUpgrade() {
        // Any exception marks the transaction for rollback and is rethrown as a KDException
        // carrying this class name and the original message.
        try (TXHandle required = TX.required()) {
            try {
                PBSBaseDataUpgradeTask pbsBaseDataUpgradeTask = new PBSBaseDataUpgradeTask();
                // Only the dbKey "hr" is read by the called method, and the UpgradeResult it
                // returns is not checked here.
                pbsBaseDataUpgradeTask.afterExecuteSqlWithResult("", "", "hr", "");
            } catch (Exception e) {
                required.markRollback();
                LOG.error("pbs upgrade error", e);
                throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
            }
        }
    }

    private void disableTask() {
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("3T1PCEFJD/DQ");
        scheduleManager.disableSchedule("3T1PRTPK=A20");
    }
}
