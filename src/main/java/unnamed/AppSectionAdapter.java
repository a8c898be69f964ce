/*
 * Lays out a vertical list of app sections, one row per title, with a spacer row at the first and
 * at the last position. Each position is its own view type, so onCreateViewHolder picks the layout
 * by position: positions 2 and 4 get a list layout and the other inner positions get a grid.
 * onBindViewHolder parses that section's JSON, stored in sectionApps under "key" plus the
 * position, into AppEntry objects. It hands them to an AppListAdapter or an AppGridAdapter.
 * Tapping a section header stores its title and raw JSON in static ExitAppsData fields, then
 * starts MoreAppActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.support.exitpage.MoreAppActivity;
import com.android.support.exitpage.view.ExpandableHeightGridView;
import com.android.support.exitpage.view.ExpandableHeightListView;
import com.balysv.materialripple.MaterialRippleLayout;
import com.fenvetix.pipvideomaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	
	/**
	 * Section JSON arrays keyed by "key" plus the row position, for example "key3" for the row at
	 * position 3.
	 */
	HashMap<String, String> sectionApps = new HashMap<String, String>();
	
	Context context;
	
	Typeface titleFont;
	
	ArrayList<String> titles;
	
	/**
	 * Position of the bottom spacer, fixed at construction from titles.size(). titles must not
	 * change size afterwards, or this value and getItemCount stop agreeing.
	 */
	int lastIndex = 0;
	
	public AppSectionAdapter(Context context, ArrayList<String> titles,
			HashMap<String, String> sectionApps) {
		super();
		
		this.sectionApps = sectionApps;
		this.titles = titles;
		this.context = context;
		
		titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Bold.ttf");
		
		// With seven titles, positions run 0 to 6. Position 0 is the top spacer and 6 the bottom
		// one, 2 and 4 are lists, and 1, 3 and 5 are grids; together the inner rows read key1
		// through key5.
		lastIndex = titles.size()-1;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		View v;
		
		// The last-position check comes before the switch, so if lastIndex is 0, 2 or 4, that row
		// becomes a spacer instead of its usual layout.
		if(viewType == lastIndex)
		{
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_exit_item_extra_space, parent, false);
			holder = new SpacerHolder(v);
			return holder;
		}
		
		switch(viewType)
		{
		case 0:
			
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_exit_top_space_layout, parent, false);
			holder = new TopSpaceHolder(v);
			break;
		case 2:
			
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_exit_layout_comon_list, parent, false);
			holder = new SectionListHolder(v);
			break;
		case 4:
			
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_exit_layout_comon_list, parent, false);
			holder = new SectionListHolder(v);
			break;
		
		default:
			
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_exit_layout_comon_grid, parent, false);
			holder = new SectionGridHolder(v);
			break;
		}
		
		return holder;
	}
	
	/**
	 * Returning the position makes every row a distinct view type. A holder is therefore reused
	 * only for the same position, and the type doubles as the row index in the header click
	 * handlers.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		// Spacer rows have nothing to bind.
		if((position != lastIndex) && (position != 0))
		{
			ArrayList<AppEntry> allData = new ArrayList<AppEntry>();
			
			JSONArray array = new JSONArray();
			
			// If the stored string is not a valid JSON array, the empty array created above is
			// kept and the section shows no entries.
			try {
				array = new JSONArray(sectionApps.get("key"+position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Random rand = new Random();
			// An item missing any of the five required keys throws JSONException and is skipped,
			// while the remaining items are still added.
			for (int i = 0; i < array.length(); i++) {
			    try {
			        JSONObject item = new JSONObject(array.get(i).toString());
			        
			        // Each of the four filler values is drawn independently as
			        // rand.nextInt(length), uniform over its array. Each filler array must be
			        // non-empty, since nextInt(0) throws and that exception is not caught here.
			        allData.add(new AppEntry(
			        		
			        		item.getString("app_name"), 
			        		
			        		item.getString("icon_url"), 
			        		item.getString("banner_url"),
			        		item.getString("pkg_name"),
			        		item.getString("app_desc"),
			        		"" + ExitAppsData.primaryFillerValues[rand.nextInt(ExitAppsData.primaryFillerValues.length - 
								0) + 0], 
			        		
			        			"" + ExitAppsData.secondaryFillerValues[rand.nextInt(ExitAppsData.secondaryFillerValues.length - 
										0) + 0],
			        			"" + ExitAppsData.tertiaryFillerValues[rand.nextInt(ExitAppsData.tertiaryFillerValues.length - 
										0) + 0],
			        			
			        			"" + ExitAppsData.quaternaryFillerValues[rand.nextInt(ExitAppsData.quaternaryFillerValues.length - 
										0) + 0]
			        		
			        		));
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			}
			
			
			switch(holder.getItemViewType())
			{
			
			case 2:
				
				SectionListHolder slHolder = (SectionListHolder) holder;
				
				MaterialRippleLayout rippleLayout = (MaterialRippleLayout) slHolder.itemView.findViewById(R.id.header_view);
				// Both statics are written before the activity starts, and each header tap
				// overwrites the values left by the previous one.
				rippleLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						ExitAppsData.selectedTitle = "" + titles.get(position);
						ExitAppsData.selectedAppsJson = sectionApps.get("key"+holder.getItemViewType());
						

						Intent intent = new Intent(context, MoreAppActivity.class);
						context.startActivity(intent);
						
					}
				});
				
				slHolder.title.setText("" + titles.get(position));
				slHolder.title.setTypeface(titleFont);
				
				// Asking the parent not to intercept lets the nested list take the touch stream.
				// Returning false leaves the event to the list's own handling.
				slHolder.list.setOnTouchListener(new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				      // Disallow the touch request for parent scroll on touch of child view
				      v.getParent().requestDisallowInterceptTouchEvent(true);
				      return false;
				    }
				});
				
				slHolder.list.setExpanded(true);
				slHolder.list.setAdapter(new AppListAdapter(context, allData));
				
				break;
			// Same binding as case 2; both list rows share one layout and holder type.
			case 4:
				
				slHolder = (SectionListHolder) holder;
				
				rippleLayout = (MaterialRippleLayout) slHolder.itemView.findViewById(R.id.header_view);
				rippleLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						ExitAppsData.selectedTitle = "" + titles.get(position);
						ExitAppsData.selectedAppsJson = sectionApps.get("key"+holder.getItemViewType());
						

						Intent intent = new Intent(context, MoreAppActivity.class);
						context.startActivity(intent);
					}
				});
				
				slHolder.title.setText("" + titles.get(position));
				slHolder.title.setTypeface(titleFont);
				
				slHolder.list.setOnTouchListener(new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				      // Disallow the touch request for parent scroll on touch of child view
				      v.getParent().requestDisallowInterceptTouchEvent(true);
				      return false;
				    }
				});
				
				slHolder.list.setExpanded(true);
				slHolder.list.setAdapter(new AppListAdapter(context, allData));
				
				break;
			
				// Every other inner position uses the grid holder created by the default branch of
				// onCreateViewHolder.
				default:
					
					SectionGridHolder sgHolder = (SectionGridHolder) holder;
					
					rippleLayout = (MaterialRippleLayout) sgHolder.itemView.findViewById(R.id.header_view);
					rippleLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							

							ExitAppsData.selectedTitle = "" + titles.get(position);
							ExitAppsData.selectedAppsJson = sectionApps.get("key"+holder.getItemViewType());
							

							Intent intent = new Intent(context, MoreAppActivity.class);
							context.startActivity(intent);
							
						}
					});
					
					sgHolder.title.setText("" + titles.get(position));
					sgHolder.title.setTypeface(titleFont);
					
					sgHolder.grid.setOnTouchListener(new View.OnTouchListener() {
					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					      // Disallow the touch request for parent scroll on touch of child view
					      v.getParent().requestDisallowInterceptTouchEvent(true);
					      return false;
					    }
					});
					
					sgHolder.grid.setExpanded(true);
					sgHolder.grid.setAdapter(new AppGridAdapter(context, allData));
					
				break;
			}
		}
	}


	/**
	 * The count includes both spacer rows as well as the sections.
	 */
	@Override
	public int getItemCount()
	{
		return titles.size();
	}

	/**
	 * Holds the top spacer row at position 0.
	 */
	class TopSpaceHolder extends RecyclerView.ViewHolder
	{
		View view;
		
		public TopSpaceHolder(View v) {
			super(v);
			view = v;
		}
	}
	
	/**
	 * Holds the bottom spacer row at lastIndex.
	 */
	class SpacerHolder extends RecyclerView.ViewHolder
	{
		View view;
		
		public SpacerHolder(View v) {
			super(v);
			view = v;
		}
	}
	
	class SectionGridHolder extends RecyclerView.ViewHolder
	{
		public TextView title;
		public ExpandableHeightGridView grid;
		View itemView;
		
		public SectionGridHolder(View v) {
			super(v);
			itemView = v;
			title = (TextView) v.findViewById(R.id.title);
			grid = (ExpandableHeightGridView) v.findViewById(R.id.gv);
		}
	}
	
	class SectionListHolder extends RecyclerView.ViewHolder
	{
		public TextView title;
		public ExpandableHeightListView list;
		View itemView;
		
		public SectionListHolder(View v) {
			super(v);
			itemView = v;
			title = (TextView) v.findViewById(R.id.title);
			list = (ExpandableHeightListView) v.findViewById(R.id.lv);
		}
	}
}
