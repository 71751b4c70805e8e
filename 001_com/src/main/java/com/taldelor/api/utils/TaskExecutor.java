/*
 * Runs callables on one shared pool of ten threads; extra submissions wait in the pool's queue,
 * and the returned Future gives each result.
 */
package com.taldelor.api.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor {
   private static ExecutorService threadPool = Executors.newFixedThreadPool(10);

   public static Future submitTask(Callable callable) {
      return threadPool.submit(callable);
   }
}
