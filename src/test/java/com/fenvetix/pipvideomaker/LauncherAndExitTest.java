/*
 * Covers the launcher Launch_main, its exit screen ExitActivity1 and the ad cache sync
 * (AdCacheManager), which writes JSON lists and icons under .AdCache on external storage. Each
 * test points Launch_main.adServerBase at a loopback port. By default nothing listens there; the
 * sync tests instead start a local HTTP server over a copy of the stubs/adserver folder. Sync
 * threads run in the background, so tests wait for every new non-daemon thread to end before
 * reading the cache. The exit screen is opened through the launcher's back key, and its result is
 * fed back with receiveResult to check whether the launcher finishes.
 */
package com.fenvetix.pipvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenvetix.pipvideomaker.Creations.New_Gallery;
import com.fenvetix.pipvideomaker.exit.ExitActivity1;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import unnamed.AdCacheListener;
import unnamed.AdCacheManager;

/** The launcher's buttons and back key, the exit screen, and the ad cache sync. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAndExitTest {

    /**
     * The six app names the stubs/adserver catalogue lists, in slot order. NAME_IDS holds the
     * matching exit-screen text views for tiles 0 to 5.
     */
    private static final String[] NAMES = {"Photo Frames", "Text Art", "Collage Maker",
            "Sticker Camera", "Slideshow Maker", "Wallpapers"};
    private static final int[] NAME_IDS = {R.id.name1o, R.id.name2o, R.id.name3o, R.id.name4o,
            R.id.name5o, R.id.name6o};
    /**
     * The folder startServer serves and copyOfStandIn copies.
     */
    private static final File STAND_IN = new File("stubs/adserver");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by startServer and stopped in tearDown. savedBase holds the adServerBase value to
     * restore.
     */
    private Process server;
    private String savedBase;
    private File cache;
    /**
     * Set by openExit and read by returnResult, so returnResult must follow an openExit.
     */
    private IntentForResult exitRequest;

    @Before
    public void setUp() throws IOException {
        // The flag is static and outlives a test. Resetting it keeps one test's finished sync from
        // counting as ready in the next.
        ReflectionHelpers.setStaticField(Launch_main.class, "exitAdsReady", false);
        savedBase = Launch_main.adServerBase;
        // A port that was just free on loopback, so a sync's connection is refused at once and the
        // test runs as if offline.
        Launch_main.adServerBase = "http://127.0.0.1:" + freePort() + "/"; // nothing listens
        cache = new File(Environment.getExternalStorageDirectory(), ".AdCache");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Restores the shared static and stops any server, waiting for its process to end so the
        // port is released before the next test.
        Launch_main.adServerBase = savedBase;
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void launcherOpensPreviewAndGalleryAndExitOkFinishesApp() {
        Launch_main launcher = Robolectric.buildActivity(Launch_main.class).setup().get();
        // create_video starts Videos_preview and my_videos starts New_Gallery.
        launcher.findViewById(R.id.create_video).performClick();
        assertEquals(Videos_preview.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.my_videos).performClick();
        assertEquals(New_Gallery.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        ExitActivity1 exit = openExit(launcher);
        assertEquals(ExitActivity1.class.getName(), exitRequest.intent.getComponent().getClassName());
        // close_exit finishes the exit screen. Once its result reaches the launcher, the launcher
        // finishes too.
        exit.findViewById(R.id.close_exit).performClick();
        assertTrue(exit.isFinishing());
        returnResult(launcher, exit);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void exitScreenShowsBuiltInAppsUntilCachedAdsAreReady() throws Exception {
        Launch_main launcher = Robolectric.buildActivity(Launch_main.class).setup().get();
        ExitActivity1 exit = openExit(launcher);
        // With no cached ads the tiles show the built-in app names, from tile 0 through tile 5.
        assertEquals("Text Mirror Pip - Text Art, pictures editer", shownName(exit, 0));
        assertEquals("4D Ripple Live Wallpaper", shownName(exit, 5));
        // A tile tap opens a store page with ACTION_VIEW. more_exit opens the developer listing.
        exit.findViewById(R.id.img2o).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=best.birthdayphotoframe.Greetings", store.getDataString());
        exit.findViewById(R.id.more_exit).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en",
                shadowOf(exit).getNextStartedActivity().getDataString());

        // The sync saves the exit ads and tells the launcher while the screen is open: its poller
        // rebinds the tiles from the file.
        write(new File(cache, "exitAds.txt"), adList("exit_ads", "Cached App", 1));
        // A one-entry list named "Cached App" is written first. 2600 ms of looper time then lets
        // the screen's poller rebind tile 0 from that file.
        launcher.onExitAdsUpdated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("Cached App", shownName(exit, 0));
        exit.findViewById(R.id.img1o).performClick();
        assertEquals("market://details?id=app1", shadowOf(exit).getNextStartedActivity().getDataString());

        // The back button only finishes (RESULT_CANCELED): the app stays. A second exit screen
        // reads the cached file at once, and its back key returns RESULT_OK.
        exit.findViewById(R.id.back_exit).performClick();
        assertTrue(exit.isFinishing());
        returnResult(launcher, exit);
        assertFalse(launcher.isFinishing());
        // A new exit screen reads the cache at creation. Its back key returns RESULT_OK, which
        // finishes the launcher.
        ExitActivity1 again = openExit(launcher);
        assertEquals("Cached App", shownName(again, 0));
        again.onBackPressed();
        returnResult(launcher, again);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void adCacheSyncsWithStandInServerAndExitScreenShowsCachedAds() throws Exception {
        // The thread snapshot is taken before the launcher starts the sync, so awaitNewThreads
        // waits only for the sync and its writers.
        Launch_main.adServerBase = startServer(STAND_IN);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Launch_main launcher = Robolectric.buildActivity(Launch_main.class).setup().get();
        awaitNewThreads(before);

        assertTrue(Launch_main.isExitAdsReady());
        JSONArray exitAds = new JSONObject(read(new File(cache, "exitAds.txt"))).getJSONArray("exit_ads");
        assertEquals(Arrays.asList(NAMES), names(exitAds));
        for (int i = 0; i < exitAds.length(); i++) {
            // Each cached icon must match the served webp/N.webp byte for byte, with N being the
            // list position plus one.
            assertArrayEquals(Files.readAllBytes(new File(STAND_IN, "webp/" + (i + 1) + ".webp").toPath()),
                    Files.readAllBytes(new File(exitAds.getJSONObject(i).getString("local_icon_path")).toPath()));
        }
        // The main list takes the first two apps and the saved catalogue is version 1. The exit
        // slots saved are all six, "1,2,3,4,5,6".
        assertEquals(Arrays.asList("Photo Frames", "Text Art"), names(cached("mainAds.txt", "main_ads")));
        assertEquals(1, new JSONObject(read(new File(cache, "allapps.txt"))).getJSONObject("version").getInt("number"));
        assertEquals("1,2,3,4,5,6", exitSlots());

        ExitActivity1 exit = openExit(launcher);
        for (int i = 0; i < 6; i++) assertEquals(NAMES[i], shownName(exit, i));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) exit.findViewById(R.id.img1o)).getDrawable();
        // Tile 1 shows the cached 64-pixel-wide icon, not a built-in one.
        assertEquals(64, icon.getBitmap().getWidth());
    }

    @Test
    public void adCacheSyncWithAnIconMissingOnTheServerSavesTheExitAdsWithoutIt() throws Exception {
        File site = copyOfStandIn();
        // The third app's icon is removed from the served copy before the sync.
        new File(site, "webp/3.webp").delete();
        Launch_main.adServerBase = startServer(site);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Launch_main launcher = Robolectric.buildActivity(Launch_main.class).setup().get();
        // Polls every 50 ms for up to 30 s until the exit ads are marked ready. It then waits for
        // the remaining writer threads.
        for (long end = System.currentTimeMillis() + 30000; !Launch_main.isExitAdsReady(); Thread.sleep(50)) {
            assertTrue("the sync never saved the exit ads", System.currentTimeMillis() < end);
        }
        awaitNewThreads(before);

        JSONArray exitAds = cached("exitAds.txt", "exit_ads");
        assertEquals(Arrays.asList(NAMES), names(exitAds));
        // The entry without a downloaded icon is saved without local_icon_path. File.length
        // reports 0 whether apps/3.webp is empty or absent.
        assertFalse(exitAds.getJSONObject(2).has("local_icon_path"));
        assertEquals(0, new File(cache, "apps/3.webp").length());
        // The exit screen still shows that app's name in tile 2.
        assertEquals(NAMES[2], shownName(openExit(launcher), 2));
    }

    @Test
    public void adCacheSyncFollowsCatalogueVersionAndSlotCount() throws Exception {
        File site = copyOfStandIn();
        Launch_main.adServerBase = startServer(site);

        // Newer server catalogue: saved, its new name used, the icon of a newer version fetched again.
        writeCache(1, "Photo Frames");
        // Local version 1 against server version 2, whose first app has icon version 2 and exit
        // slots "1,2,3".
        serve(site, 2, "Photo Frames 2", 2, "1,2,3");
        sync();
        assertEquals(2, new JSONObject(read(new File(cache, "allapps.txt"))).getJSONObject("version").getInt("number"));
        assertEquals(Arrays.asList("Photo Frames 2", "Text Art", "Collage Maker"), names(cached("exitAds.txt", "exit_ads")));
        assertEquals(Arrays.asList("Photo Frames 2", "Text Art"), names(cached("mainAds.txt", "main_ads")));
        // Icon 1 is downloaded again because its version is now 2. Icon 2, still version 1, keeps
        // the "old" text that writeCache wrote.
        assertArrayEquals(Files.readAllBytes(new File(site, "webp/1.webp").toPath()), icon(1));
        assertEquals("old", new String(icon(2), StandardCharsets.UTF_8));

        // Older server catalogue: ignored, the phone's catalogue decides.
        writeCache(3, "Photo Frames L");
        sync();
        assertEquals(3, new JSONObject(read(new File(cache, "allapps.txt"))).getJSONObject("version").getInt("number"));
        assertEquals(Arrays.asList("Photo Frames L", "Text Art", "Collage Maker"), names(cached("exitAds.txt", "exit_ads")));
        assertEquals("old", new String(icon(1), StandardCharsets.UTF_8));

        // More slots: new entries appended, their icons downloaded, the slot string saved.
        writeCache(1, "Photo Frames");
        // Five slots against three cached entries: entries 4 and 5 are appended and icon 5 is
        // fetched.
        serve(site, 1, "Photo Frames", 1, "1,2,3,4,5");
        sync();
        assertEquals(Arrays.asList(NAMES).subList(0, 5), names(cached("exitAds.txt", "exit_ads")));
        assertArrayEquals(Files.readAllBytes(new File(site, "webp/5.webp").toPath()), icon(5));
        assertEquals("1,2,3,4,5", exitSlots());

        // Fewer slots: positions refilled in slot order, the tail dropped.
        writeCache(1, "Photo Frames");
        // Slots "3,1" refill the list in that order, giving "Collage Maker" then "Photo Frames",
        // and the third cached entry is dropped.
        serve(site, 1, "Photo Frames", 1, "3,1");
        sync();
        assertEquals(Arrays.asList("Collage Maker", "Photo Frames"), names(cached("exitAds.txt", "exit_ads")));
        assertEquals("3,1", exitSlots());
    }

    // A copy of stubs/adserver that a test may change before it serves it.
    private File copyOfStandIn() throws IOException {
        File site = new File(tmp.getRoot(), "site");
        // Files.walk lists a folder before its contents, starting with the root, whose relative
        // path is empty. Each directory is therefore created, as an empty copy, before its files
        // are copied into it.
        try (Stream<Path> files = Files.walk(STAND_IN.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, site.toPath().resolve(STAND_IN.toPath().relativize(p)));
            }
        }
        return site;
    }

    // The launcher's back key starts the exit screen for a result; the screen is then created.
    private ExitActivity1 openExit(Launch_main launcher) {
        // The back key starts the exit screen for a result. The recorded intent then builds that
        // screen.
        launcher.onBackPressed();
        exitRequest = shadowOf(launcher).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ExitActivity1.class, exitRequest.intent).setup().get();
    }

    private void returnResult(Launch_main launcher, Activity exit) {
        // Passes the exit screen's result code and data back to the launcher's onActivityResult.
        shadowOf(launcher).receiveResult(exitRequest.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }

    private static String shownName(Activity exit, int tile) {
        return ((TextView) exit.findViewById(NAME_IDS[tile])).getText().toString();
    }

    // The local cache as AdCacheManager writes it: catalogue, slots "1,2,3"/"1,2", the two ad
    // lists and cached icons (marked "old" so a new download shows).
    private void writeCache(int version, String firstName) throws Exception {
        // Cached icons are deleted first, so icons from a previous step cannot pass as fresh
        // downloads.
        File[] icons = new File(cache, "apps").listFiles();
        for (File f : icons == null ? new File[0] : icons) f.delete();
        // Local icon names carry ".webp", for example "1.webp".
        write(new File(cache, "allapps.txt"), catalogue(version, firstName, 1, ".webp"));
        write(new File(cache, "appsnumbers.txt"), slots("1,2,3"));
        write(new File(cache, "exitAds.txt"), adList("exit_ads", NAMES[0], 3));
        write(new File(cache, "mainAds.txt"), adList("main_ads", NAMES[0], 2));
        // Icons 1 to 3 hold the text "old". A download replaces it with the served bytes, which
        // the assertions can tell apart.
        for (int i = 1; i <= 3; i++) write(new File(cache, "apps/" + i + ".webp"), "old");
    }

    private static void serve(File site, int version, String firstName, int firstIconVersion, String exitSlots)
            throws Exception {
        // Overwrites the served catalogue and slot files. Here app_icon carries no extension, for
        // example "1".
        write(new File(site, "allapps.json"), catalogue(version, firstName, firstIconVersion, ""));
        write(new File(site, "appnumbers.json"), slots(exitSlots));
    }

    /**
     * Builds six apps. Only the first takes firstName and firstIconVersion; the others keep their
     * NAMES entry and version 1.
     */
    private static String catalogue(int version, String firstName, int firstIconVersion, String ext) throws JSONException {
        JSONArray all = new JSONArray();
        for (int i = 0; i < 6; i++) {
            all.put(new JSONObject().put("app_name", i == 0 ? firstName : NAMES[i]).put("app_icon", (i + 1) + ext)
                    .put("play_store_link", "market://details?id=app" + (i + 1))
                    .put("version_number", i == 0 ? firstIconVersion : 1));
        }
        return new JSONObject().put("version", new JSONObject().put("number", version)).put("all_ads", all).toString();
    }

    private static String slots(String exit) throws JSONException {
        // The main slots are always "1,2", so only the exit slots vary between steps.
        return new JSONObject().put("exit_ads", new JSONObject().put("app_numbers", exit))
                .put("main_ads", new JSONObject().put("app_numbers", "1,2")).toString();
    }

    /**
     * Builds count entries in slot order, each pointing local_icon_path at cache/apps/N.webp.
     */
    private String adList(String key, String firstName, int count) throws JSONException {
        JSONArray ads = new JSONArray();
        for (int i = 0; i < count; i++) {
            ads.put(new JSONObject().put("app_name", i == 0 ? firstName : NAMES[i]).put("app_icon", (i + 1) + ".webp")
                    .put("play_store_link", "market://details?id=app" + (i + 1))
                    .put("local_icon_path", new File(cache, "apps/" + (i + 1) + ".webp").getPath())
                    .put("version_number", 1));
        }
        return new JSONObject().put(key, ads).toString();
    }

    // One run of the sync as the launcher's thread does it, then its file writers.
    private void sync() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Runs the sync on the test thread with a listener that ignores updates, so the launcher
        // is not involved.
        new AdCacheManager(RuntimeEnvironment.getApplication(), new AdCacheListener() {
            @Override public void onExitAdsUpdated() {}
            @Override public void onMainAdsUpdated() {}
        }).run();
        awaitNewThreads(before);
    }

    // The sync and its writers are plain (non-daemon) threads; wait until all have ended, and
    // until a second look, a moment later, finds no writer that was still starting.
    private static void awaitNewThreads(Set<Thread> before) throws InterruptedException {
        for (int quiet = 0; quiet < 2; Thread.sleep(100)) {
            boolean found = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && !t.isDaemon() && t != Thread.currentThread()) {
                    t.join(20000);
                    found = true;
                }
            }
            quiet = found ? 0 : quiet + 1;
        }
    }

    private JSONArray cached(String file, String key) throws Exception {
        return new JSONObject(read(new File(cache, file))).getJSONArray(key);
    }

    private String exitSlots() throws Exception {
        return new JSONObject(read(new File(cache, "appsnumbers.txt"))).getJSONObject("exit_ads").getString("app_numbers");
    }

    private byte[] icon(int slot) throws IOException {
        return Files.readAllBytes(new File(cache, "apps/" + slot + ".webp").toPath());
    }

    private static List<String> names(JSONArray ads) throws JSONException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) names.add(ads.getJSONObject(i).getString("app_name"));
        return names;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws IOException {
        // Creates any missing parent folders, such as cache/apps, before the write.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static int freePort() throws IOException {
        // Port 0 asks the system for any free loopback port. The socket closes on return, leaving
        // that number free for use.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    // Starts the folder's serve.sh (the stand-in's one-line static server) on a free port.
    private String startServer(File site) throws Exception {
        int port = freePort();
        // Runs the folder's serve.sh with the port as its only argument, discarding its output.
        server = new ProcessBuilder("sh", new File(site, "serve.sh").getPath(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect every 50 ms. The first successful connection returns the base address;
        // once 15 s have passed, the last connection error is rethrown.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(50)) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return "http://127.0.0.1:" + port + "/";
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }
}
