package com.q1.sdk.internal.error;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

/**
 * A step of a request chain on a bolts Task: network work on the background executor, views on
 * the UI executor (main looper).
 */
public class Dispatcher<T> {
    public static final Executor backgroundExecutor = Task.BACKGROUND_EXECUTOR;
    public static final Executor uiExecutor = Task.UI_THREAD_EXECUTOR;

    private final Task<T> task;

    private Dispatcher(Task<T> task) {
        this.task = task;
    }

    public static <T> Dispatcher<T> callOn(Callable<T> callable, Executor executor) {
        // Task.call runs the callable on the executor and keeps any thrown exception in the task
        // instead of throwing here.
        return new Dispatcher<T>(Task.call(callable, executor));
    }

    public static <T> Dispatcher<T> callOnCancellable(Callable<T> callable, Executor executor,
                                                     CancellationToken token) {
        // If the token is already cancelled when the step would start, the callable never runs and
        // the task ends cancelled.
        return new Dispatcher<T>(Task.call(callable, executor, token));
    }

    /** Starts at once on the background executor: the callable may do network I/O. */
    public static <T> Dispatcher<T> runNow(Callable<T> callable) {
        return callOn(callable, backgroundExecutor);
    }

    public Dispatcher<Object> continueWith(TaskContinuation continuation, Executor executor) {
        // A null token means this step can never be cancelled.
        return continueWithCancellable(continuation, executor, null);
    }

    public Dispatcher<Object> continueWithCancellable(final TaskContinuation continuation,
                                                      Executor executor, CancellationToken token) {
        return new Dispatcher<Object>(task.continueWith(new Continuation<T, Object>() {
            @Override
            public Object then(Task<T> previous) throws Exception {
                // This runs whether the previous step succeeded, failed or was cancelled, so the
                // continuation must check the previous step itself.
                return continuation.then(new Dispatcher<T>(previous));
            }
        }, executor, token));
    }

    /** The continuation returns the next Dispatcher to wait for, or null to end the chain. */
    public Dispatcher<Object> continueWithTask(final TaskContinuation continuation) {
        return new Dispatcher<Object>(task.continueWithTask(new Continuation<T, Task<Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Task<Object> then(Task<T> previous) throws Exception {
                Dispatcher<Object> next = (Dispatcher<Object>) continuation.then(new Dispatcher<T>(previous));
                // A null next still ends in a finished task with a null result, so the steps after
                // it run.
                return next == null ? Task.<Object>forResult(null) : next.task;
            }
        }));
    }

    public T getResult() {
        // Read it only after the task has finished; before that it returns null.
        return task.getResult();
    }
}
