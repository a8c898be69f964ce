package unnamed;

import java.io.Serializable;

/**
 * Every field is a String or an int, so default serialization covers all of them.
 */
public class ProjectItem implements Serializable {
    private int duration;
    private String name;
    private String imagePath;
    private String audioPath;
    private String videoPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setName(String name){
        this.name = name;
    }
    public void setImagePath(String imagePath){
        this.imagePath = imagePath;
    }
    public void setAudioPath(String audioPath){
        this.audioPath = audioPath;
    }
    public void setDuration(int duration){
        this.duration = duration;
    }
    public String getName() {
        return name;
    }

    public String getImagePath(){
        return imagePath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Copies from the given source into a new item and ignores this instance. The strings are
     * shared, not duplicated.
     */
    public ProjectItem copy(ProjectItem source){
        ProjectItem item = new ProjectItem();
        item.setName(source.name);
        item.setImagePath(source.imagePath);
        item.setAudioPath(source.audioPath);
        item.setVideoPath(source.videoPath);
        item.setDuration(source.duration);
        return item;
    }

}
