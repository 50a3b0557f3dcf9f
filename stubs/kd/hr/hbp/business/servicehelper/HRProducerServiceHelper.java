/* Stand-in of the HR platform's queue producer, for building and running the module here. */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;

/**
 * Delivers each message at once, on the publishing thread, to the consumer bound to its queue in
 * mq/queues.properties on the classpath (queue=consumer class). The consumer gets a map with the
 * message under "body" and the sender's trace id under "traceId", and an acker that records its
 * answer. Every delivery is kept (see getDeliveries); a consumer's exception is logged, as a queue
 * would, and does not reach the publisher.
 */
public class HRProducerServiceHelper {

    private static final Log LOG = LogFactory.getLog(HRProducerServiceHelper.class);

    private static final String BINDING = "mq/queues.properties";

    private static final List<Delivery> DELIVERIES = Collections.synchronizedList(new ArrayList<>());

    public static void publish(String appId, String queue, String message) {
        String consumerClass = loadBinding().getProperty(queue);
        if (consumerClass == null) {
            throw new IllegalStateException("no consumer bound to queue " + queue + " in " + BINDING);
        }
        HRMessageConsumer consumer;
        try {
            consumer = (HRMessageConsumer) Class.forName(consumerClass.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create consumer " + consumerClass + " of queue " + queue, e);
        }
        String messageId = UUID.randomUUID().toString();
        Delivery delivery = new Delivery();
        DELIVERIES.add(delivery);
        Map<String, Object> body = new HashMap<>(4);
        body.put("body", message);
        body.put("traceId", RequestContext.get().getTraceId());
        try {
            consumer.onMessage(body, messageId, false, delivery);
        } catch (RuntimeException e) {
            LOG.error("consumer of queue " + queue + " failed on message " + messageId, e);
        }
    }

    /** Every message published so far, oldest first; the list may be cleared. */
    public static List<Delivery> getDeliveries() {
        return DELIVERIES;
    }

    private static Properties loadBinding() {
        Properties properties = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(BINDING)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + BINDING, e);
        }
        return properties;
    }

    /** One delivered message and what its consumer answered. */
    public static final class Delivery implements MessageAcker {

        private volatile String answer;

        Delivery() {
        }

        @Override
        public void ack(String messageId) {
            answer = "ack";
        }

        @Override
        public void deny(String messageId) {
            answer = "deny";
        }

        /** "ack", "deny", or null when the consumer gave no answer. */
        public String getAnswer() {
            return answer;
        }
    }
}
