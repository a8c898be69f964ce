/*
 * Shows the stickers in a grid and returns the one the user taps. onCreate reads the screen width,
 * and StickerAdapter uses it to make each cell a square a quarter of that width. The adapter loads
 * each resource id with Glide and hides the cell's progress bar when loading ends. A tap decodes
 * the chosen resource into the static selectedBitmap, sets RESULT_OK and finishes, so the caller
 * reads the sticker from that field.
 */
package com.fenvetix.pipvideomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class Stickers extends Activity
{
	/**
	 * Filled in onCreate before the adapter is attached; each cell is a quarter of it, e.g. 270 px
	 * on a 1080 px wide screen.
	 */
	public int screenWidth;
	/**
	 * The grid position is the index into this array, both for drawing a cell and for the tapped
	 * sticker, so this order sets the grid order.
	 */
	public Integer[] stickerResIds = new Integer[]{
			R.mipmap.sticker1,R.mipmap.sticker2, R.mipmap.sticker3, R.mipmap.sticker4,
			R.mipmap.sticker5,R.mipmap.sticker6, R.mipmap.sticker7, R.mipmap.sticker8,
			R.mipmap.sticker9,R.mipmap.sticker10,R.mipmap.sticker11,R.mipmap.sticker12,
			R.mipmap.sticker13,R.mipmap.sticker14,R.mipmap.sticker15,R.mipmap.sticker16,
			R.mipmap.sticker17,R.mipmap.sticker18,R.mipmap.sticker19,R.mipmap.sticker20,
			R.mipmap.sticker21,R.mipmap.sticker22,R.mipmap.sticker23,R.mipmap.sticker24,
			R.mipmap.sticker25,R.mipmap.sticker26,R.mipmap.sticker27,R.mipmap.sticker28,
			R.mipmap.sticker29,R.mipmap.sticker30,R.mipmap.sticker31,R.mipmap.sticker32,
			R.mipmap.sticker33,R.mipmap.sticker34,R.mipmap.sticker35,R.mipmap.sticker36,
			R.mipmap.sticker37,R.mipmap.sticker38,R.mipmap.sticker39,R.mipmap.sticker40
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickers);
		DisplayMetrics displayMetrics= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth= displayMetrics.widthPixels;
		GridView gridView= (GridView)findViewById(R.id.grid);
		// The activity is passed twice: once as the owner of the ids and width, once as the
		// context for the inflater.
		gridView.setAdapter(new StickerAdapter(this,this));
		gridView.setOnItemClickListener(new StickerClickListener(this));
	}

	/**
	 * Static, so the picked bitmap can still be read after this activity finishes; it keeps the
	 * last pick until a new tap replaces it.
	 */
	public static Bitmap selectedBitmap;
	class StickerClickListener implements AdapterView.OnItemClickListener
	{
		final Stickers activity;

        StickerClickListener(Stickers activity)
		{
			super();
			this.activity= activity;
		}

		public void onItemClick(AdapterView<?> av,View v,int position,long id)
		{
			// Decodes the resource again as a plain Bitmap; the images Glide loaded for the grid
			// are not reused here.
			selectedBitmap= BitmapFactory.decodeResource(activity.getResources(),activity.stickerResIds[position]);
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}



	public class StickerAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		final Stickers activity;

		public StickerAdapter(Stickers activity,Context context)
		{
			this.activity= activity;
			inflater= LayoutInflater.from(context);
		}

		public int getCount()
		{
			// One cell per resource id, so 40 cells.
			return activity.stickerResIds.length;
		}

		public Object getItem(int position)
		{
			// Clicks work from position alone, so no item object or stable id is supplied.
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position,View convertView,ViewGroup parent)
		{
			ViewHolder vh;
			// A new cell is inflated once and its holder is stored as the tag; recycled cells come
			// back with that holder.
			if(convertView== null)
			{
				convertView= inflater.inflate(R.layout.categorycontext,null);
				vh= new ViewHolder(this);
				vh.progress= (ProgressBar)convertView.findViewById(R.id.progress);
				vh.image= (ImageView)convertView.findViewById(R.id.categoryimage);
				convertView.setTag(vh);
			}
			else
			{
				vh= (ViewHolder)convertView.getTag();
			}
			// Set on every bind, so recycled cells get the same square size; the padding is 8 px
			// on each side.
			vh.image.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth/4,activity.screenWidth/4));
			vh.image.setAdjustViewBounds(true);
			vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			vh.image.setPadding(8,8,8,8);

			final ViewHolder holderRef= vh;
			// hide the progress bar once loading finishes, whether it failed or not
			Glide.with(activity.getApplicationContext()).load(activity.stickerResIds[position]).listener(new RequestListener<Integer,GlideDrawable>()
			{
				// Both callbacks return false, which leaves Glide to put the image or the failure
				// into the target as usual.
				public boolean onException(Exception e,Integer model,Target<GlideDrawable> target,boolean isFirstResource)
				{
					holderRef.progress.setVisibility(View.GONE);
					return false;
				}

				public boolean onResourceReady(GlideDrawable resource,Integer model,Target<GlideDrawable> target,boolean isFromMemoryCache,boolean isFirstResource)
				{
					holderRef.progress.setVisibility(View.GONE);
					return false;
				}
			}).into(vh.image);
			return convertView;
		}

		/**
		 * Caches the cell's two child views, so findViewById runs once per inflated cell.
		 */
		class ViewHolder
		{
			ImageView image;
			ProgressBar progress;
			final StickerAdapter adapter;

			ViewHolder(StickerAdapter adapter)
			{
				super();
				this.adapter= adapter;
			}
		}
	}
}
