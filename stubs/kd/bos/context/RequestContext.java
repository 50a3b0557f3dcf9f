/* Stand-in of the platform's request context, for building and running the module here. */
package kd.bos.context;

import java.util.UUID;

/**
 * The context of the current thread. A thread that never set one gets a fresh default context:
 * user 1L, org 100000L (the HR root org), account "0", a new trace id.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 1L;
    private long orgId = 100000L;
    private String accountId = "0";
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Makes the given context the current thread's context. */
    public static void set(RequestContext context) {
        CURRENT.set(context == null ? new RequestContext() : context);
    }

    /** Puts a copy of the given context on the current thread and returns it. */
    public static RequestContext copyAndSet(RequestContext source) {
        RequestContext copy = new RequestContext();
        if (source != null) {
            copy.currUserId = source.currUserId;
            copy.orgId = source.orgId;
            copy.accountId = source.accountId;
            copy.traceId = source.traceId;
        }
        CURRENT.set(copy);
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTraceId() {
        return traceId;
    }
}
