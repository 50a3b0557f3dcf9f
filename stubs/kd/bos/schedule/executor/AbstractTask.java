/* Stand-in of the platform's scheduled task base, for building and running the module here. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbstractTask.class);

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    /** Reports the progress of a running task (to the log here). */
    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        LOG.info("{} progress {}%: {}", getClass().getName(), progress, desc);
    }
}
