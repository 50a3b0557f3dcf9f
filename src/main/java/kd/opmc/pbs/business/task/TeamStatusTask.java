/*
 * Scheduled task class whose execute override has an empty body, so each run ignores the context
 * and the parameter map and returns immediately.
 */
package kd.opmc.pbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class TeamStatusTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(TeamStatusTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    }
}
