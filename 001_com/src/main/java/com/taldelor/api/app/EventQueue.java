package com.taldelor.api.app;

/**
 * TaldelorSdk backs this with MainThreadExecutor instances.
 */
public interface EventQueue
{
    public void execute(Runnable command);

    /**
     * Queues the command as execute does; a Handler-backed queue answers with Handler.post's
     * result, true when the command was queued.
     */
    public boolean post(Runnable command);
}
