/*
 * Robolectric tests that drive the effect preview's ten-page pager, the flow from picking a photo
 * through cropping it to the mask or editor screen, and the mask screen's gestures and output
 * image. The tests share state through static fields: Videos_preview.croppedBitmap,
 * masking_class.maskedBitmap and ImageUtils.selectedEffect are reset before each test, and
 * pickedPath must be set before the app queries TestGallery. openPreview waits for the pager's
 * adapter, settle lets a page change finish, and started and startedForResult pop the recorded
 * starts so that each later check sees only new ones.
 */
package com.fenvetix.pipvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvetix.pipvideomaker.Crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.BlurRevealView;
import unnamed.BlurTransitionView;
import unnamed.BubbleRevealView;
import unnamed.ImageUtils;
import unnamed.ParticleMaskView;
import unnamed.ParticleSceneView;
import unnamed.ScrollingFrameView;
import unnamed.StarWaveView;
import unnamed.SwingingView;
import unnamed.WaveOverlayView;
import unnamed.WaveView;

/**
 * The effect preview, picking and cropping a photo, and the shape-mask screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewCropMaskTest {

    /**
     * Indexed by pager page: the test expects page i to host an instance of exactly PAGE_VIEWS[i],
     * so the order here must match the app's page order.
     */
    private static final Class<?>[] PAGE_VIEWS = {ParticleSceneView.class,
            ScrollingFrameView.class, BlurRevealView.class, ParticleMaskView.class,
            SwingingView.class, WaveOverlayView.class, WaveView.class, BubbleRevealView.class,
            StarWaveView.class, BlurTransitionView.class};

    /** The file the picker's content Uri stands for (its MediaStore DATA column). */
    static String pickedPath;

    /** The picker's side: a gallery provider whose rows name the picked file in DATA. */
    public static class TestGallery extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; there is nothing to set up.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection and selection: any query under this authority yields one row
         * whose DATA column is pickedPath, so the test must set that field first.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {pickedPath});
            return cursor;
        }
        /**
         * A fixed image type for every Uri, matching the PNG the test writes.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not used by the flow under test: insert returns null and delete and update
         * report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The three statics outlive a test in the same JVM; without this reset a bitmap left by an
     * earlier test could satisfy a later assertNotNull, or a stale effect index could pick the
     * wrong mask.
     */
    @Before
    public void resetStatics() {
        Videos_preview.croppedBitmap = null;
        masking_class.maskedBitmap = null;
        ImageUtils.selectedEffect = 0;
    }

    @Test
    public void everyEffectPageAnimatesAsTheUserPagesAndTheButtonsFollow() {
        Videos_preview preview = openPreview();
        ViewPager pager = preview.findViewById(R.id.pager);
        LinearLayout buttons = preview.findViewById(R.id.frames_layout);
        // One button per page, so the highlight check below covers all ten.
        assertEquals(10, buttons.getChildCount());
        for (int page = 0; page < 10; page++) {
            if (page > 0) {
                pager.setCurrentItem(page); // where a swipe ends
            }
            // Page 0 needs no setCurrentItem, but it still needs settle so its first frame and
            // button state are ready.
            settle(preview);
            assertEquals(page, pager.getCurrentItem());
            // Exactly one button may be highlighted on each page, and it must be the button with
            // the page's own index.
            for (int b = 0; b < 10; b++) {
                assertEquals("button " + b + " on page " + page, b == page,
                        highlighted(buttons.getChildAt(b)));
            }
            View effect = effectViewOf(pager, page);
            assertSame(PAGE_VIEWS[page], effect.getClass());
            // The snapshot uses the effect view's own laid-out size, so the later frames compare
            // pixel for pixel.
            Bitmap first = Bitmap.createBitmap(effect.getWidth(), effect.getHeight(),
                    Bitmap.Config.ARGB_8888);
            effect.draw(new Canvas(first));
            Bitmap later = Bitmap.createBitmap(first.getWidth(), first.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(later);
            // Page 7's bubbles rise from below the frame at random speeds: some take a while.
            for (int frame = 0; frame < 200 && (frame == 0 || first.sameAs(later)); frame++) {
                // Clearing each time means the bitmap holds only the newest frame rather than
                // frames drawn on top of one another.
                later.eraseColor(Color.TRANSPARENT);
                effect.draw(canvas);
            }
            // A page whose frames stayed identical for 200 draws counts as not animating.
            assertFalse("page " + page + " animates", first.sameAs(later));
        }
        // A tap on the first shape button brings the pager back to its page.
        buttons.getChildAt(0).performClick();
        // The tap only asks the pager to move, so the state is read only after settling.
        settle(preview);
        assertEquals(0, pager.getCurrentItem());
        assertSame(ParticleSceneView.class, effectViewOf(pager, 0).getClass());
    }

    @Test
    public void pickedPhotoIsCroppedThenPages0And9OpenTheEditorOthersTheMask() throws Exception {
        // Kept in the app's cache dir so the file is readable through the path the gallery
        // provider reports.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // 300 x 200: red, green and blue thirds.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        int[] thirds = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(thirds[i]);
            // Column i spans x from 100*i to 100*(i+1): red is 0 to 100, green 100 to 200 and blue
            // 200 to 300, so the colour at a pixel shows which part of the photo a crop kept.
            new Canvas(photo).drawRect(100 * i, 0, 100 * (i + 1), 200, paint);
        }
        // PNG is lossless, so the pure colours survive the round trip and getPixel can compare
        // them exactly.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickedPath = picked.getPath();
        // Registers the provider under the authority test.gallery, so only content Uris with that
        // authority resolve; the no.such.gallery Uri below has no provider.
        Robolectric.setupContentProvider(TestGallery.class, "test.gallery");

        Videos_preview preview = openPreview();
        ShadowActivity shadow = shadowOf(preview);
        ViewPager pager = preview.findViewById(R.id.pager);
        // Page 3 is one of the pages that go through the mask screen after cropping.
        pager.setCurrentItem(3);
        settle(preview);

        // The Next button is expected to record the current page in ImageUtils.selectedEffect and
        // start a chooser for result with request code 1.
        tap(preview.findViewById(R.id.next_button));
        assertEquals(3, ImageUtils.selectedEffect);
        ShadowActivity.IntentForResult picker = startedForResult(shadow);
        assertEquals(1, picker.requestCode);
        Intent chooser = picker.intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A picker result the gallery cannot resolve: a toast, no crop screen.
        shadow.receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://no.such.gallery/images/1")));
        // An unresolvable Uri must surface as this toast and start nothing, which the null from
        // started confirms.
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(started(shadow));

        shadow.receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/7")));
        // peek leaves the recorded start in place, so startedForResult can still read it below;
        // waiting covers the case where the crop start follows work the app runs off the main
        // thread.
        waitFor(shadow::peekNextStartedActivityForResult);
        Intent cropIntent = startedForResult(shadow).intent;
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // aspectX and aspectY of 1 ask for a square crop box.
        assertEquals(1, cropIntent.getIntExtra("aspectX", 0));
        assertEquals(1, cropIntent.getIntExtra("aspectY", 0));
        String tempPath = cropIntent.getStringExtra("image-path");
        // The image-path extra names a full 300-pixel-wide copy of the picked photo, written
        // before any crop.
        assertEquals(300, BitmapFactory.decodeFile(tempPath).getWidth());

        // Cancel keeps the file and the preview opens nothing.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        // buttonNamed finds the button by its visible text in the crop screen's button row.
        buttonNamed(crop, "Cancel").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Cancel must leave the temp copy at its full width.
        assertEquals(300, BitmapFactory.decodeFile(tempPath).getWidth());
        // A cancelled crop result must start neither the mask screen nor the editor.
        shadow.receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertNull(started(shadow));

        // The user drags the box to the right end and saves: a 200 x 200 crop of green and blue.
        crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        // Idling lets the crop screen finish posted layout work, so the box has a size before it
        // is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The crop view is reached by position: the first child of the content root's first child.
        View box = ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        // The drag goes from (10, 10) to (300, 10), further than the box can travel. A square box
        // on a 300 x 200 photo is 200 x 200, so the test expects it at the right end, over x 100
        // to 300.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 10, 0));
        buttonNamed(crop, "Save").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        // Save writes the crop back over the same image-path file.
        Bitmap cropped = BitmapFactory.decodeFile(tempPath);
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // Cropped x 10 is photo x 110, which is green; cropped x 110 is photo x 210, which is
        // blue.
        assertEquals(Color.GREEN, cropped.getPixel(10, 100)); // red there if the box stayed
        assertEquals(Color.BLUE, cropped.getPixel(110, 100));

        // Page 3 goes through the mask screen, whose OK opens the editor.
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, null);
        // A successful crop result is expected to load the cropped file into the shared static
        // that the mask screen reads.
        assertEquals(200, Videos_preview.croppedBitmap.getWidth());
        ShadowActivity.IntentForResult maskStart = startedForResult(shadow);
        // 561 is the request code the preview uses for the mask screen; its result is fed back
        // with the same intent below.
        assertEquals(561, maskStart.requestCode);
        Intent maskIntent = maskStart.intent;
        assertEquals(masking_class.class.getName(), maskIntent.getComponent().getClassName());
        masking_class mask = Robolectric.buildActivity(masking_class.class, maskIntent).setup().get();
        // tap sends a down and an up at (1, 1), so the button gets a real touch sequence rather
        // than a performClick.
        tap(mask.findViewById(R.id.ok_mask));
        assertEquals(Activity.RESULT_OK, shadowOf(mask).getResultCode());
        assertNotNull(masking_class.maskedBitmap);
        shadow.receiveResult(maskIntent, Activity.RESULT_OK, null);
        // After the mask result the editor starts without a request for result, so it shows up
        // through started.
        assertEquals(MainActivity.class.getName(), started(shadow).getComponent().getClassName());

        // Pages 0 and 9 go straight to the editor.
        for (int page : new int[] {0, 9}) {
            // cropIntent is reused: the preview only needs a matching crop result to choose the
            // next screen from the current page.
            pager.setCurrentItem(page);
            settle(preview);
            shadow.receiveResult(cropIntent, Activity.RESULT_OK, null);
            ShadowActivity.IntentForResult editor = startedForResult(shadow);
            // Robolectric records a plain startActivity with request code -1, which tells it apart
            // from a start for result.
            assertEquals(-1, editor.requestCode); // a plain start, not for a result
            assertEquals(MainActivity.class.getName(),
                    editor.intent.getComponent().getClassName());
        }
    }

    @Test
    public void maskOkGivesFrameSizedImageTransparentOutsideTheShapeForEveryMaskPage() {
        // A 400 x 400 red photo; with no gesture, the check below expects it to cover 0 to 400 on
        // both axes.
        Videos_preview.croppedBitmap = redSquare(400);
        // Pages 1 to 8 each select a mask shape; a new activity is built for each so no page sees
        // another's state.
        for (int page = 1; page <= 8; page++) {
            ImageUtils.selectedEffect = page;
            masking_class mask = Robolectric.buildActivity(masking_class.class).setup().get();
            assertMaskedOnOk(mask, new RectF(0, 0, 400, 400), "page " + page);
            // Shapes 6 to 8 get no frame: their effects draw it themselves.
            assertEquals("page " + page, page >= 6, masking_class.maskedBitmap.sameAs(mask.applyMask()));
        }
        // Pages 0 and 9 have no shape; the screen still opens.
        ImageUtils.selectedEffect = 0;
        // With effect 0 there is no shape; setup must still finish without throwing.
        Robolectric.buildActivity(masking_class.class).setup();
    }

    @Test
    public void maskPhotoFollowsOneFingerDragAndTwoFingerZoomAndRotate() {
        // A 100 x 100 photo keeps the mapped corners easy to trace: its origin starts at (0, 0).
        Videos_preview.croppedBitmap = redSquare(100);
        ImageUtils.selectedEffect = 5;
        masking_class mask = Robolectric.buildActivity(masking_class.class).setup().get();
        View photo = mask.findViewById(R.id.main_image);

        // A one-finger drag from (50, 50) to (80, 90) moves the photo by (30, 40), so the matrix
        // maps the origin to (30, 40).
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 90, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 90, 0));
        float[] p = new float[2];
        mask.imageMatrix.mapPoints(p);
        assertEquals(30f, p[0], 0.01f);
        assertEquals(40f, p[1], 0.01f);

        // Second finger lands 100 px right of the first, then moves to 200 px below it:
        // twice the spread, and the line between the fingers turns by 90 degrees.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second pointer (index 1) lands at (200, 100); twoFingers keeps the first at (100,
        // 100), so the spread is 100 px along x.
        photo.dispatchTouchEvent(twoFingers(40, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
        // The second finger moves to (100, 300): the vector between the fingers goes from (100, 0)
        // to (0, 200), which is twice as long and turned by 90 degrees.
        photo.dispatchTouchEvent(twoFingers(50, MotionEvent.ACTION_MOVE, 100, 300));
        // A unit x vector maps to (0, 2): a scale of 2 and a quarter turn; mapVectors ignores
        // translation, so the earlier drag does not show up here.
        float[] v = {1, 0};
        mask.imageMatrix.mapVectors(v);
        assertEquals(0f, v[0], 0.01f);
        assertEquals(2f, v[1], 0.01f);

        // The second finger lifts and the first drags on by (10, 20): zoom and turn stay.
        RectF moved = new RectF(0, 0, 100, 100);
        // The photo's bounds before the lift are kept as the reference for the drag that follows.
        mask.imageMatrix.mapRect(moved);
        photo.dispatchTouchEvent(twoFingers(60, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        // The remaining finger moves from (100, 100) to (110, 120), so the bounds should shift by
        // exactly (10, 20) with no further zoom or turn.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_MOVE, 110, 120, 0));
        RectF dragged = new RectF(0, 0, 100, 100);
        mask.imageMatrix.mapRect(dragged);
        assertEquals(moved.left + 10, dragged.left, 0.01f);
        assertEquals(moved.bottom + 20, dragged.bottom, 0.01f);
        // The dragged bounds become the area where OK's image is expected to show red.
        moved = dragged;

        // OK's image shows the photo where the gestures put it.
        assertMaskedOnOk(mask, moved, "moved photo");
    }

    /**
     * Taps OK and checks its image where the frame leaves it uncovered: the red photo (within
     * photoArea) shows inside the mask, and it is transparent outside the mask or the photo.
     */
    private static void assertMaskedOnOk(masking_class mask, RectF photoArea, String what) {
        // Clearing first makes sure the bitmap checked below comes from this tap, not from an
        // earlier one.
        masking_class.maskedBitmap = null;
        tap(mask.findViewById(R.id.ok_mask));
        assertEquals(Activity.RESULT_OK, shadowOf(mask).getResultCode());
        Bitmap out = masking_class.maskedBitmap;
        // The output must match the frame's size; a pixel where the frame is not transparent is
        // skipped, since the frame covers it.
        Bitmap frame = mask.frameBitmap;
        assertEquals(what, frame.getWidth(), out.getWidth());
        assertEquals(what, frame.getHeight(), out.getHeight());
        // inPhoto shrinks the area by 1 px and nearPhoto grows it by 1 px, so pixels on the
        // photo's blended edge are never checked either way.
        RectF inPhoto = new RectF(photoArea);
        inPhoto.inset(1, 1);
        RectF nearPhoto = new RectF(photoArea);
        nearPhoto.inset(-1, -1);
        int transparent = 0, shown = 0;
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                int maskAlpha = Color.alpha(mask.maskBitmap.getPixel(x, y));
                // maskAlpha % 255 is nonzero only for alpha 1 to 254, so only fully on or fully
                // off mask pixels are checked.
                if (Color.alpha(frame.getPixel(x, y)) != 0 || maskAlpha % 255 != 0) {
                    continue; // under the frame, or on the mask's soft edge
                }
                String at = what + " at " + x + "," + y;
                // Inside the shape and well inside the photo the output must be exact red.
                if (maskAlpha == 255 && inPhoto.contains(x, y, x + 1, y + 1)) {
                    shown++;
                    assertEquals(at, Color.RED, out.getPixel(x, y));
                } else if (maskAlpha == 0 || !RectF.intersects(nearPhoto,
                        new RectF(x, y, x + 1, y + 1))) {
                    transparent++;
                    assertEquals(at, 0, Color.alpha(out.getPixel(x, y)));
                }
            }
        }
        // Requiring more than 100 pixels of each kind keeps a run that checked almost nothing from
        // passing.
        assertTrue(what + ": " + transparent + " transparent, " + shown + " shown",
                transparent > 100 && shown > 100);
    }

    private static Bitmap redSquare(int side) {
        // ARGB_8888, so getPixel later returns exact Color.RED.
        Bitmap red = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        return red;
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1; the first pointer always stays at (100,
     * 100) and the second is at (x1, y1).
     */
    private static MotionEvent twoFingers(long time, int action, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(),
                new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = x1;
        coords[1].y = y1;
        // Pointer count 2, then meta state 0, button state 0, x and y precision 1, and zero device
        // id, edge flags, source and flags.
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Starts the preview and waits for its background decode to put up the pages. */
    private static Videos_preview openPreview() {
        Videos_preview preview = Robolectric.buildActivity(Videos_preview.class).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        // The adapter appears only once the background decode has posted back, so waitFor polls
        // until it is non-null.
        waitFor(pager::getAdapter);
        return preview;
    }

    /** Lets a page change finish: time passes, and the host draws a frame of the screen. */
    private static void settle(Activity activity) {
        // The first idle runs the pager's scroll and posted work; drawing the decor view then
        // gives views that act during a draw pass a frame, and the second idle runs anything that
        // draw posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The effect view in the page the pager shows. */
    private static View effectViewOf(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll offset is the one in full
            // view; neighbouring pages kept by the pager have other left edges.
            if (child.getLeft() == pager.getScrollX()) {
                RelativeLayout holder = child.findViewById(R.id.fallview2);
                // The effect view is expected as the first child of the page's fallview2 holder.
                return holder.getChildAt(0);
            }
        }
        throw new AssertionError("no page shown at " + pager.getScrollX());
    }

    private static boolean highlighted(View button) {
        // A button counts as highlighted only if its background is a plain colour equal to
        // transparent_color2; any other drawable counts as not highlighted.
        return button.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) button.getBackground()).getColor()
                        == button.getContext().getColor(R.color.transparent_color2);
    }

    /** What the app started last (forgetting what it started before), or null. */
    private static Intent started(ShadowActivity shadow) {
        // Clearing after the read means later calls see only starts made after this one; null
        // means nothing was started.
        Intent intent = shadow.getNextStartedActivity();
        shadow.clearNextStartedActivities();
        return intent;
    }

    private static ShadowActivity.IntentForResult startedForResult(ShadowActivity shadow) {
        // Same as started but for starts recorded with a request code; a plain start comes back
        // with code -1.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        return started;
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Button buttonNamed(Activity activity, String text) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        // The buttons are expected in the second child of the content root, and every child of
        // that row is cast to Button.
        ViewGroup row = (ViewGroup) root.getChildAt(1);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button b = (Button) row.getChildAt(i);
            // contentEquals compares against any CharSequence, so styled button text still
            // matches.
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper until a background thread's result shows up (60 s at most). */
    private static <T> T waitFor(Supplier<T> check) {
        // A deadline of 60 seconds from the first call; passing it fails the test rather than
        // hanging it.
        long end = System.currentTimeMillis() + 60_000;
        T value;
        // A null from check means not ready yet, so a Supplier whose real result is null would
        // wait until the deadline.
        while ((value = check.get()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the callbacks a background thread has posted to the main looper, which
            // is where its result becomes visible.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the background thread time to work between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs whatever was posted together with the result, such as layout work
        // after an adapter is set.
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }
}
