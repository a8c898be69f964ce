/*
 * Builds paths under a Pipvideomaker folder at the external storage root and creates those folders
 * when absent. createDirectories makes three of them at once; each getter creates its own folder
 * if needed and returns the path without a trailing slash.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class AppDirectories {
    public static void createDirectories(){

        String[] dirs = new String[]{"/.image_input","/my_video","/Sounds"};
        for(String dir : dirs) {
            File file = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker" + dir);
            if(!file.exists()) {
                // mkdirs also creates the Pipvideomaker parent when it is missing; its result is
                // ignored.
                file.mkdirs();
            }
        }
    }
    public static String getImageInputDir(){
        File file = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker/.image_input");
        if(!file.exists()){
            // mkdir creates only the last segment, so it succeeds only when Pipvideomaker already
            // exists; the path is returned whether or not creation worked.
            file.mkdir();
        }
        return Environment.getExternalStorageDirectory() + "/Pipvideomaker/.image_input";
    }

    public static String getImageInput1Dir(){
        File file = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker/.image_input1");
        if(!file.exists()){
            file.mkdir();
        }
        return Environment.getExternalStorageDirectory() + "/Pipvideomaker/.image_input1";
    }
    public static String getMyVideoDir(){
        File file = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker/my_video");
        if(!file.exists()){
            file.mkdir();
        }
        return Environment.getExternalStorageDirectory() + "/Pipvideomaker/my_video";
    }

    public static String getMyVideo1Dir(){
        File file = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker/my_video1");
        if(!file.exists()){
            file.mkdir();
        }
        return Environment.getExternalStorageDirectory() + "/Pipvideomaker/my_video1";
    }
}
