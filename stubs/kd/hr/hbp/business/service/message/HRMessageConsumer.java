/* Stand-in of the HR platform's queue consumer base, for building and running the module here. */
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {

    /** body is a map: "body" the message text, "traceId" the sender's trace id. */
    public abstract void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
}
