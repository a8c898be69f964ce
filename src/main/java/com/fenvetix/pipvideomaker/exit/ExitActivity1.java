/*
 * Shows an exit screen of six animated app tiles, and tapping a tile opens its store link. The
 * tiles are filled from a cached list file on external storage, which AdCacheManager parses into
 * AdItem entries. When that file is missing or empty, the built-in links and names are used
 * instead. After the first bind, a poller on the shared handler checks
 * Launch_main.isExitAdsReady() every two seconds. Once it returns true, the poller rereads the
 * file half a second later and rebinds the tiles. onDestroy clears the handler's pending posts.
 */
package com.fenvetix.pipvideomaker.exit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.pipvideomaker.Launch_main;
import com.fenvetix.pipvideomaker.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdCacheManager;
import unnamed.AdItem;

/**
 * Exit screen with six fixed app tiles. The close button and the back key set result
 * Activity.RESULT_OK. The back button only finishes, so the caller then sees the default
 * RESULT_CANCELED.
 */
public class ExitActivity1 extends Activity {

	/**
	 * Path of the cached list file under the external storage root. readAdsFile reads it on
	 * creation and again once the poller sees that the list is ready.
	 */
	String adFilePath = Environment.getExternalStorageDirectory()
			+ "/.AdCache/exitAds.txt";

	String adsJson;
	Handler handler = new Handler();

	/**
	 * imageIds and nameIds are index-aligned: slot i pairs the image and name views at the same
	 * index, so both arrays must keep the same length.
	 */
	int[] imageIds = { R.id.img1o, R.id.img2o, R.id.img3o, R.id.img4o,
			R.id.img5o, R.id.img6o };

	int[] nameIds = { R.id.name1o, R.id.name2o, R.id.name3o, R.id.name4o,
			R.id.name5o, R.id.name6o };

	/**
	 * Built-in fallback entries, paired with appNames by index: entry k gets marketUrls[k] as its
	 * store link and appNames[k] as its name.
	 */
	String[] marketUrls = {
			"market://details?id=sample_studio.textmirrorpip",
			"market://details?id=best.birthdayphotoframe.Greetings",
			"market://details?id=cc.faceprojector.faceprojectorsimulator",
			"market://details?id=alert.flashoncallandsms.flashoncall",
			"market://details?id=today.live_wallpaper.lady_bugs_magic_wallpaper_2015",
			"market://details?id=today.live_wallpaper.ripple_4D_live_wallpaper" };

	String[] appNames = new String[] { "Text Mirror Pip - Text Art, pictures editer",
			"Birthday - Photo Frames,Greetings,cake with name",
			"Face Projector App", "Flash On Call & Sms",
			"Bugs On Screen Live Wallpaper", "4D Ripple Live Wallpaper" };

	ArrayList<AdSlot> slots = new ArrayList<AdSlot>();

