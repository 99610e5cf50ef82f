/*
 * Subclasses supply execute, and run is final, so every task goes through the same catch and one
 * handler instance shared by all tasks.
 */
package com.elvovia.ad;

/**
 * Work posted to the main thread: a failure goes to the error handler and stops nothing else.
 */
public abstract class SafeTask implements Runnable {
    private static final ErrorHandler ERROR_HANDLER = new ErrorHandler();

    public abstract void execute();

    @Override
    public final void run() {
        // Only Exception and its subclasses are caught; an Error thrown by execute still
        // propagates.
        try {
            execute();
        } catch (Exception e) {
            ERROR_HANDLER.handle(e);
        }
    }
}
