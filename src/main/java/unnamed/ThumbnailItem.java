/*
 * Holds one thumbnail entry: an icon drawable plus title, subtitle and detail strings, all set
 * only through the constructor.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class ThumbnailItem {

    private Drawable icon;
    private String title;
    private final String subtitle;
    private final String detail;

    public ThumbnailItem(Drawable icon, String title, String subtitle, String detail){
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }
}
