/* Stand-in of the platform's thread pool, for building and running the module here. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

/** Runs tasks on a real executor; each task runs under a copy of the request context it was given. */
public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task, RequestContext context) {
        executor.execute(() -> {
            RequestContext.copyAndSet(context);
            task.run();
        });
    }
}
