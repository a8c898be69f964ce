package unnamed;

import android.content.Context;

/**
 * Set up once from the Application: init() puts a CrashHandler in front of the current default
 * uncaught-exception handler, so that every crash is logged before that handler runs.
 */
public class AppInitializer {

    private final Context context;

    private AppInitializer(Context context) {
        this.context = context;
    }

    public static AppInitializer with(Context context) {
        return new AppInitializer(context.getApplicationContext());
    }

    public void init() {
        final String packageName = context.getPackageName();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.CrashCallback callback = new CrashHandler.CrashCallback() {
            @Override
            public void onCrash(Thread thread, Throwable ex) {
                LogProvider.getLogger().error("CrashlyticsCore", "Uncaught exception in thread \"" + thread.getName() + "\" of " + packageName, ex);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(callback, previous));
    }
}