	/**
	 * Entries shown on the tiles, with ads[i] going to slot i. Tile click handlers read this field
	 * when tapped, so a later reload changes what a tile opens.
	 */
	private ArrayList<AdItem> ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.exit_new);

		Animation a = AnimationUtils.loadAnimation(ExitActivity1.this,
				R.anim.tilt);

		findViewById(R.id.back_exit).setOnClickListener(new BackClickListener(ExitActivity1.this));

		findViewById(R.id.more_exit).setOnClickListener(new MoreAppsClickListener(ExitActivity1.this));

		findViewById(R.id.close_exit).setOnClickListener(new CloseClickListener(ExitActivity1.this));
		for (int i = 0; i < imageIds.length; i++) {
			AdSlot v = new AdSlot();
			v.image = (ImageView) findViewById(imageIds[i]);
			v.name = (TextView) findViewById(nameIds[i]);
			// One Animation instance is started on all six tile images.
			v.image.startAnimation(a);
			slots.add(v);
		}
		// Starts as an empty list so that bindSlots and the fallback loop still have a list when
		// reading or parsing throws.
		ads = new ArrayList<AdItem>();
		try {
			adsJson = readAdsFile();
			if (adsJson.length() > 0)
				ads = AdCacheManager.parseAdList(adsJson, 0);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// Built-in entries are added only when the file is absent or empty. When the file has
		// content, its exit_ads entries were parsed into ads above.
		if((adsJson == null) || (adsJson.length() <= 0))
		{
			for (int k = 0; k < marketUrls.length; k++) {
				AdItem adItem = new AdItem();
				adItem.setPlayStoreLink(marketUrls[k]);
				adItem.setName(appNames[k]);
				ads.add(adItem);
			}
		}
		
		bindSlots();

		// A zero delay runs the first readiness check on a later pass of the main loop, after
		// onCreate has returned.
		handler.postDelayed(new ReadyPoller(), 0);

	}

	/**
	 * Re-posts itself every 2000 ms until the ready flag is true, then stops polling. The reload
	 * runs 500 ms after that on a new Handler. It rebinds only when the reread file is non-empty,
	 * so otherwise the list already on screen is kept.
	 */
	class ReadyPoller implements java.lang.Runnable {
		@Override
		public void run() {
			try {
				if(Launch_main.isExitAdsReady())
				{
					runOnUiThread(new java.lang.Runnable() {
						
						@Override
						public void run() {
							new Handler().postDelayed(new java.lang.Runnable() {
								
								@Override
								public void run() {
									String json= null;
									try {
										json = readAdsFile();
										if (json.length() > 0)
											ads = AdCacheManager.parseAdList(json, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if((json != null) && (json.length() > 0))
									{
										bindSlots();
									}
								}
							}, 500);
						}
					});
					
				}
				else
				{
					handler.postDelayed(this, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills slot i from ads[i] for each index below ads.size(). With four entries, for example,
	 * slots 4 and 5 keep whatever they showed before and get no new click listener.
	 */
	private void bindSlots() {

		for (int i = 0; i < slots.size(); i++) {
			final AdSlot v = slots.get(i);

			final int j = i;
			if (j < ads.size()) {
				try {

					// Any failure to load the icon is swallowed, so the name and the click handler
					// are still set.
					v.image.setImageURI(Uri.parse(ads.get(j)
							.getLocalIconPath()));
				} catch (Exception e) {
				}
				v.name.setText(ads.get(i).getName());
				v.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Opens the link with ACTION_VIEW. A failure, such as no app handling
							// the URI, is only logged.
							Uri uri = Uri.parse(ads.get(j).getPlayStoreLink());
							Intent myAppLinkToMarket = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(myAppLinkToMarket);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		}

	}

	class AdSlot {

		ImageView image;
		TextView name;
	}

	@Override
	public void onBackPressed() {
		
		setResult(RESULT_OK);
		finish();
	}

	class CloseClickListener implements View.OnClickListener {

		public CloseClickListener(ExitActivity1 exitActivity1) {
			super();
		}

		@Override
		public void onClick(View arg0) {
			
			setResult(RESULT_OK);
			finish();
		}
	}

	class MoreAppsClickListener implements View.OnClickListener {

		public MoreAppsClickListener(ExitActivity1 exitActivity1) {
			super();
		}

		@Override
		public void onClick(View arg0) {
			
			Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en");
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(myAppLinkToMarket);
		}
	}

	class BackClickListener implements View.OnClickListener {

		public BackClickListener(ExitActivity1 exitActivity1) {
			super();
		}

		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	/**
	 * Returns the file's lines joined with no separator. Returns an empty string when the file is
	 * absent or a read fails partway, so callers test length() rather than null.
	 */
	public String readAdsFile() {
		StringBuilder jsonBuilder = new StringBuilder();

		File file = new File(adFilePath);
		if (file.exists()) {

			BufferedReader br = null;
			try {

				String line;
				br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					jsonBuilder.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (jsonBuilder.length() > 0) {
					jsonBuilder.delete(0, jsonBuilder.length());
				}
			} finally {
				try {
					if (br != null) {
						br.close();

					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return jsonBuilder.toString();
		}

		return jsonBuilder.toString();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (handler != null) {
			// Removing all callbacks drops any pending ReadyPoller post, so polling ends once the
			// screen is gone.
			handler.removeCallbacksAndMessages(null);
			
		}
	}
}
