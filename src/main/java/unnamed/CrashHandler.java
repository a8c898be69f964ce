/*
 * Wraps the default uncaught-exception handler. It first runs the callback and logs any Exception
 * the callback throws, then always hands the crash to the default handler. The handling flag stays
 * true for that whole span, so isHandling tells other code that a crash is being processed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    interface CrashCallback {

        void onCrash(Thread thread, Throwable ex);
    }

    private final CrashCallback callback;
    private final AtomicBoolean handling;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(CrashCallback callback, Thread.UncaughtExceptionHandler defaultHandler) {
        this.callback = callback;
        this.defaultHandler = defaultHandler;
        handling = new AtomicBoolean(false);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        handling.set(true);
        try {
            callback.onCrash(thread, e);
        } catch (Exception ex) {
            LogProvider.getLogger().error("CrashlyticsCore", "An error occurred in the uncaught exception handler", ex);
        } finally {
            LogProvider.getLogger().debug("CrashlyticsCore", "Crashlytics completed exception processing. Invoking default exception handler.");
            // This runs in finally, so the default handler is reached even if the callback throws
            // an Error.
            defaultHandler.uncaughtException(thread, e);
            handling.set(false);
        }
    }

    boolean isHandling() {
        return handling.get();
    }
}
