// Stand-in for the FFmpeg wrapper library's exception for a command started while one runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpeg wrapper library's exception thrown by {@link com.github.hiteshsondhi88.libffmpeg.FFmpeg#execute} while an
 * earlier command's ffmpeg process is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
