// Stand-in for the FFmpeg wrapper library's handler of FFmpeg.loadBinary (see the class comment).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg wrapper library's handler of {@link FFmpeg#loadBinary}: told on the main
 * thread whether an ffmpeg binary runs on this machine.
 */
public class LoadBinaryResponseHandler {

    /** An ffmpeg binary ran. */
    public void onSuccess() {
    }

    /** No ffmpeg binary runs here. */
    public void onFailure() {
    }
}
