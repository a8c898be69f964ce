package unnamed;

import android.util.Log;

/**
 * The logger the crash-handling classes write through; it passes each message to android.util.Log.
 */
class LogProvider {

    private static final LogProvider logger = new LogProvider();

    static LogProvider getLogger() {
        return logger;
    }

    void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
