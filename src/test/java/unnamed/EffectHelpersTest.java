/*
 * Checks the drawing helpers behind the effects: that the blur treats rows and columns alike, that
 * a falling drop wraps to the top, that the page curl restores the canvas matrix, that star waves
 * take their size from layout, and that the wave overlay reports its captured frames again on
 * every run. The drop test reads and writes private fields through reflection. The overlay test
 * hands in a Context that also implements AnimationCallback and counts each captured frame in a
 * shared array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The blur, the drops, the page curl and the wave views that the effects draw with. */
@RunWith(RobolectricTestRunner.class)
public class EffectHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blurOfRowStripesIsTheTransposeOfTheBlurOfColumnStripes() {
        // A 16-pixel square keeps the blur cheap while still leaving inner pixels whose neighbours
        // are all inside the image.
        int side = 16;
        Bitmap rows = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Bitmap columns = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        for (int a = 0; a < side; a++) {
            for (int b = 0; b < side; b++) {
                // Each row a, or each column, gets its own grey from a × 37 mod 256; for example a
                // = 7 gives 259 mod 256 = 3.
                int grey = a * 37 % 256;
                // rows has one shade per row (y = a) and columns one per column (x = a), so each
                // image is the other's transpose.
                rows.setPixel(b, a, Color.rgb(grey, grey, grey));
                columns.setPixel(a, b, Color.rgb(grey, grey, grey));
            }
        }
        // Both images are blurred with the same arguments.
        Bitmap blurredRows = ImageUtils.blurBitmap(rows, 1f, 3);
        Bitmap blurredColumns = ImageUtils.blurBitmap(columns, 1f, 3);
        for (int a = 0; a < side; a++) {
            for (int b = 0; b < side; b++) {
                // A blur that treats both axes alike gives the pixel (b, a) of one the same value
                // as the pixel (a, b) of the other.
                assertEquals("row " + a + " column " + b,
                        blurredRows.getPixel(b, a), blurredColumns.getPixel(a, b));
            }
        }
    }

    @Test
    public void fallingDropWrapsToJustAboveTheTop() {
        AnimatedDrop drop = new AnimatedDrop(context.getResources(), 100, 100, "0");
        Bitmap image = ReflectionHelpers.getField(drop, "image");
        int bottom = ReflectionHelpers.getField(drop, "bottom");
        // Puts the drop exactly at its bottom limit before one update.
        ReflectionHelpers.setField(drop, "y", (float) bottom);
        drop.update(true);
        // After the update the drop sits one image height above the top, so it slides back into
        // view.
        assertEquals(-image.getHeight(), (float) ReflectionHelpers.getField(drop, "y"), 0f);
    }

    @Test
    public void pageCurlTakesIntBoundsAndLeavesTheCanvasUnmoved() {
        // The curl's image is 50×50 but it is drawn into 200×200 bounds.
        PageCurlDrawable curl = new PageCurlDrawable(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        curl.setBounds(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        curl.draw(canvas);
        // An identity matrix after drawing means every transform the curl applied was undone.
        assertEquals(new Matrix(), canvas.getMatrix());
    }

    @Test
    public void starWavesWithoutAWavelengthWaitForLayoutThenSpanTheWidth() {
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        StarWaveView view = new StarWaveView(context, square, square, square, square,
                new ArrayList<>(Collections.singletonList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))), null);
        // A new WaveConfig with its wavelength left unset.
        StarWaveView.WaveConfig wave = new StarWaveView.WaveConfig();
        view.addWaves(Collections.singletonList(wave));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // Once laid out, the wavelength is the view's 100 px width, and the amplitude is an eighth
        // of it, 100 / 8 = 12 in integer division.
        assertEquals(100, wave.wavelength);
        assertEquals(100 / 8, wave.amplitude);
    }

    @Test
    public void waveOverlayRecordsAllFramesAgainOnASecondRun() {
        // A one-element array, so Recorder can raise a count that the test reads.
        int[] frames = new int[1];
        Context recorder = new Recorder(context, frames);
        Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The Recorder is the view's Context and also the callback that counts captured frames.
        WaveOverlayView view = new WaveOverlayView(recorder, square, square, 48, square, square, square);
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        for (int run = 1; run <= 2; run++) {
            // Each setOverlay call starts a new run over the same bitmap.
            view.setOverlay(square, true);
            for (int i = 0; i < 151; i++) {
                view.draw(canvas);
            }
            // 151 draws yield 150 captures per run, and the count adds up: 150 after the first
            // run, 300 after the second.
            assertEquals(150 * run, frames[0]);
        }
    }

    private static class Recorder extends ContextWrapper implements AnimationCallback {
        private final int[] frames;

        Recorder(Context base, int[] frames) {
            super(base);
            this.frames = frames;
        }

        @Override
        public void onFrameCaptured(Bitmap bitmap) {
            // Counts each captured frame in the array the test shares.
            frames[0]++;
        }

        @Override
        public void onCaptureFinished() {
        }
    }
}
