package com.dortedex.acc.setup.installation;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.CancellationException;

/**
 * A Task continuation that rethrows exceptions of type T and runtime exceptions, and wraps all
 * others in the exception made by {@link #createException(Exception)}.
 * @param <T> the checked exception that can be thrown by callable being continued
 */
public abstract class TranslateErrorContinuation<T extends DeviceInstallationException> implements Continuation<Void, Void> {

    private Class<T> exceptionClass;

    public TranslateErrorContinuation(Class<T> exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    @Override
    public Void then(Task<Void> task) throws Exception {
        // Checked before the fault so that cancellation surfaces as CancellationException rather
        // than being translated.
        if (task.isCancelled()) {
            throw new CancellationException();
        }
        if (task.isFaulted()) {
            Exception exception = task.getError();
            // Exceptions already of type T, and unchecked ones, pass through unchanged. Only other
            // checked exceptions are wrapped, so a T is never nested inside another T.
            if (shouldRethrowException(exception)) {
                throw exception;
            }

            throw createException(exception);
        }

        return null;
    }

    private boolean shouldRethrowException(Exception ex) {
        return exceptionClass.isInstance(ex) || ex instanceof RuntimeException;
    }

    abstract protected T createException(Exception ex);
}
