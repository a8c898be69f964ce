/*
 * Drives the editor and share screens under Robolectric while a real ffmpeg encodes in the
 * background, then inspects the resulting files with ffprobe run as an outside process. App
 * statics survive from one test to the next, so setUp puts the launcher, share and editor state
 * back to how the effect preview leaves it. A save runs in a fixed order: openEditor, optionally
 * pickSound, a tap on save, playEffect to run the effect's frames, optionally
 * registerVideoDuration, then sharedPath to wait for the share screen's intent. The share-screen
 * tests open ShareActivity on a small clip made by ffmpeg and reached through its "share_path"
 * extra.
 */
package com.fenvetix.pipvideomaker;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenvetix.pipvideomaker.Audio.SoundsList;
import com.fenvetix.pipvideomaker.Creations.New_Gallery;
import com.fenvetix.pipvideomaker.Share.ShareActivity;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppDirectories;
import unnamed.ImageUtils;
import unnamed.ShareState;

/**
 * The editor's save (effect frames → FFmpeg → MP4, merged with the chosen sound) and the
 * share screen. A small display keeps the effects' frames small.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class SaveShareTest {

    /**
     * Uris built with this authority must equal the ones the app builds, or the durations
     * registered for them with the shadow retriever are never found.
     */
    private static final String AUTHORITY = "com.fenvetix.pipvideomaker";
    /** Effect 1 reports 140 frames; FFmpeg reads them at 1/0.03 s each. */
    private static final long EFFECT1_VIDEO_MS = 140 * 30;

    /**
     * Every activity, package install and FileProvider Uri in these tests goes through this one
     * Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so pickSound can pause and resume the same controller that openEditor built; each
     * openEditor call replaces it.
     */
    private ActivityController<MainActivity> editor;

    @Before
    public void setUp() throws Exception {
        // What the launcher and the effect preview leave behind before the editor opens.
        Launch_main.interstitialAd = new InterstitialAd(app);
        // Statics outlive a test, so the ad cooldown, the closed-ad count and the done-button
        // counter are zeroed before every test.
        Launch_main.cooldownFinished = false;
        Launch_main.adClosedCount = 0;
        ShareState.doneButtonState = 0;
        // registerVideoDuration waits for this to turn non-null, so a value left by an earlier
        // save would let it register a duration against the wrong file.
        MainActivity.silentVideoPath = null;
        // Each test gets a fresh external storage directory, so the app's folders have to be
        // created again every time.
        AppDirectories.createDirectories();
        // FileProvider keeps each authority's roots in a static cache, while Robolectric gives
        // every test its own external storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private; emptying the cache makes FileProvider rebuild its roots under this
        // test's storage directory, so getUriForFile accepts the new files.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void savingEffect1AndAMaskedEffectWithoutSoundSharesA500SquareMp4() throws Exception {
        // Effect 0 saves with no masked bitmap, because openEditor sets one only when the effect
        // is not 0; effect 1 saves with a 134×196 masked bitmap.
        for (int selectedEffect : new int[]{0, 1}) {
            // Only the second pass clears the ad, so a single test covers a save both with and
            // without an ad object.
            if (selectedEffect == 1) {
                Launch_main.interstitialAd = null; // as after Android restarted the app in the editor
            }
            MainActivity main = openEditor(selectedEffect);
            tap(main.findViewById(R.id.save));
            playEffect(main);
            File video = new File(sharedPath(main));
            // The finished MP4 goes straight into the my-video folder, next to the user's other
            // saved videos.
            assertEquals(new File(AppDirectories.getMyVideoDir()), video.getParentFile());
            // 500×500 whatever the 320×480 dp screen is, so the output size does not follow the
            // display.
            assertEquals("500,500", ffprobe(video, "stream=width,height"));
            assertEquals("frames are cleared", 0, new File(AppDirectories.getImageInputDir()).list().length);
        }
        // A sound picked, then the sound picker opened again and left without a choice.
        MainActivity main = openEditor(0);
        pickSound(main, asset("ringtones/Bright_Chime.m4a"), new File(Environment.getExternalStorageDirectory(), "Pipvideomaker/Sounds/voice.m4a"));
        tap(main.findViewById(R.id.audio_button));
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Clearing the picker start leaves only the ShareActivity start for sharedPath to find.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        tap(main.findViewById(R.id.save));
        playEffect(main);
        // ffprobe prints one line per stream, so "video" on its own means the save produced no
        // audio stream at all: the earlier pick is gone after the cancelled second picker.
        assertEquals("video", ffprobe(new File(sharedPath(main)), "stream=codec_type"));
    }

    @Test
    public void savingWithAShortAnEqualOrALongSoundSharesAMergedMp4WithAudio() throws Exception {
        File voice = new File(Environment.getExternalStorageDirectory(), "Pipvideomaker/Sounds/voice.m4a");
        File shortSound = asset("ringtones/Bright_Chime.m4a");
        // ffmpeg writes the sine as AAC; the duration pickSound measures from it, not 4.3 s
        // exactly, is what the silent video reports later, so the two are equal.
        File equalSound = ffmpeg(File.createTempFile("equal", ".m4a"), "-f", "lavfi", "-i", "sine=duration=4.3", "-c:a", "aac");
        // Six seconds is longer than the 4200 ms the silent video reports for effect 1.
        File longSound = ffmpeg(File.createTempFile("long", ".m4a"), "-f", "lavfi", "-i", "sine=duration=6", "-c:a", "aac");
        for (File sound : new File[]{shortSound, equalSound, longSound}) {
            // Reset on every pass so registerVideoDuration waits for this save's silent video, not
            // the file from the pass before.
            MainActivity.silentVideoPath = null;
            MainActivity main = openEditor(0);
            long soundMs = pickSound(main, sound, voice);
            tap(main.findViewById(R.id.save));
            playEffect(main);
            // The equal case: the silent video reports the sound's own duration.
            registerVideoDuration(sound == equalSound ? soundMs : EFFECT1_VIDEO_MS);
            File merged = new File(sharedPath(main));
            // Only the merged video carries this prefix, so a silent MP4 handed to the share
            // screen fails here.
            assertTrue(merged.getName().startsWith("audio_video_"));
            assertEquals("video\naudio", ffprobe(merged, "stream=codec_type"));
            // silentVideoPath still holds the name the editor gave the silent MP4 before merging.
            assertFalse("the silent video is deleted", new File(MainActivity.silentVideoPath).exists());
            if (sound == shortSound) {
                // 4200 ms of video holds the 2000 ms sound twice (whole repeats only).
                double repeated = Double.parseDouble(ffprobe(new File(voice.getParent(), "newsound123.mp3"), "format=duration"));
                assertEquals(4.0, repeated, 0.1);
            }
        }
    }

    @Test
    public void shareMenuSendsEachAppItsIntentOrToastsWhenItIsNotInstalled() throws Exception {
        File video = savedClip();
        ShareActivity share = openShare(video.getPath());
        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, video);
        // Menu order: Twitter, Instagram, WhatsApp, More (chooser), Mail, Facebook.
        String[] packages = {"com.twitter.android", "com.instagram.android", "com.whatsapp", null, null, "com.facebook.katana"};
        // A null entry leaves the MIME type unchecked for that button: WhatsApp and Mail.
        String[] videoTypes = {"video/mp4", "video/mp4", null, "video/mp4", null, "video/mp4"};
        // Nothing is installed on the first pass; on the second pass each app is installed just
        // before its button is tapped, and the installs stay for the rest of the test.
        for (boolean installed : new boolean[]{false, true}) {
            for (int i = 0; i < packages.length; i++) {
                // More and Mail name no package, so they need no install and must send an intent
                // on both passes.
                if (installed && packages[i] != null) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = packages[i];
                    shadowOf(app.getPackageManager()).installPackage(info);
                }
                // Reset so the toast check sees only the toast from this tap.
                ShadowToast.reset();
                share.findViewById(R.id.boom).performClick();
                // The menu is the dialog content's first child, and its i-th child is the i-th
                // button in the order listed above.
                ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
                menu.getChildAt(i).performClick();

                Intent sent = shadowOf(share).getNextStartedActivity();
                // An app that is not installed gets no intent, only a toast naming it.
                if (!installed && packages[i] != null) {
                    assertNull(sent);
                    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is not currently installed on your phone"));
                    continue;
                }
                // More sends a chooser, which holds the real SEND intent in EXTRA_INTENT.
                if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                    sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                // A null expected package means the intent names no app, for More and Mail.
                assertEquals(packages[i], sent.getPackage());
                if (videoTypes[i] != null) {
                    assertEquals(videoTypes[i], sent.getType());
                }
                // The stream must be the FileProvider content Uri for the saved file, not a file
                // path.
                assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
    }

    @Test
    public void shareMenuButtonLiesBelowTheActionBarAndATapOnItShowsSixButtons() throws Exception {
        ShareActivity share = openShare(savedClip().getPath());
        View boom = share.findViewById(R.id.boom);
        View bar = share.findViewById(R.id.action_bar_container);
        View decor = share.getWindow().getDecorView();
        int[] at = new int[2];
        boom.getLocationInWindow(at);
        // The button's top must be at or below the action bar's bottom and its bottom inside the
        // window.
        assertTrue(at[1] >= bar.getBottom() && at[1] + boom.getHeight() <= decor.getHeight());
        float x = at[0] + boom.getWidth() / 2f;
        float y = at[1] + boom.getHeight() / 2f;
        // The touch goes in through the decor view and not straight to the button, so any view on
        // top of the button would take it and no menu would open.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click and the dialog display that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, menu.getChildCount());
    }

    @Test
    public void deleteItemRemovesTheVideoAndAMissingVideoOpensTheGallery() throws Exception {
        File video = savedClip();
        ShareActivity share = openShare(video.getPath());
        // Takes the first action-bar item found in the window and taps it as the delete item.
        find(share.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Only the dialog's yes button deletes the file and ends the screen.
        confirm.findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The caller gets the deleted path back under "deleted_path".
        assertEquals(video.getPath(), shadowOf(share).getResultIntent().getStringExtra("deleted_path"));

        // Reopening on the now-missing file sends the user to New_Gallery and closes the share
        // screen straight away.
        ShareActivity again = openShare(video.getPath());
        assertEquals(New_Gallery.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void doneShowsOnEveryOtherLaunchAndReturnsToTheLauncher() throws Exception {
        File video = savedClip();
        // setUp zeroes the done-button counter, so this first launch hides Done and the second one
        // shows it.
        assertEquals(View.INVISIBLE, openShare(video.getPath()).findViewById(R.id.done).getVisibility());
        ShareActivity share = openShare(video.getPath());
        View done = share.findViewById(R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertEquals(Launch_main.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPauseReopensTheVideoAndClosingDeletesATempVideo() throws Exception {
        // The share screen deletes a video with this name when it closes.
        File video = new File(AppDirectories.getMyVideoDir(), "temp.mp4");
        assertTrue(savedClip().renameTo(video));
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("share_path", video.getPath())).setup();
        // A pause and a resume, as when the user leaves the app and comes back.
        share.pause().resume();
        // The pause released the player: the video is opened again before it starts.
        ShadowVideoView player = shadowOf((VideoView) share.get().findViewById(R.id.vedioplay));
        assertEquals(ShadowVideoView.RESUME, player.getPrevVideoState());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Destroying the screen removes temp.mp4; a video with any other name was not tested here.
        share.pause().stop().destroy();
        assertFalse(video.exists());
    }

    // ---- the editor as Videos_preview opens it, and the user's taps ----

    private MainActivity openEditor(int selectedEffect) {
        // Videos_preview records the page and leaves the cropped photo (masking_class: the photo
        // in the effect's shape, for effects 2-9), then starts the editor.
        ImageUtils.selectedEffect = selectedEffect;
        // A 400×400 blue square stands for the cropped photo.
        Videos_preview.croppedBitmap = filled(400, 400, Color.BLUE);
        // Effect 0 has no mask shape, so it gets no masked bitmap.
        masking_class.maskedBitmap = selectedEffect == 0 ? null : filled(134, 196, Color.RED);
        // buildActivity only creates the activity, and audioPlayer already exists at that point,
        // so its shadow can be set up before setup() runs onCreate.
        editor = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        // A real player answers start() before any data source with an error, not an exception.
        shadowOf(editor.get().audioPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // setup() takes the editor through create, start and resume.
        return editor.setup().get();
    }

    /**
     * The sound button opens SoundsList, which copies the picked sound to voice.m4a and returns it.
     * Returns the sound's duration in ms, as the editor reads it.
     */
    private long pickSound(MainActivity main, File sound, File voice) throws Exception {
        // The sound button starts SoundsList for a result.
        tap(main.findViewById(R.id.audio_button));
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Clearing the started picker keeps it from being read later as the share screen's start.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(SoundsList.class.getName(), picker.getComponent().getClassName());
        // The editor is paused, as while SoundsList covers it.
        editor.pause();
        // Makes SoundsList's copy to voice.m4a, replacing the file left by an earlier pick.
        Files.copy(sound.toPath(), voice.toPath(), REPLACE_EXISTING);
        // ffprobe gives seconds and the editor works in milliseconds, e.g. "2.000000" becomes
        // 2000.
        long ms = Math.round(1000 * Double.parseDouble(ffprobe(voice, "format=duration")));
        // Robolectric's player has no decoder, so the duration is registered for the plain file
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        // The same duration is also registered under the FileProvider Uri, so the retriever finds
        // it too.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, FileProvider.getUriForFile(app, AUTHORITY, voice)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Returns the pick the way SoundsList does: result code 101 and the file path in
        // "audiopath".
        shadowOf(main).receiveResult(picker, 101, new Intent().putExtra("audiopath", voice.getPath()));
        editor.resume();
        return ms;
    }

    private static void tap(View v) {
        // Down then up at (1,1), inside the view, so its touch handling runs rather than only a
        // click listener.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Android's frame loop: draw the effect view while it keeps invalidating itself. */
    private static void playEffect(MainActivity main) {
        ViewGroup front = main.findViewById(R.id.mainfront);
        // The effect view is the last view added to mainfront.
        View effect = front.getChildAt(front.getChildCount() - 1);
        // An off-screen canvas the same size as the effect view takes the frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(effect.getWidth(), effect.getHeight(), Bitmap.Config.ARGB_8888));
        int frames = 0;
        do {
            shadowOf(effect).clearWasInvalidated();
            effect.draw(canvas);
        } while (shadowOf(effect).wasInvalidated() && ++frames < 1000);
    }

    /**
     * The editor names the silent video (MainActivity.silentVideoPath) just before FFmpeg makes it
     * and reads its duration once FFmpeg ends: register it for the FileProvider Uri it passes.
     */
    private void registerVideoDuration(long ms) throws Exception {
        // ffmpeg works on its own thread, so this polls for up to 60 s for the editor to name the
        // silent video.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (MainActivity.silentVideoPath == null && System.nanoTime() < end) {
            Thread.sleep(1);
        }
        // The Uri comes from the same authority and file the editor uses, so the duration
        // registered here is found when the encode ends.
        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, new File(MainActivity.silentVideoPath));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** Waits for FFmpeg; returns the path the editor hands to the share screen. */
    private static String sharedPath(Activity main) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (System.nanoTime() < end) {
            // Runs the main-looper callbacks that the background encode posts, including the start
            // of the share screen.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
                // The editor finishes itself as it hands over to the share screen.
                assertTrue(main.isFinishing());
                return next.getStringExtra("share_path");
            }
            Thread.sleep(20);
        }
        // Reached only when no activity started within 60 s; fail throws, so the null below is
        // never returned.
        fail("the share screen never opened");
        return null;
    }

    private ShareActivity openShare(String path) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_path", path);
        // setup() runs create, start and resume, so the screen's video and buttons are ready.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs work the screen posts while it opens, such as checking whether the file exists.
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    // ---- files ----

    private File asset(String name) throws Exception {
        // The temp file keeps the asset's extension, for example ".m4a".
        File f = File.createTempFile("asset", name.substring(name.lastIndexOf('.')));
        try (InputStream in = app.getAssets().open(name)) {
            Files.copy(in, f.toPath(), REPLACE_EXISTING);
        }
        return f;
    }

    /** A small real MP4 among the saved videos. */
    private static File savedClip() throws Exception {
        // A 0.2 s, 64×64 solid-colour MPEG-4 clip, saved among the user's videos, as the share
        // screen expects.
        return ffmpeg(new File(AppDirectories.getMyVideoDir(), "clip.mp4"), "-f", "lavfi", "-i", "color=s=64x64:d=0.2", "-vcodec", "mpeg4");
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        // -y overwrites the output file, which File.createTempFile has already created empty.
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        // Output goes to /dev/null so a full pipe can never block ffmpeg.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        // A nonzero exit means ffmpeg could not build the file.
        assertEquals(0, p.exitValue());
        return out;
    }

    private static String ffprobe(File file, String entries) throws Exception {
        // csv=p=0 prints values only: commas between entries and one line per stream, e.g.
        // "500,500" or "video\naudio".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        // All output is read before waiting, so a full pipe cannot stall ffprobe; stderr is merged
        // in, so an ffprobe error ends up in the returned text and fails the comparison.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return out;
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel is set to the one colour.
        b.eraseColor(color);
        return b;
    }

    /**
     * Depth-first in child order: returns the first view of the type, or null if none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
