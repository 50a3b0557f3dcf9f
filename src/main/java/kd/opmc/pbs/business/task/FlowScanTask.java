/*
 * Scheduled entry point for batch flow scanning: it logs start and end and hands the request
 * context and parameters unchanged to BatchFlowTaskService.
 */
package kd.opmc.pbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;

/**
 * <p>
 * 批量流程类的后台定时任务
 * </p>
 */
public class FlowScanTask extends AbstractTask {
	
	private static final Log LOG = LogFactory.getLog(FlowScanTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		// The trace id is read from the thread's current RequestContext, not from the
		// requestContext argument.
		LOG.info("Start FlowScanTask,traceId is {}.", RequestContext.get().getTraceId());
		BatchFlowTaskService batchFlowTaskService = new BatchFlowTaskService();
		batchFlowTaskService.batchFlowTaskScanExe(requestContext, params);
		LOG.info("End FlowScanTask");
	}
}
