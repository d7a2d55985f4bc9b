package boost.phone.clean.com.purecleaner.system;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide thread pool, reached through getInstance and used as MemoryScanner's Rx scheduler.
 * Its SynchronousQueue holds no backlog, so each task is handed straight to a thread. When all
 * MAX_POOL_SIZE threads are busy, DiscardPolicy drops the new task silently.
 */
public class TaskExecutor implements Executor {
    /**
     * Three threads per processor plus two; with 4 processors the core size is 14 and the maximum
     * is 16. Threads above the core size exit after 5 idle seconds.
     */
    private static final int CPU_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 3 + 2;
    private static final int CORE_POOL_SIZE = CPU_POOL_SIZE;
    private static final int MAX_POOL_SIZE = CPU_POOL_SIZE + 2;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private boolean closed = false;
    private static TaskExecutor instance;

    private final SynchronousQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();
    private final NamedThreadFactory threadFactory = new NamedThreadFactory();
    private final ExecutorService executor;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }

        return instance;
    }

    private TaskExecutor() {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5L, KEEP_ALIVE_UNIT, workQueue,
                threadFactory, new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    public synchronized void execute(Runnable task) {
        if (task == null) {
            throw new IllegalArgumentException("task must be can't be null");
        }

        // After shutdown, tasks are ignored instead of rejected with an exception.
        if (executor.isShutdown()) {
            return;
        }

        executor.execute(task);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private int threadNumber = 0;
        private static String namePrefix = "iapp_";

        @Override
        public Thread newThread(Runnable r) {
            // Names threads "iapp_0", "iapp_1" and so on, in creation order.
            return new Thread(r, namePrefix + threadNumber++);
        }
    }
}
