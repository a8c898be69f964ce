/*
 * Renders frames in which the photo, cut to the frame's shape with the mask on top, fills with two
 * translucent sine waves that rise, flatten and scroll while particle bitmaps drift over it; the
 * result sits on the blurred image with an optional overlay. buildWaveShader paints the waves once
 * into a repeating shader when the view gets its size. renderWaves moves that shader through
 * matrix state that changes every frame, and getfinalimage copies the layer into a new bitmap.
 * start and the preview loop reset that state, and a capture run reports 310 frames to the
 * Context's AnimationCallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

import java.util.ArrayList;

public class WaveView extends View {

    public static final int FAINT_WAVE_COLOR = Color.parseColor("#28FFFFFF");
    public static final int STRONG_WAVE_COLOR = Color.parseColor("#3CFFFFFF");
    /**
     * Ten RisingImage sprites, built in the constructor and drawn only after the fill phase ends.
     */
    ArrayList<RisingImage> ripples=new ArrayList<>();
    private Context context;
    private Bitmap blurBitmap;
    private Bitmap sourceBitmap;
    private Bitmap frameBitmap;
    private Bitmap maskBitmap;
    private final int size;
    private BitmapShader waveShader;
    /**
     * The y of the shader's wave centre line, 0.9 of the view height; renderWaves uses it as the
     * vertical scale pivot.
     */
    private float waveCenterY;
    private Matrix matrix;

    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * 0.07 is the amplitude, as a fraction of height, baked into the shader; renderWaves scales by
     * waveAmplitude / 0.07.
     */
    private float waveAmplitude = 0.07f;
    private int frontColor = FAINT_WAVE_COLOR;
    private int backColor = STRONG_WAVE_COLOR;
    /**
     * Starts at 0.9 to match waveCenterY; rising toward 1.35 shifts the waves upward.
     */
    private float fillLevel = 0.9f;
    private float waveScale = 1f;
    private float waveOffset = 0f;
    private ArrayList<FloatingParticle> speckles = new ArrayList<>();
    private ArrayList<DriftParticle> glints = new ArrayList<>();
    private Bitmap overlay;
    private boolean running;
    private int progress;
    private final Bitmap scaledSource;
    private final Bitmap buffer;


    public WaveView(Context context, android.graphics.Bitmap photo, android.graphics.Bitmap blurBitmap, android.graphics.Bitmap frameBitmap, android.graphics.Bitmap maskBitmap, int size, android.graphics.Bitmap scaledSource, android.graphics.Bitmap sourceBitmap) {
        super(context);
        this.context = context;
        this.blurBitmap=blurBitmap;
        this.frameBitmap=frameBitmap;
        this.size=size;
        // Without a supplied bitmap, the photo is scaled to the frame's size so it lines up with
        // frameBitmap at the origin.
        if(sourceBitmap!=null) this.sourceBitmap=sourceBitmap;
        else this.sourceBitmap =Bitmap.createScaledBitmap(photo, frameBitmap.getWidth(), frameBitmap.getHeight(), true);
        this.scaledSource=scaledSource;
        this.maskBitmap=maskBitmap;
        // Mask-sized and reused by renderWaves every frame.
        buffer=Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        for (int i = 0; i < 10; i++) {
            // All ten ripples share scaledSource and size.
            ripples.add(new RisingImage(scaledSource,size,size));
        }
        init();
    }

    /**
     * Restores the wave state and progress, so every start replays the same rise and captures 310
     * frames; particles and ripples keep their positions.
     */
    public void start(Bitmap overlay,boolean running) {
        this.overlay=overlay;
        this.running =running;
        progress=0;
        waveAmplitude=0.07f;
        waveScale = 1f;
        fillLevel = 0.9f;
        waveOffset = 0f;
    }

    private void init() {
        matrix = new Matrix();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    private Bitmap renderWaves() {
        // evaluate the fill level
        Canvas cnv = new Canvas(buffer);

        Paint sourcePnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        sourcePnt.setAntiAlias(true);
        sourcePnt.setFilterBitmap(true);
        sourcePnt.setDither(true);
        cnv.drawBitmap(sourceBitmap, 0, 0, sourcePnt);

        sourcePnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // At most the first 10 speckles are updated and drawn, though up to 101 are added.
        int n = Math.min(10, speckles.size());
        for (int i = 0; i < n; i++) {
            FloatingParticle d = speckles.get(i);
            d.update(true);
            d.draw(cnv);
        }

        // position the wave shader and draw the wave circle
        if (waveShader != null) {
            // This branch runs only once buildWaveShader has run; the shader is reattached if an
            // earlier frame cleared it.
            if (fillPaint.getShader() == null)
                fillPaint.setShader(waveShader);
            // Scales x by waveScale and y by waveAmplitude / 0.07 around the centre line, so an
            // amplitude of 0.035 halves the wave height.
            matrix.setScale(waveScale / 1f, waveAmplitude / 0.07f,0, waveCenterY);

            // Shifts right by waveOffset view widths, which REPEAT wraps, and upward as fillLevel
            // grows: fillLevel 1.0 with height 1000 moves y by -100.
            matrix.postTranslate(waveOffset * getWidth(), (0.9f - fillLevel) * getHeight());
            waveShader.setLocalMatrix(matrix);


            // With no strokePaint the width is 0, so only the filled circle of radius width / 2 is
            // drawn.
            float width = strokePaint == null ? 0 : strokePaint.getStrokeWidth();
            if (width > 0) {
                cnv.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - width) / 2f - 1f, strokePaint);
            }
            cnv.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth()) / 2f - width, fillPaint);
        } else
            fillPaint.setShader(null);

        // Each frame below 1.35 raises fillLevel by 0.002 and lowers the amplitude by 0.00025.
        // That takes about 225 frames and ends near 0.014. Afterwards the waves only scroll,
        // faster, and the ripples are drawn and moved up.
        if(fillLevel < 1.35) {
            fillLevel += 0.002f;
            waveOffset += 0.008f;
            waveAmplitude -= 0.00025f;
        } else {
            waveOffset += 0.01f;

            for (int i = 0; i < ripples.size(); i++) {
                RisingImage currentRipple = ripples.get(i);
                currentRipple.draw(cnv);
                currentRipple.moveUp();
            }
        }
        // Up to 60 glints are drawn as they are; this loop does not move them.
        int m = Math.min(60, glints.size());
        for (int i = 0; i < m; i++) {
            DriftParticle f = glints.get(i);
            f.draw(cnv);
        }
        // DST_IN with frameBitmap trims everything in the buffer to the frame's alpha; the mask is
        // then drawn normally on top.
        cnv.drawBitmap(frameBitmap, 0, 0, sourcePnt);

        sourcePnt.setXfermode(null);
        cnv.drawBitmap((maskBitmap), 0, 0, sourcePnt);


        return buffer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildWaveShader();
    }

    private void buildWaveShader() {
        // One sine period spans the view width, with amplitude 0.07 of the height around a centre
        // at 0.9 of it.
        double xScale = (2 * Math.PI) / (getWidth());
        float yScale = (getHeight() * 0.07f);
        waveCenterY = getHeight() * 0.9f;
        float period = getWidth();
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(bmp);
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setAntiAlias(true);

        int width = getWidth() + 1;
        int height = getHeight() + 1;
        float[] waveposition = new float[width];

        // Front wave: each column is filled from the sine curve down to the bottom, and the
        // curve's y is kept for the back wave.
        p.setColor(frontColor);
        // evaluate the wave position for each column
        for (int x = 0; x < width; x++) {
            float y = (float) (waveCenterY + yScale * Math.sin(x * xScale));
            cnv.drawLine(x, y, x, height, p);
            waveposition[x] = y;
        }

        // The back wave reads the front curve a quarter period ahead, wrapping by modulo: for
        // width 1000, column 0 uses the y of column 250.
        p.setColor(backColor);
        // draw the back wave shifted by a quarter period
        int offset = (int) (period / 4f);
        for (int x = 0; x < width; x++) {
            cnv.drawLine(x, waveposition[(x + offset) % width], x, height, p);
        }

        // REPEAT lets the horizontal offset scroll without end, and CLAMP extends the edge rows,
        // so a wave shifted up still fills to the bottom.
        waveShader = new BitmapShader(bmp, Shader.TileMode.REPEAT,
                Shader.TileMode.CLAMP);

        fillPaint.setShader(waveShader);
    }

    @Override
    protected void onDraw(Canvas target) {
        // When not running, this is a preview that restarts the wave state every 310 frames.
        if(!running){
            if (progress < 310) progress++;
            else {
                progress=0;
                waveAmplitude=0.07f;
                waveScale = 1f;
                fillLevel = 0.9f;
                waveOffset = 0f;
            }
            target.drawBitmap(getfinalimage(), 0, 0, null);
            invalidate();
        } else if(progress<310){
                Bitmap bmp=getfinalimage();
                target.drawBitmap(bmp,0,0,null);
                ((AnimationCallback)context).onFrameCaptured(bmp);
                invalidate();
                progress++;
        } else{
            // After 310 captured frames, this view draws once more, calls onCaptureFinished and
            // does not invalidate itself.
            target.drawBitmap(getfinalimage(),0,0,null);
            ((AnimationCallback)context).onCaptureFinished();
        }
    }

    private Bitmap getfinalimage( ) {
        // A new bitmap per frame, so each one passed to onFrameCaptured stays unchanged.
        Bitmap finalbitmap=Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(finalbitmap);
        // One particle of each kind is added per frame, up to 101 each, sized to this size-by-size
        // bitmap.
        if(glints.size()<101)
        glints.add(new DriftParticle(scaledSource, cnv.getHeight(), cnv.getWidth()));
        if (speckles.size() < 101)
            speckles.add(new FloatingParticle(scaledSource, cnv.getHeight(), cnv.getWidth()));

        // renderWaves runs first and advances the animation; its shared buffer is copied into
        // finalbitmap right away.
        Bitmap bitmap = renderWaves();
        cnv.drawBitmap(blurBitmap, 0, 0, null);
        cnv.drawBitmap(bitmap, 0, 0, null);
        if (overlay != null)
            cnv.drawBitmap(overlay, 0, 0, null);
        return finalbitmap;
    }

    /**
     * The new background is used from the next frame on.
     */
    public void setblurbitmap(Bitmap bitmap) {
        this.blurBitmap=bitmap;
        invalidate();
    }

}
