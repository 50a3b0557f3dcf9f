/* Stand-in of the platform's message acknowledger, for building and running the module here. */
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}
