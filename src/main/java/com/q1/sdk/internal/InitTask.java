package com.q1.sdk.internal;

import java.util.concurrent.Callable;

/**
 * Start-up work kept off the UI thread: the device id is made (and stored) once.
 */
class InitTask implements Callable<Void> {
    @Override
    public Void call() throws Exception {
        // The id is not returned; the call is made only so the id gets created.
        SdkUtils.getUuid();
        return null;
    }
}
