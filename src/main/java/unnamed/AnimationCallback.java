package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the frames an effect view renders while it records, then the end of the recording.
 * The effect views cast their context to this, so the activity hosting a recording view
 * (MainActivity) must implement it.
 */
public interface AnimationCallback {

    /**
     * One rendered frame. Some views reuse the bitmap for the next frame, so a receiver that keeps
     * it must copy or save it before returning.
     */
    void onFrameCaptured(Bitmap bitmap);

    /**
     * The recording has ended; no further frames follow.
     */
    void onCaptureFinished();
}
