package unnamed;

import android.content.Context;

import com.fenvetix.pipvideomaker.R;

import java.util.ArrayList;

/**
 * Cells of a grid section: each app's icon (loaded from its icon URL) above its name.
 */
public class AppGridAdapter extends AppListAdapter {

	public AppGridAdapter(Context context, ArrayList<AppEntry> apps) {
		super(context, apps);
		rowLayout = R.layout.lib_exit_grid_cell;
	}
}
