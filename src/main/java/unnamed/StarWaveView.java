/*
 * Renders frames of the blurred image with 30 star sprites and a layer of scrolling sine waves,
 * cut to the source shape and capped by a mask, plus an optional overlay. Wave shapes come from
 * WaveConfig entries. addWaves, called by setupWaves, stores them, updatePaths turns each into a
 * closed Path, and onSizeChanged rebuilds those paths once the view has a width. renderWaves
 * shifts each path by elapsed time. getfinalimage stacks background, stars, waves and overlay into
 * one reused buffer. onDraw runs a preview loop or a 200-frame capture reported to the Context,
 * which must implement AnimationCallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarWaveView extends View {
    private Context context;
    private Bitmap blurBitmap;
    /**
     * Shared by stars and waves: the wave loop sets its colour, so stars drawn in the next frame
     * receive the colour of the last wave drawn.
     */
    private Paint wavePaint;
    /**
     * Stays -1 until the first renderWaves, which stores the animation clock so wave time starts
     * at that first frame.
     */
    private long startTime = -1;
    private List<WaveConfig> waves;
    private Bitmap maskBitmap;
    private Bitmap sourceBitmap;
    private Bitmap scaledSource;
    private ArrayList<ParticleSprite> stars;
    private Bitmap buffer;
    private Bitmap waveBuffer;
    private Bitmap overlay;
    private boolean running;
    private int frameCount;

    public StarWaveView(Context context, Bitmap photo, Bitmap blurBitmap, Bitmap sourceBitmap, Bitmap maskBitmap, ArrayList<Bitmap>particles, Bitmap scaledSource){
        super(context);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waves = new ArrayList<>();
        // wavePaint must be created before initPaint styles it.
        initPaint();

        this.context = context;
        this.blurBitmap=blurBitmap;
        if(scaledSource!=null) this.scaledSource=scaledSource;
        else this.scaledSource = Bitmap.createScaledBitmap(photo,sourceBitmap.getWidth(),sourceBitmap.getHeight(),true);
        this.sourceBitmap=sourceBitmap;
        this.maskBitmap=maskBitmap;
        stars = new ArrayList<>();
        // Each star starts at the position that centres particles.get(0) in the mask, (280, 280)
        // for a 600 by 600 mask and a 40 by 40 particle, and gets a random bitmap from the list.
        for (int i = 0; i < 30; i++) {
            try {
                stars.add(new ParticleSprite(maskBitmap.getHeight()
                        , (maskBitmap.getWidth() - particles.get(0).getWidth()) / 2, (maskBitmap.getHeight() - particles.get(0).getHeight()) / 2, particles.get(new Random().nextInt(particles.size()))));
            }catch (Exception e){
                // On any exception the star is built with the third bitmap in the list instead.
                stars.add(new ParticleSprite(maskBitmap.getHeight(), (maskBitmap.getWidth() - particles.get(0).getWidth()) / 2, (maskBitmap.getHeight() - particles.get(0).getHeight()) / 2, particles.get(2)));
            }
        }
        // The result buffer matches blurBitmap and the wave layer matches the mask; both are
        // reused every frame.
        buffer=Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        waveBuffer=Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private void initPaint() {
        wavePaint.setStrokeWidth(1);
        wavePaint.setStyle(Paint.Style.FILL);
    }

    private Bitmap getfinalimage() {
        Canvas cnv=new Canvas(buffer);
        cnv.drawBitmap(blurBitmap,0,0,null);
        // Each star is drawn in its current state and then updated, so a change shows on the
        // following frame.
        for (int i = 0; i < stars.size(); i++) {
            stars.get(i).draw(cnv, wavePaint);
            stars.get(i).update();
        }
        // renderWaves returns waveBuffer itself, which is drawn at the origin of the result.
        cnv.drawBitmap(renderWaves(),0,0,null);
        if (overlay != null)
            cnv.drawBitmap(overlay, 0, 0, null);
        return buffer;
    }

    private Bitmap renderWaves() {

        Canvas cnv = new Canvas(waveBuffer);

        Paint sourcePnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        sourcePnt.setAntiAlias(true);
        sourcePnt.setFilterBitmap(true);
        sourcePnt.setDither(true);
        // The photo goes in first; the DST_IN pass below trims it and the waves to the alpha of
        // sourceBitmap.
        cnv.drawBitmap(scaledSource, 0, 0, sourcePnt);

        sourcePnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if (startTime == -1) {
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }

        // elapsed time in milliseconds
        long time = AnimationUtils.currentAnimationTimeMillis() - startTime;

        for (WaveConfig config : waves) {
            wavePaint.setColor(config.color);
            cnv.save();

            // Horizontal shift from elapsed time: speed 300 with 2.5 s elapsed gives 750 px,
            // wrapped at the wavelength so it stays below one wavelength.
            float dx = (time * 1f / 1000) * config.speed % config.wavelength;

            // BOTTOM mirrors the top-anchored path vertically about the centre of the view (the
            // view's size, not the buffer's), so the wave hangs from the lower edge instead.
            if (config.direction == Direction.BOTTOM) {
                cnv.scale(1, -1, getWidth() / 2, getHeight() / 2);
            }
            // draw the waves
            cnv.translate(dx, 0);
            cnv.drawPath(config.path, wavePaint);
            // A second copy, shifted left by wavelength times repeat, fills the gap that opens at
            // the left as dx grows.
            cnv.translate(-config.wavelength * config.repeat, 0);
            cnv.drawPath(config.path, wavePaint);
            cnv.restore();
        }

        // DST_IN keeps the photo and the waves only where sourceBitmap has alpha; the mask is then
        // drawn normally on top.
        cnv.drawBitmap(sourceBitmap, 0, 0, sourcePnt);
        sourcePnt.setXfermode(null);
        cnv.drawBitmap((maskBitmap), 0, 0, sourcePnt);

        return waveBuffer;
    }

    /**
     * Sizes come from the display metrics, not from the view. waves starts empty and is filled
     * only through addWaves, so no wave is drawn until this or addWaves runs.
     */
    public void setupWaves() {
        List<WaveConfig> configs = new ArrayList<>();

        int screenwidth = getResources().getDisplayMetrics().widthPixels;
        int screenheight = getResources().getDisplayMetrics().heightPixels;

        // On a 1080 by 1920 screen, the first wave has amplitude 153, baseline 192 and wavelength
        // 3024.
        configs.add(new StarWaveView.WaveConfig().setPhase(0).setSpeed(300).setAmplitude((int) (0.08f * screenheight)).setBaseline((int) (0.1f * screenheight)).setColor(0x6F8FC200).setWavelength((int) (screenwidth * 2.8f)));
        configs.add(new StarWaveView.WaveConfig().setPhase((float) (Math.PI / 5)).setSpeed(450).setAmplitude((int) (0.09f * screenheight)).setBaseline((int) (0.07f * screenheight)).setColor(0x6FE3A001).setWavelength((int) (screenwidth * 3.5f)));
        // setPhase is called twice here and in the next config; the later value, PI, is the one
        // kept.
        configs.add(new StarWaveView.WaveConfig().setPhase((float) (Math.PI / 3)).setSpeed(600).setAmplitude((int) (0.04f * screenheight)).setPhase((float) Math.PI).setBaseline((int) (0.14f * screenheight)).setColor(0x6FE30061).setWavelength(screenwidth * 4));
        // TOP leaves the path unflipped, so the last three waves hang from the top edge; the first
        // three keep the default BOTTOM.
        configs.add(new StarWaveView.WaveConfig().setDirection(StarWaveView.Direction.TOP).setPhase((float) (Math.PI / 6)).setSpeed(250).setAmplitude((int) (0.04f * screenheight)).setPhase((float) Math.PI).setBaseline((int) (0.14f * screenheight)).setColor(0x5F8FC200).setWavelength(screenwidth * 4));
        configs.add(new StarWaveView.WaveConfig().setDirection(StarWaveView.Direction.TOP).setPhase((float) (Math.PI / 2)).setSpeed(1200).setAmplitude((int) (0.07f * screenheight)).setBaseline((int) (0.1f * screenheight)).setColor(0x5FE3A001).setWavelength((int) (screenwidth * 2.8f)));
        configs.add(new StarWaveView.WaveConfig().setDirection(StarWaveView.Direction.TOP).setPhase((float) (Math.PI / 3)).setSpeed(450).setAmplitude((int) (0.16f * screenheight)).setBaseline((int) (0.07f * screenheight)).setColor(0x5FE30061).setWavelength((int) (screenwidth * 3.5f)));
        addWaves(configs);
    }

    /**
     * frameCount is never reset, so only the first run gets 200 onFrameCaptured calls; later starts go
     * straight to onCaptureFinished.
     */
    @Override
    protected void onDraw(Canvas target) {
        super.onDraw(target);
        if(!running){
            target.drawBitmap(getfinalimage(),0,0,null);
            invalidate();
        } else if(frameCount<200){
            // bmp is the shared buffer, so the receiver sees it overwritten by the next frame.
            Bitmap bmp=getfinalimage();
            target.drawBitmap(bmp,0,0,null);
            ((AnimationCallback)context).onFrameCaptured(bmp);
            invalidate();
            frameCount++;
        } else{
            // After the last captured frame, this view draws once more, calls onCaptureFinished
            // and does not invalidate itself.
            target.drawBitmap(getfinalimage(),0,0,null);
            ((AnimationCallback)context).onCaptureFinished();
        }
    }

    /**
     * Appends, so repeated setupWaves calls stack duplicate waves. Paths are built right away and
     * rebuilt on the next size change.
     */
    public void addWaves(List<WaveConfig> configList) {
        waves.addAll(configList);
        updatePaths();
        invalidate();
    }

    public void start(Bitmap overlay,boolean running) {
        this.overlay=overlay;
        this.running=running;
    }

    /**
     * Rebuilds every path for the new width, since P and the width-based defaults depend on it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePaths();
    }

    /**
     * Defaults of -1 are replaced in the config itself, so later size changes keep them. Before
     * layout w is 0, so the size-based defaults wait for the first size change.
     */
    private void updatePaths() {
        int w = getWidth();
        int h = getHeight();
        for (WaveConfig c : waves) {
            // The amplitude default is width / 8 once the view has a width; the baseline default
            // copies the amplitude, which can still be -1 before layout.
            if (c.amplitude == -1 && w > 0) {
                c.amplitude = getWidth() / 8;
            }
            if (c.baseline == -1) {
                c.baseline = c.amplitude;
            }
            if (c.wavelength == -1 && w > 0) {
                c.wavelength = w;
            }
            if (c.phase == -1f) {
                c.phase = 0;
            }

            // 2*PI / wavelength * x + phase
            float omega = (float) (2 * Math.PI / c.wavelength);

            // number of waveforms Per screen (P)
            int P = w / c.wavelength + (w % c.wavelength > 0 ? 1 : 0);

            // The earlier P counts the whole or partial wavelengths needed to cover the width.
            // Width 1080 with wavelength 3024 gives 0 + 1 = 1; width 0 gives P = 0 and a path
            // holding only its moveTo.
            Path path = new Path();

            // move to starting point
            path.moveTo(0, 0);

            // draw waveforms
            for (int i = 0; i < P; i++) {
                // draw individual wave
                for (int x = 0; x < c.wavelength; x++) {
                    // One point per pixel across P full wavelengths, so the path can run past the
                    // right edge (3024 points in the example above).
                    int step = c.wavelength * i + x;
                    path.lineTo((step),
                            (float) (c.baseline + c.amplitude * Math.sin(omega * step + c.phase)));
                    // After the last point the outline goes back to y = 0 and closes, giving the
                    // filled band between the top edge and the wave.
                    if (i == (P - 1) && (x == c.wavelength - 1)) {
                        path.lineTo(step, 0);
                        path.close();
                    }
                }
            }
            // Replaces any earlier path for this config.
            c.path = path;
        }
    }

    public void setblurbitmap(Bitmap blurbitmap) {
        this.blurBitmap=blurbitmap;
        invalidate();
    }

    public enum Direction {
        TOP,
        BOTTOM
    }

    /**
     * Settings of one wave. An amplitude, baseline or wavelength of -1 means a default filled in
     * by updatePaths, which also stores the built path here. Every setter returns this, so configs
     * can be chained.
     */
    public static class WaveConfig {
        int color = Color.GREEN;
        /**
         * Multiplies the wavelength in the offset of the second draw in renderWaves.
         */
        int repeat = 1;
        int amplitude = -1;
        int baseline = -1;
        int wavelength = -1;
        int speed = 0; // pixels per second
        float phase = 0f;
        Direction direction = Direction.BOTTOM;
        Path path = null;

        public WaveConfig() {
        }

        public WaveConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public WaveConfig setAmplitude(int amplitude) {
            this.amplitude = amplitude;
            return this;
        }

        public WaveConfig setBaseline(int baseline) {
            this.baseline = baseline;
            return this;
        }

        public WaveConfig setWavelength(int wavelength) {
            this.wavelength = wavelength;
            return this;
        }

        public WaveConfig setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public WaveConfig setPhase(float phase) {
            this.phase = phase;
            return this;
        }

        public WaveConfig setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }
    }
}
