// Stand-in for the FFmpeg wrapper library's exception for a device it cannot serve (see the class comment).
package unnamed;

/**
 * Stand-in for the FFmpeg wrapper library's exception for a device it cannot serve. Here the
 * command is Debian's ffmpeg, so a missing ffmpeg is reported through
 * {@link LoadBinaryResponseHandler#onFailure()} instead; {@link FFmpeg#loadBinary} only declares it.
 */
public class FFmpegNotSupportedException extends Exception {
}
