package com.torbenix.ejoysdk.utils.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for network work; high-priority tasks get a thread at once.
 */
public class TaskPool {
    private static final ExecutorService NETWORK_HIGH = Executors.newCachedThreadPool();

    public static void postNetworkTaskHigh(Runnable task) {
        NETWORK_HIGH.execute(task);
    }
}
