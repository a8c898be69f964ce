package unnamed;

import java.io.Serializable;

/**
 * One promoted app as the ad cache lists it: its name, the icon file name on the server (for
 * example "12.webp"), its Play Store link, the local path of the downloaded icon and the version
 * number of its entry.
 * Every field is a String or an int, so default serialization covers all of them.
 */
public class AdItem implements Serializable {
    private int version;
    private String name;
    private String iconName;
    private String playStoreLink;
    private String localIconPath;

    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public void setName(String name){
        this.name = name;
    }
    public void setIconName(String iconName){
        this.iconName = iconName;
    }
    public void setPlayStoreLink(String playStoreLink){
        this.playStoreLink = playStoreLink;
    }
    public void setVersion(int version){
        this.version = version;
    }
    public String getName() {
        return name;
    }

    public String getIconName(){
        return iconName;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Copies from the given source into a new item and ignores this instance. The strings are
     * shared, not duplicated.
     */
    public AdItem copy(AdItem source){
        AdItem item = new AdItem();
        item.setName(source.name);
        item.setIconName(source.iconName);
        item.setPlayStoreLink(source.playStoreLink);
        item.setLocalIconPath(source.localIconPath);
        item.setVersion(source.version);
        return item;
    }

}
