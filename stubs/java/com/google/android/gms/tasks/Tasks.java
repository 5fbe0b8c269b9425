// Stand-in for Play services' Tasks: makes finished tasks, and await returns a task's outcome.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, e);
    }

    /** Tasks here are always finished, so this never waits. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (!task.isSuccessful())
            throw new ExecutionException(task.getException());
        return task.getResult();
    }
}
