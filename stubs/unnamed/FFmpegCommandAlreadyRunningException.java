// Stand-in for the FFmpeg wrapper library's exception for a command started while one runs.
package unnamed;

/**
 * Stand-in for the FFmpeg wrapper library's exception thrown by {@link FFmpeg#execute} while an
 * earlier command's ffmpeg process is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
