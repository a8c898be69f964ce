// Stand-in for the MoreAppActivity of the app maker's exit-page library: the screen a section
// header of the exit page opens. It lists the apps of the chosen section (ExitAppsData.selectedTitle,
// apps from the JSON array ExitAppsData.selectedAppsJson), one row of icon and name each.
package com.android.support.exitpage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvetix.pipvideomaker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ExitAppsData;

public class MoreAppActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(ExitAppsData.selectedTitle);

		ArrayList<JSONObject> apps = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONArray(ExitAppsData.selectedAppsJson);
			for (int i = 0; i < array.length(); i++) {
				apps.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<JSONObject>(this, R.layout.lib_exit_list_row, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.lib_exit_list_row, parent, false);
				}
				JSONObject app = getItem(position);
				((TextView) convertView.findViewById(R.id.app_name)).setText(app.optString("app_name"));
				Glide.with(MoreAppActivity.this).load(app.optString("icon_url"))
						.into((ImageView) convertView.findViewById(R.id.app_icon));
				return convertView;
			}
		});
		setContentView(list);
	}
}
