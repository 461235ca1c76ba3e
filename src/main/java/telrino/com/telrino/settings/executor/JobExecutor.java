/*
 * Runs submitted Runnables off the calling thread, on one shared thread pool that callers reach
 * through getInstance.
 */
package telrino.com.telrino.settings.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton service for running tasks off the main thread.
 */
public class JobExecutor implements telrino.com.telrino.threading.BackgroundExecutor {

    private static JobExecutor instance;

    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private final BlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor executor;
    private final ThreadFactory threadFactory;

    private JobExecutor() {
        this.workQueue = new LinkedBlockingQueue<Runnable>();
        this.threadFactory = new NamedThreadFactory();
        // Because the work queue is unbounded, the pool never grows past its 3 core threads; extra
        // threads are added only when the queue refuses a task. As a result, the maximum of 5 and
        // the 10-second keep-alive never come into play.
        this.executor = new ThreadPoolExecutor(3, 5, 10, keepAliveUnit, workQueue, threadFactory);
    }

    public static JobExecutor getInstance() {
        if (instance == null) {
            instance = new JobExecutor();
        }
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        // A null task is rejected up front with a descriptive message, instead of the
        // NullPointerException that ThreadPoolExecutor would throw.
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }
        executor.execute(runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private int threadCount = 0;

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named android_0, android_1 and so on, in the order they are created.
            return new Thread(r, "android_" + threadCount++);
        }
    }
}
