/*
 * A monitor-guarded flag that holds threads back: signal raises it, await waits while it is
 * raised, and reset or finish lower it and wake every waiter. signal wakes no one itself, so the
 * expected order is signal, then await in other threads, then reset or finish. acquire and begin
 * map to signal, release and notifyWaiters map to reset, and done maps to finish.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class Waiter
{
  private boolean signaled = false;
  private boolean finished;

  public synchronized boolean isSignaled()
  {
    return this.signaled;
  }

  public synchronized void signal(){
    this.signaled = true;
  }

  public synchronized void reset() {
    this.signaled = false;
    notifyAll();
  }

  public synchronized void await() {
    while (this.signaled)
      try {
        // An interrupt is logged and the loop re-checks the flag, so the thread keeps waiting
        // until the flag is lowered.
        wait();
      }
      catch (InterruptedException localInterruptedException)
      {
        CommonLogger.error("ThreadSync", "", localInterruptedException);
      }
  }

  // Waits at most once for the given time; the flag is cleared afterwards either way.
  public synchronized void await(long paramLong)
  {
    while (this.signaled)
      try {
        // Object.wait(0) waits with no limit, so await(0) blocks until a notify.
        wait(paramLong);
      } catch (InterruptedException localInterruptedException) {
        CommonLogger.error("ThreadSync", "", localInterruptedException);
      } finally {
        this.signaled = false; } 
  }

  public synchronized void finish() {
    this.signaled = false;
    this.finished = true;
    notifyAll();
  }

  public void acquire() {
    signal();
  }

  public void begin() {
    signal();
  }

  public void release() {
    reset();
  }

  public void notifyWaiters() {
    reset();
  }

  public void done() {
    finish();
  }

  public boolean isWaiting() {
    return isSignaled();
  }

  public boolean isPending() {
    return isSignaled();
  }

  public void waitFor(long paramLong) {
    await(paramLong);
  }
}
