// Stand-in for the FFmpeg wrapper library's exception for a device it cannot serve (see the class comment).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpeg wrapper library's exception for a device it cannot serve. Here the
 * command is Debian's ffmpeg, so a missing ffmpeg is reported through
 * {@link com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler#onFailure()} instead; {@link com.github.hiteshsondhi88.libffmpeg.FFmpeg#loadBinary} only declares it.
 */
public class FFmpegNotSupportedException extends Exception {
}
