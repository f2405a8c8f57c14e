// Stand-in for Google Play services' Task: an already finished result or failure.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception failure;

    public Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (failure == null) {
            return result;
        }
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        throw new IllegalStateException(failure);
    }
}
