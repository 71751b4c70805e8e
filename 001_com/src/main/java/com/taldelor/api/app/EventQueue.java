package com.taldelor.api.app;

/**
 * TaldelorSdk backs this with MainThreadExecutor instances.
 */
public interface EventQueue
{
    public void execute(Runnable command);
}
