/*
 * Keeps one single-thread scheduler per name in a static map. getInstance is synchronized, so
 * concurrent callers share one instance, and after shutdownNow the next getInstance replaces it.
 */
package cn.cydavex.blackbirdinternational.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 按名字共享的单线程延时任务执行器。同名的 getInstance 返回同一个执行器，已关闭的会换成新的。
 */
public class ScheduledTaskExecutor {

    private static final Map<String, ScheduledTaskExecutor> INSTANCES = new HashMap<>();

    private final ScheduledExecutorService service;

    private ScheduledTaskExecutor(String name) {
        // The name is placed in the thread name, so it shows up in thread dumps.
        service = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "ScheduledTask # " + name));
    }

    public static synchronized ScheduledTaskExecutor getInstance(String name) {
        ScheduledTaskExecutor executor = INSTANCES.get(name);
        if (executor == null || executor.isShutdown()) {
            executor = new ScheduledTaskExecutor(name);
            INSTANCES.put(name, executor);
        }
        return executor;
    }

    /**
     * delay 之后在执行器线程上运行一次 task。
     */
    public void scheduleTask(Runnable task, long delay, TimeUnit unit) {
        // One thread runs tasks one at a time. After shutdownNow this throws
        // RejectedExecutionException, so a fresh instance has to be taken from getInstance.
        service.schedule(task, delay, unit);
    }

    public boolean isShutdown() {
        return service.isShutdown();
    }

    /**
     * 取消未执行的任务并关闭执行器。
     */
    public void shutdownNow() {
        // This also interrupts a task that is currently running.
        service.shutdownNow();
    }
}
