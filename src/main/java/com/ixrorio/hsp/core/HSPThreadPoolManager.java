/*
 * Runs tasks on one shared cached pool, which reuses idle threads and starts new ones as needed.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HSPThreadPoolManager {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable command) {
        sExecutor.execute(command);
    }
}
