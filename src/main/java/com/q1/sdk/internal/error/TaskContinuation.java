package com.q1.sdk.internal.error;

/**
 * One step of a request chain: it gets the previous step and returns this step's result.
 */
public interface TaskContinuation {
    /**
     * previous is a raw Dispatcher, so the step casts its result itself.
     */
    Object then(Dispatcher previous) throws Exception;
}
