/*
 * Builds the ringtone list from the app's "ringtones" asset folder, with one RingtoneItem per file
 * name in sorted order. A listing that fails with an IOException yields an empty list instead of
 * an exception.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the sound files bundled under assets/ringtones/, in name order.
 */
public class RingtoneLoader {

    public static List<RingtoneItem> load(Context context) {
        List<RingtoneItem> items = new ArrayList<>();
        try {
            String[] names = context.getAssets().list("ringtones");
            if (names != null) {
                // Plain string order puts uppercase before lowercase, so "Zed" comes before
                // "alpha".
                Arrays.sort(names);
                for (String name : names) {
                    items.add(new RingtoneItem(name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }
}
