/*
 * Scheduled task shell whose execute body is empty, so a run returns at once; feedbackProgress
 * only forwards to AbstractTask's implementation.
 */
package kd.opmc.pbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 后台定时任务
 */
public class PotMemberInsTask extends AbstractTask {

	private static final Log log = LogFactory.getLog(PotMemberInsTask.class);

	@Override
	public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
		super.feedbackProgress(progress, desc, customData);
	}
	
	/**
	 * The context and params are accepted but not read.
	 */
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
	}
	
}
