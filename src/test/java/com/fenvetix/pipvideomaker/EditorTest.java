/*
 * Exercises the editor, MainActivity, with Robolectric after reproducing the static state that
 * Videos_preview prepares: a half-red, half-blue 200x200 photo, no masked bitmap, effect page 9,
 * no sticker and created app folders. Each test taps an editor control and follows the chain it
 * starts: a strip, a dialog, or a picker activity whose result is fed back with receiveResult. It
 * then checks what is drawn by rendering views into bitmaps. The sound test also compares the
 * copied audio file with its asset and asks ffprobe for its duration.
 */
package com.fenvetix.pipvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvetix.pipvideomaker.Audio.SoundsList;
import com.fenvetix.pipvideomaker.Crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppDirectories;
import unnamed.ImageUtils;
import unnamed.RingtoneItem;

/**
 * The editor's jobs, each driven from MainActivity as Videos_preview opens it: the cropped photo
 * in Videos_preview.croppedBitmap and the page in ImageUtils.selectedEffect (page 9, effect 10, is
 * one of the two that need no masked bitmap).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The controller lets the sound test pause and resume the editor around the picker. size is
     * the editor's screenWidth, used as the side of the square frames that bottomRow draws.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity editor;
    private int size;

    @Before
    public void openEditor() {
        // What Videos_preview sets and does before it starts the editor.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        // After clipping to x 100..200, the second fill paints only the right half blue, so the
        // photo is red on the left and blue on the right.
        canvas.clipRect(100, 0, 200, 200);
        canvas.drawColor(Color.BLUE);
        Videos_preview.croppedBitmap = photo;
        // Cleared because these statics would otherwise keep values from an earlier test in the
        // same run.
        masking_class.maskedBitmap = null;
        ImageUtils.selectedEffect = 9;
        Stickers.selectedBitmap = null;
        AppDirectories.createDirectories();
        // Like Android, a player used in the wrong state reports an error instead of failing
        // (the editor's onResume starts its player before any sound is picked).
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // setup() runs create, start and resume, so the editor is on screen when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        editor = controller.get();
        size = editor.screenWidth;
    }

    @Test
    public void framesStripSetsAndClearsTheFrame() {
        View strip = editor.findViewById(R.id.frames_scroll);
        // The frames button reveals the strip of 11 thumbnails.
        tap(editor.findViewById(R.id.frames_selection_button));
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewGroup thumbs = editor.findViewById(R.id.frames_layout);
        assertEquals(11, thumbs.getChildCount());

        android.widget.ImageView frame = editor.findViewById(R.id.frame_view);
        // Thumbnail 3 sets frame_3, compared pixel by pixel, as the frame drawable. Thumbnail 0
        // removes the frame.
        thumbs.getChildAt(3).performClick();
        Bitmap expected = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_3);
        assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(expected));
        thumbs.getChildAt(0).performClick();
        assertNull(frame.getDrawable());

        // Back closes the open strip and restores the options row instead of leaving the editor.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.options_lay).getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void textOkAddsAStickerOnlyWithText() {
        tap(editor.findViewById(R.id.text_stickers));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // OK with no text keeps the dialog open and adds nothing: the sticker view stays fully
        // transparent.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, paintedPixels(editor.findViewById(R.id.sticker_view)));

        ((EditText) dialog.findViewById(R.id.name)).setText("Hello");
        // Typing updates the preview text immediately.
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.textpreview)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(paintedPixels(editor.findViewById(R.id.sticker_view)) > 0);
    }

    @Test
    public void pickedStickerIsAdded() {
        tap(editor.findViewById(R.id.sticker_button));
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        // The sticker picker is started for result with request code 333.
        assertEquals(333, open.requestCode);
        assertEquals(Stickers.class.getName(), open.intent.getComponent().getClassName());

        Stickers picker = Robolectric.buildActivity(Stickers.class, open.intent).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals(40, grid.getAdapter().getCount());
        // Choosing grid item 4 of the 40 finishes the picker with its result. That result is
        // handed back to the editor, and idling lets it draw the sticker.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
        assertTrue(picker.isFinishing());

        shadowOf(editor).receiveResult(open.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paintedPixels(editor.findViewById(R.id.sticker_view)) > 0);
    }

    @Test
    public void pickedSoundIsCopiedToVoiceM4aAndPlaysLooping() throws Exception {
        tap(editor.findViewById(R.id.audio_button));
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SoundsList.class.getName(), open.intent.getComponent().getClassName());
        // Pauses the editor, as Android does when the sound list covers it. resume() later brings
        // back the state in which onResume starts the player.
        controller.pause();

        SoundsList sounds = Robolectric.buildActivity(SoundsList.class, open.intent).setup().get();
        ListView list = sounds.findViewById(R.id.ringtone_list);
        // The asset path of list item 1 is taken before the click, so its bytes can be compared
        // with the copy.
        String asset = "ringtones/" + ((RingtoneItem) list.getAdapter().getItem(1)).getFileName();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(sounds.isFinishing());

        Intent result = shadowOf(sounds).getResultIntent();
        String path = result.getStringExtra("audiopath");
        File voice = new File(Environment.getExternalStorageDirectory(), "Pipvideomaker/Sounds/voice.m4a");
        // The picker returns the fixed path Pipvideomaker/Sounds/voice.m4a, whatever sound was
        // chosen.
        assertEquals(voice.getAbsolutePath(), path);
        try (InputStream in = editor.getAssets().open(asset)) {
            // The copy must be byte for byte the same as the asset.
            assertArrayEquals(readAll(in), Files.readAllBytes(voice.toPath()));
        }

        // The host's media framework knows the copied file (duration as ffprobe reports it).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs(voice), 0));
        // Delivering the result and then resuming must leave the player playing on a loop.
        shadowOf(editor).receiveResult(open.intent, shadowOf(sounds).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertTrue(editor.audioSelected);
        assertTrue(editor.audioPlayer.isPlaying());
        assertTrue(editor.audioPlayer.isLooping());
    }

    @Test
    public void blurBarReblursTheEffectBackground() {
        // change_bg shows the blur seek bar.
        tap(editor.findViewById(R.id.change_bg));
        View bar = editor.findViewById(R.id.blurseekbarlay);
        assertEquals(View.VISIBLE, bar.getVisibility());

        View effect = topEffectView();
        int[] before = bottomRow(effect);
        ((SeekBar) editor.findViewById(R.id.blurseekbar)).setProgress(25);
        assertFalse(Arrays.equals(before, bottomRow(effect)));

        // Back hides the bar without finishing the editor.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void changedPhotoRebuildsTheEffect() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // PreviewCropMaskTest's content provider, registered under the "media" authority, resolves
        // the picked URI to this green 300x300 PNG.
        PreviewCropMaskTest.pickedPath = picked.getAbsolutePath();
        Robolectric.setupContentProvider(PreviewCropMaskTest.TestGallery.class, "media");

        tap(editor.findViewById(R.id.change_gal_img));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery pick uses request code 1. Its result carries a content URI that the provider
        // resolves to the file.
        assertEquals(1, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // LoadImageTask writes the photo for the cropper on a worker thread, then opens it.
        ShadowActivity.IntentForResult crop = null;
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the looper each time until the
        // cropper request with code 201 appears.
        for (int i = 0; i < 200 && crop == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            crop = shadowOf(editor).getNextStartedActivityForResult();
            if (crop == null) SystemClock.sleep(50);
        }
        assertNotNull(crop);
        assertEquals(201, crop.requestCode);
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());

        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the crop result the front layer holds a single effect view, so the old one was
        // removed.
        assertEquals("the new effect replaces the old", 1, ((ViewGroup) editor.findViewById(R.id.mainfront)).getChildCount());
        // The bottom-right pixel of the new effect is green, so it was built from the new photo.
        assertEquals(Color.GREEN, bottomRow(topEffectView())[size - 1]);
    }

    private View topEffectView() {
        ViewGroup front = editor.findViewById(R.id.mainfront);
        // The last child draws on top, which makes it the newest effect view.
        return front.getChildAt(front.getChildCount() - 1);
    }

    /** Plays one frame of the view and returns its bottom row, which only the background covers. */
    private int[] bottomRow(View view) {
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        int[] row = new int[size];
        // Copies only row y = size - 1. The stride is size, and the width is size pixels with a
        // height of 1.
        frame.getPixels(row, 0, size, 0, size - 1, size, 1);
        return row;
    }

    private static int paintedPixels(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view is drawn into
        // a 1x1 bitmap instead.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        int painted = 0;
        // Counts every pixel that is not fully transparent.
        for (int p : pixels) if (Color.alpha(p) != 0) painted++;
        return painted;
    }

    /**
     * Sends a press and release at (5,5) through dispatchTouchEvent, so the view's own touch
     * handling runs. Idling afterwards runs the click that Android posts on release.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies the stream in 8 KB chunks until read returns -1.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int durationMs(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream())).trim();
        p.waitFor();
        // ffprobe prints seconds, so "2.5" becomes 2500 ms.
        return Math.round(Float.parseFloat(out) * 1000);
    }
}
