package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvetix.pipvideomaker.R;

import java.util.ArrayList;

/**
 * Rows of a list section: each app's icon (loaded from its icon URL) beside its name.
 */
public class AppListAdapter extends BaseAdapter {

	Context context;

	ArrayList<AppEntry> apps;

	int rowLayout = R.layout.lib_exit_list_row;

	public AppListAdapter(Context context, ArrayList<AppEntry> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		AppEntry app = apps.get(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(app.appName);
		Glide.with(context).load(app.iconUrl).into((ImageView) convertView.findViewById(R.id.app_icon));
		return convertView;
	}
}
