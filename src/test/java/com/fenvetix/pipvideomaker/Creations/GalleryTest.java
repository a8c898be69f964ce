/*
 * Drives the saved-videos gallery, New_Gallery, through Robolectric against real MP4 files in
 * Pipvideomaker/my_video on external storage. A clip is built once with ffmpeg and measured with
 * ffprobe. Each test copies it under chosen names and registers its size, duration and middle
 * frame with the shadow media retriever. Each test then opens the gallery, waits for the thumbnail
 * task to attach the adapter, and lays out the window so that list rows exist. It then taps or
 * long-presses rows and checks the started intents, the selection subtitle, the permission flow
 * and which files remain.
 */
package com.fenvetix.pipvideomaker.Creations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvetix.pipvideomaker.R;
import com.fenvetix.pipvideomaker.Share.ShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved-videos gallery: list, first use, open, select and delete. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The two storage permissions the gallery requests together, in this order, before it opens a
     * video.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set once by makeClip and shared by every test: the source clip, its middle frame as a PNG,
     * and its length in milliseconds.
     */
    private static File clip;
    private static File frame;
    private static long durationMs;

    /**
     * One small real MP4, copied into my_video as each test's saved videos, with what the host's
     * media framework reports for it: its size, its duration and its middle frame.
     */
    @BeforeClass
    public static void makeClip() throws Exception {
        // Temporary files, so each run gets its own clip and frame paths.
        clip = File.createTempFile("clip", ".mp4");
        frame = File.createTempFile("frame", ".png");
        // A 0.4 s solid blue 64x64 clip; the thumbnail check later expects blue pixels from it.
        run("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=0.4",
                "-vcodec", "mpeg4", clip.getPath());
        // ffprobe prints seconds, such as "0.400000", which becomes 400 ms after multiplying by
        // 1000 and rounding.
        durationMs = Math.round(Double.parseDouble(run("/usr/bin/ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", clip.getPath())) * 1000);
        // Seeks to 0.2 s, half of the 0.4 s clip, and writes that single frame as the PNG the
        // shadow retriever will return.
        run("/usr/bin/ffmpeg", "-y", "-ss", "0.2", "-i", clip.getPath(), "-frames:v", "1",
                frame.getPath());
    }

    /**
     * Runs a host command and returns its trimmed standard output, discarding standard error.
     */
    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectError(new File("/dev/null")).start();
        // Standard output is read to the end before waiting. This means a command that prints a
        // lot cannot block on a full pipe while waitFor runs.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // The command must finish within 30 s and exit with status 0, or the test fails here.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return out;
    }

    private static File videoDir() {
        return new File(Environment.getExternalStorageDirectory(), "Pipvideomaker/my_video");
    }

    /**
     * Copies the clip into the video folder under each given name and returns the new files in
     * argument order.
     */
    private static File[] saveVideos(String... names) throws Exception {
        videoDir().mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(videoDir(), names[i]);
            // Files.copy without options throws if the target already exists, so names must not
            // repeat within one test.
            Files.copy(clip.toPath(), files[i].toPath());
            String path = files[i].getAbsolutePath();
            // Robolectric's retriever knows nothing of the real file. Width, height and duration
            // are registered under the file's absolute path, the key the app will look up.
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
            // The frame time is in microseconds: 400 ms * 1000 / 2 = 200000 µs, the clip's middle.
            // This is the frame a thumbnail request for that time receives.
            addFrame(path, durationMs * 1000 / 2, BitmapFactory.decodeFile(frame.getPath()));
        }
        return files;
    }

    /** Opens the gallery with the launcher's intent. */
    private static New_Gallery open() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), New_Gallery.class));
    }

    /** Starts the gallery and waits for its thumbnail task to set up the list. */
    private static New_Gallery open(Intent intent) throws Exception {
        // setup() runs create, start and resume. The thumbnail work then continues off the main
        // thread.
        New_Gallery g = Robolectric.buildActivity(New_Gallery.class, intent).setup().get();
        RecyclerView list = g.findViewById(R.id.listview);
        // Polls up to 1000 times with 10 ms sleeps, about 10 s. Each pass idles the main looper so
        // that results the task posts back can attach the adapter.
        for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("thumbnail task never finished", list.getAdapter());
        // Without a measured and laid-out window the RecyclerView binds no rows, and item() would
        // find no view holder.
        layout(g);
        return g;
    }

    /**
     * Gives the whole window a fixed 720x1280 size so that layout binds the visible rows.
     */
    private static void layout(New_Gallery g) {
        View root = g.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static int itemCount(New_Gallery g) {
        return ((RecyclerView) g.findViewById(R.id.listview)).getAdapter().getItemCount();
    }

    /**
     * Layout is redone first because clicks and dataset changes can leave rows unbound.
     * findViewHolderForAdapterPosition returns null for a row that is not bound.
     */
    private static View item(New_Gallery g, int position) {
        layout(g);
        RecyclerView list = g.findViewById(R.id.listview);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.creation_image);
    }

    /**
     * Depth-first, parent before children. It returns the first view of the given type, or null if
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the contextual action bar's subtitle, or null when no such bar is shown, meaning
     * selection mode is off. The looper is idled and the window laid out first so that the latest
     * selection change has reached the bar.
     */
    private static CharSequence subtitle(New_Gallery g) {
        shadowOf(Looper.getMainLooper()).idle();
        layout(g);
        ActionBarContextView bar = find(g.getWindow().getDecorView(), ActionBarContextView.class);
        return bar == null || bar.getVisibility() != View.VISIBLE ? null : bar.getSubtitle();
    }

    /** The saved videos in the folder's listing order, the order the grid shows them in. */
    private static File[] listed() {
        // listFiles order depends on the file system, so tests pick expected files by index here
        // rather than by the names they saved.
        return videoDir().listFiles();
    }

    /**
     * A sorted set, so file lists compare without regard to order.
     */
    private static Set<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void listShowsOneItemPerSavedVideoAndDropsTheDefaultOnceOthersExist() throws Exception {
        // A lone defaultvideo.mp4 is listed like any other video.
        saveVideos("defaultvideo.mp4");
        New_Gallery g = open();
        assertEquals(1, itemCount(g));
        assertTrue(new File(videoDir(), "defaultvideo.mp4").exists());

        // With three other videos present the gallery shows three rows. The last assertion shows
        // that the default file was deleted.
        saveVideos("a.mp4", "b.mp4", "c.mp4");
        g = open();
        assertEquals(3, itemCount(g));
        for (int i = 0; i < 3; i++) {
            Bitmap thumb = ((BitmapDrawable) ((ImageView) item(g, i)).getDrawable()).getBitmap();
            // The centre pixel of each thumbnail must come from the blue frame registered in
            // saveVideos.
            int px = thumb.getPixel(32, 32);
            assertTrue("thumbnail shows the blue clip", Color.blue(px) > 200 && Color.red(px) < 60);
        }
        assertEquals(names("a.mp4", "b.mp4", "c.mp4"), names(videoDir().list()));
    }

    @Test
    public void emptyFolderGetsDefaultVideoFromFfmpegShownOnTheNextVisit() throws Exception {
        // An empty folder shows no rows on the first visit. The gallery then creates
        // defaultvideo.mp4, which ffprobe reports as a 500x500 mpeg4 stream.
        New_Gallery g = open();
        assertEquals(0, itemCount(g));
        File made = new File(videoDir(), "defaultvideo.mp4");
        assertTrue(made.length() > 0);
        assertEquals("mpeg4,500,500", run("/usr/bin/ffprobe", "-v", "error", "-select_streams",
                "v:0", "-show_entries", "stream=codec_name,width,height", "-of", "csv=p=0",
                made.getPath()));

        // The created default video appears on the next open.
        assertEquals(1, itemCount(open()));
    }

    @Test
    public void ffmpegFailureOnFirstUseShowsToastAndClosesTheScreen() throws Exception {
        // The frames folder is a plain file: no frames are written and ffmpeg finds no input.
        File app = new File(Environment.getExternalStorageDirectory(), "Pipvideomaker");
        videoDir().mkdirs();
        // Creating .image_input as an ordinary file means it cannot be used as a folder.
        assertTrue(new File(app, ".image_input").createNewFile());
        New_Gallery g = open();
        // On failure the gallery shows the toast, finishes itself and leaves no default video
        // behind.
        assertTrue(g.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Create slide video failure"));
        assertFalse(new File(videoDir(), "defaultvideo.mp4").exists());
    }

    @Test
    public void tapOpensShareScreenWhenStorageIsGranted() throws Exception {
        saveVideos("a.mp4", "b.mp4");
        // With both permissions already granted, a tap opens ShareActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE);
        New_Gallery g = open();
        item(g, 1).performClick();
        Intent started = shadowOf(g).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        // The share_path extra carries the absolute path of the tapped row, here the second file
        // in listing order.
        assertEquals(listed()[1].getAbsolutePath(), started.getStringExtra("share_path"));
    }

    @Test
    public void tapWithoutStorageAsksAndTheAnswerOpensOrRefuses() throws Exception {
        saveVideos("a.mp4", "b.mp4");
        New_Gallery g = open();

        // Without the permissions, a tap requests READ then WRITE instead of opening anything.
        item(g, 0).performClick();
        PermissionsRequest request = shadowOf(g).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ, WRITE}, request.requestedPermissions);
        // Clears earlier start records, so the next check sees only what the permission answer
        // starts.
        shadowOf(g).clearNextStartedActivities();
        // Both permissions granted opens the tapped row, position 0, in the share screen.
        g.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(listed()[0].getAbsolutePath(),
                shadowOf(g).getNextStartedActivity().getStringExtra("share_path"));

        // One permission denied is enough for a refusal: nothing starts and the "Sorry.." toast
        // appears.
        g.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(g).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry.. Images cannot be retrieved"));

        // Once refused, the explaining dialog comes first; its continue asks again.
        shadowOf(g.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(g).clearNextStartedActivities();
        item(g, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the rationale flag set, a tap shows the explaining dialog instead of requesting at
        // once.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.continue1).performClick();
        assertFalse(dialog.isShowing());
        // Continue closes the dialog and issues a new permission request, a different object from
        // the first.
        assertNotSame(request, shadowOf(g).getLastRequestedPermission());
    }

    @Test
    public void subtitleFollowsTheSelectionAndUnselectingTheLastEndsTheMode() throws Exception {
        saveVideos("a.mp4", "b.mp4", "c.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE);
        New_Gallery g = open();

        // A long press enters selection mode with that row selected and hides the support action
        // bar.
        assertTrue(item(g, 0).performLongClick());
        assertEquals("1 item selected", subtitle(g));
        assertFalse(g.getSupportActionBar().isShowing());
        // In selection mode each tap toggles its row: 0 and 2 give 2, adding 1 gives 3, removing 2
        // gives 2, removing 1 gives 1.
        item(g, 2).performClick();
        assertEquals("2 items selected", subtitle(g));
        item(g, 1).performClick();
        assertEquals("3 items selected", subtitle(g));
        item(g, 2).performClick();
        assertEquals("2 items selected", subtitle(g));
        item(g, 1).performClick();
        assertEquals("1 item selected", subtitle(g));
        // No share screen was started by any tap while selection mode was on.
        assertNull("taps in selection mode only toggle", shadowOf(g).getNextStartedActivity());

        // Unselecting the last row ends the mode: the subtitle is gone and the action bar shows
        // again. The next tap opens the share screen once more.
        item(g, 0).performClick();
        assertNull(subtitle(g));
        assertTrue(g.getSupportActionBar().isShowing());
        item(g, 0).performClick();
        assertEquals(ShareActivity.class.getName(),
                shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesExactlyTheSelectedVideosAndReopensWithTheRest() throws Exception {
        saveVideos("a.mp4", "b.mp4", "c.mp4", "d.mp4");
        // Captured before opening, so indexes 0 and 2 name the files the selection below covers.
        File[] shown = listed();
        New_Gallery g = open();
        item(g, 0).performLongClick();
        item(g, 2).performClick();

        // The only action menu item in the window is the contextual delete, id delete1.
        ActionMenuItemView delete = find(g.getWindow().getDecorView(), ActionMenuItemView.class);
        assertEquals(R.id.delete1, delete.getItemData().getItemId());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // "notnow" dismisses the confirmation without deleting anything; all four files remain.
        confirm.findViewById(R.id.notnow).performClick();
        assertEquals(4, videoDir().list().length);

        delete.performClick();
        // "continue1" deletes the selection, positions 0 and 2, leaving shown[1] and shown[3].
        ShadowDialog.getLatestDialog().findViewById(R.id.continue1).performClick();
        assertEquals(names(shown[1].getName(), shown[3].getName()), names(videoDir().list()));
        // After deleting, the gallery finishes and starts a fresh New_Gallery. Opening that intent
        // shows the two remaining videos.
        assertTrue(g.isFinishing());
        Intent reopen = shadowOf(g).getNextStartedActivity();
        assertEquals(New_Gallery.class.getName(), reopen.getComponent().getClassName());
        assertEquals(2, itemCount(open(reopen)));
    }
}
