/*
 * Checks AppSectionAdapter, which turns section titles plus a map of JSON app arrays into grid and
 * list sections in a RecyclerView, and the crash handler AppInitializer installs. The first test
 * lays the list out by hand, reads each section's app names back, taps a section header and
 * follows the started intent into MoreAppActivity. The second installs a recording handler before
 * init, so it sees whether AppInitializer logs the crash and then passes it on to the handler that
 * was already there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.support.exitpage.MoreAppActivity;
import com.fenvetix.pipvideomaker.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The exit-page sections adapter and the crash handler AppInitializer installs. */
@RunWith(RobolectricTestRunner.class)
public class AppSectionsTest {

    @Test
    public void sectionsShowTheirAppsAndHeaderTapOpensMoreApps() throws Exception {
        // A plain activity is enough to host the RecyclerView and to record the intents it starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> apps = new HashMap<>();
        apps.put("key1", section("Grid A", "Grid B", "Grid C"));
        apps.put("key2", section("List A", "List B"));
        apps.put("key3", section("Game A"));
        apps.put("key4", "[{\"app_name\":"); // malformed: the section shows empty
        RecyclerView sections = new RecyclerView(activity);
        sections.setLayoutManager(new LinearLayoutManager(activity));
        // Positions 0 and 5 have empty titles; positions 1 to 4 are read against key1 to key4
        // below.
        sections.setAdapter(new AppSectionAdapter(activity,
                new ArrayList<>(Arrays.asList("", "Top apps", "Editors", "Games", "Tools", "")), apps));
        activity.setContentView(sections);
        // Tall enough that every section is bound and has a view holder.
        layout(sections, 4000);

        // Position 1 (key1) shows its apps in the grid, gv.
        View grid = sections.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Top apps", ((TextView) grid.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Grid A", "Grid B", "Grid C"), shownNames((ViewGroup) grid.findViewById(R.id.gv)));
        // Position 2 (key2) shows its apps in the list, lv.
        View list = sections.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Editors", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("List A", "List B"), shownNames((ViewGroup) list.findViewById(R.id.lv)));
        View tools = sections.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Tools", ((TextView) tools.findViewById(R.id.title)).getText().toString());
        // Position 4 has key4's unparsable JSON, so its list shows no rows.
        assertEquals(Arrays.asList(), shownNames((ViewGroup) tools.findViewById(R.id.lv)));

        // Tapping position 3's header (key3) opens its section in MoreAppActivity.
        tap(sections.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.header_view));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the section's title and apps come through its extras.
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, started).setup().get();
        assertEquals("Games", more.getTitle().toString());
        ViewGroup shown = (ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        layout(shown, 800);
        assertEquals(Arrays.asList("Game A"), shownNames(shown));
    }

    @Test
    public void uncaughtExceptionIsLoggedThenPassedToPreviousHandler() throws Exception {
        // Restored in finally so later tests keep the JVM's own handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<String> previous = new CopyOnWriteArrayList<>();
        try {
            // The handler in place when the app initialises (on a phone, the one that ends the app).
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(t.getName() + ": " + e.getMessage()
                    + ", logged before: " + !ShadowLog.getLogsForTag("CrashlyticsCore").isEmpty()));
            // init installs a handler that wraps the one set just above.
            AppInitializer.with(RuntimeEnvironment.getApplication()).init();
            RuntimeException boom = new IllegalStateException("boom");
            // Throwing on a separate thread makes the default handler run there.
            Thread worker = new Thread(() -> { throw boom; }, "worker");
            worker.start();
            // The handler runs before the thread terminates, so once join returns its log and its
            // call are recorded; the CopyOnWriteArrayList makes the worker's write visible here.
            worker.join();

            ShadowLog.LogItem crash = ShadowLog.getLogsForTag("CrashlyticsCore").get(0);
            assertEquals(Log.ERROR, crash.type);
            assertSame(boom, crash.throwable);
            // The logged message names the crashed thread in quotes.
            assertTrue(crash.msg, crash.msg.contains("\"worker\""));
            // Exactly one call reached the earlier handler, and the crash had already been logged
            // by then.
            assertEquals(Arrays.asList("worker: boom, logged before: true"), previous);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    private static String section(String... names) throws JSONException {
        JSONArray apps = new JSONArray();
        for (String name : names) {
            // The package name is the app name without spaces, e.g. "Grid A" becomes
            // "com.example.GridA".
            apps.put(new JSONObject().put("app_name", name).put("icon_url", "").put("banner_url", "")
                    .put("pkg_name", "com.example." + name.replace(" ", "")).put("app_desc", ""));
        }
        return apps.toString();
    }

    // Robolectric lays out nothing by itself: measure and lay out as a 480-px-wide screen would.
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Laid out from the top-left corner at the measured size.
        view.layout(0, 0, 480, height);
    }

    // A finger down and up on the view's middle; the ripple layout clicks once its ripple has run.
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, as a short finger press would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets the ripple finish and its delayed click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> shownNames(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's name comes from its app_name view, in row order.
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }
}
