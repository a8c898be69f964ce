// Stand-in for the FFmpeg wrapper library's handler of FFmpeg.execute (see the class comment).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg wrapper library's handler of {@link FFmpeg#execute}. The calls arrive on
 * the thread that called execute, in this order: onStart, onProgress for each output line,
 * onSuccess or onFailure with the whole output, onFinish.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line ffmpeg printed (its log and progress lines). */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with status 0; message is its output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited with another status or could not be started; message is its output. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
