/*
 * Builds ffmpeg argument arrays: one turns numbered images into an mpeg4 video, the other muxes a
 * video with an audio track.
 */
package unnamed;

public class FfmpegCommands {
    public static String[] buildImageToVideoArgs(String inputPath,String outputPath, int width, int height, int size){
        String command = "-framerate 1/0.03 -start_number 0 -i "+inputPath+" -vcodec mpeg4 -q:v 3 -r 20 -vf scale="+width+"x"+height+" "+outputPath;
        // Splitting on spaces means the paths must contain no spaces.
        return command.split(" ");
    }

    public static String[] buildMergeArgs(String videoPath,String audioPath, String outputPath){
        String command = "-i@#"+videoPath+"@#-i@#"+audioPath+"@#-vcodec@#mpeg4@#-q:v@#3@#-c:v@#copy@#-c:a@#aac@#-strict@#experimental@#-shortest@#"+outputPath;
        // The @# separator lets paths hold spaces.
        return command.split("@#");
    }
}
