/*
 * Shows a swipeable gallery of ten animated photo effects, then takes the chosen effect through
 * image picking, cropping and on to the next screen. onCreate builds a row of ten tinted shape
 * buttons and starts PhotoDecodeTask, which decodes and scales the shared bitmaps off the UI
 * thread. Only that task's onPostExecute installs AnimPagerAdapter, whose pages each hand those
 * bitmaps to one effect view. The buttons and the pager keep a single highlight in step through
 * selectedIndex. Releasing the next button records the current page and opens a picker; the result
 * flows through onActivityResult, SaveSelectedImageTask and the cropper, and ends in MainActivity
 * either directly or after the masking screen.
 */
package com.fenvetix.pipvideomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvetix.pipvideomaker.Crop.CropImage;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;
import unnamed.AppDirectories;
import unnamed.BlurHelper;
import unnamed.BlurRevealView;
import unnamed.BlurTransitionView;
import unnamed.BubbleRevealView;
import unnamed.ImageUtils;
import unnamed.LoadingDialog;
import unnamed.ParticleMaskView;
import unnamed.ParticleSceneView;
import unnamed.ResourceBitmapLoader;
import unnamed.ScrollingFrameView;
import unnamed.StarWaveView;
import unnamed.SwingingView;
import unnamed.WaveOverlayView;
import unnamed.WaveView;

public class Videos_preview extends Activity {

	PagerAdapter pagerAdapter;
	ViewPager viewPager;
	CirclePageIndicator pageIndicator;

	/**
	 * Display size in pixels, read once in onCreate. Nearly every bitmap and view size below is a
	 * fraction of screenWidth, so effect pages come out square at the width of the screen.
	 */
	int screenWidth, screenHeight;
	private LinearLayout framesLayout;
	/**
	 * Decoded into bokehBitmaps in this order, and the whole list is handed to page 8.
	 */
	private int[] bokehResIds = { R.drawable.bokeh1, R.drawable.bokeh2,
			R.drawable.bokeh3 };
	/**
	 * Effect artwork. PhotoDecodeTask writes these on its worker thread and AnimPagerAdapter reads
	 * them on the UI thread. The adapter is only created in onPostExecute, after every assignment
	 * has finished. Masks and images are scaled in pairs to the same size, so each mask lines up
	 * with its image.
	 */
	private Bitmap photoBitmap, blurredBackground, blurredPhoto, fogImage,
			handImage, shape1Mask, shape3Mask, shape5Mask, shape7Mask,
			shape5MaskScaled, shape5Scaled, snowBitmap, shape1Image,
			shape3Image, shape5Image, shape7Image, petal, petalAlt,
			parachuteMask, parachuteImage, lanternImage, lanternMask, shape6Mask, shape6Image;
	private Bitmap frameOverlay;
	/**
	 * Filled in rainResIds order, so rainBitmaps.get(1), used by page 6, is the
	 * staticraindrop_small drawable.
	 */
	ArrayList<Bitmap> rainBitmaps = new ArrayList<Bitmap>();
	ArrayList<Bitmap> bokehBitmaps = new ArrayList<Bitmap>();
	/**
	 * Filesystem path of the picked image. onActivityResult takes it from the MediaStore DATA
	 * column and SaveSelectedImageTask decodes it.
	 */
	String selectedImagePath = "";
	/**
	 * Position of the highlighted shape button. Both the button clicks and PageChangeListener
	 * clear the old highlight at this index before moving it, so only one button shows
	 * transparent_color2.
	 */
	private int selectedIndex;
	/**
	 * One button per pager page, in the same order as shapeResourceIds, so index i here and page i
	 * of the adapter refer to the same effect.
	 */
	ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();
	private int[] rainResIds = { R.drawable.raindrops_wallpaper_rainimage1,
			R.drawable.staticraindrop_small, R.drawable.staticraindrop_big };
	/**
	 * Static, so other classes can reach it without a reference to this activity. It holds first
	 * the reduced pick and then the decoded crop result.
	 */
	public static Bitmap croppedBitmap;
	private ImageView backButton;
	Uri outputUri;
	private Uri pickedUri;
	/**
	 * Handoff file for SaveSelectedImageTask, the cropper and the 101 result: the task writes the
	 * picked image here and the crop result is read back from the same path.
	 */
	private File tempPhotoFile;

	/**
	 * Shown by PhotoDecodeTask and SaveSelectedImageTask while they work, and dismissed in
	 * onDestroy if it is still up.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Receives the strongly blurred photo as its background once decoding ends.
	 */
	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_anims);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		backButton = (ImageView) findViewById(R.id.next_button1);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// Directory setup runs on a plain thread, so onCreate does not wait on storage.
		Thread initThread = new Thread(new InitRunnable(this));
		initThread.start();

		rootLayout = (RelativeLayout) findViewById(R.id.mainlayoutroot);

		framesLayout = (LinearLayout) findViewById(R.id.frames_layout);

		// Uses the external storage root when it is mounted, else the app's private files
		// directory. Either way the same file name is reused on every pick.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempPhotoFile = new File(
					Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
		}

		progressDialog = new LoadingDialog(this, R.mipmap.dailog_spinner);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Ten shapes, matching the ten pages AnimPagerAdapter reports. The order here fixes which
		// button opens which page.
		int[] shapeResourceIds = { R.raw.shape1, R.raw.shape10, R.raw.shape2,
				R.raw.shape4, R.raw.shape5, R.raw.shape3, R.raw.shape8,
				R.raw.shape6, R.raw.shape7, R.raw.shape9 };
		BlurHelper blurHelper = new BlurHelper(this);
		ImageView shapeView;
		for (int i = 0; i < shapeResourceIds.length; i++) {
			shapeView = new ImageView(this);
			// The button side is a sixth of the screen while the icon is scaled to an eleventh. On
			// a 1080 px screen that is 180 px and 98 px, leaving a margin around the icon.
			shapeView.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 6, screenWidth / 6));
			shapeView.setPadding(2, 2, 2, 2);
			Bitmap shapeBitmap = ResourceBitmapLoader.loadBitmap(
					getResources(), shapeResourceIds[i]);
			Bitmap resizedShape = blurHelper.processBitmap(shapeBitmap,
					screenWidth / 11);
			// buttonColors is indexed by the same i, so it needs at least ten entries.
			Bitmap tintedShape = blurHelper.tintBitmap(resizedShape,
					ImageUtils.buttonColors[i]);
			ImageUtils.setCircularImage(shapeView, tintedShape,
					ImageUtils.buttonColors[i], screenWidth);

			indicatorViews.add(shapeView);
			// Marks the first button again on each pass, which matches the initial selectedIndex
			// of 0.
			indicatorViews.get(0).setBackgroundColor(
					getResources().getColor(R.color.transparent_color2));

			// Copied into a final local so each listener keeps its own position.
			final int index = i;
			indicatorViews.get(i).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// The old highlight is cleared before selectedIndex changes; otherwise
							// two buttons would stay marked.
							indicatorViews.get(selectedIndex)
									.setBackgroundColor(
											getResources().getColor(
													R.color.transparent_color));
							selectedIndex = index;
							indicatorViews.get(index).setBackgroundColor(
									getResources().getColor(
											R.color.transparent_color2));
							// Once the adapter is installed, a page change here also fires
							// PageChangeListener.onPageSelected, which applies the same highlight
							// again.
							viewPager.setCurrentItem(index);
						}
					});
			framesLayout.addView(shapeView);

		}
		// Started after the buttons exist. Its onPostExecute needs rootLayout, viewPager and
		// pageIndicator, all of which are found above.
		new PhotoDecodeTask(this).execute();

		final ImageView nextButton = (ImageView) findViewById(R.id.next_button);
		// Down tints the arrow with touchcolor. Up restores white, stores the visible page and
		// starts the pick. Returning true consumes every event, so no click listener on this view
		// would run.
		nextButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					nextButton
							.getDrawable()
							.setColorFilter(
									getResources().getColor(
											R.color.touchcolor),
									PorterDuff.Mode.SRC_ATOP);
					break;
				}
				case MotionEvent.ACTION_UP: {
					nextButton.getDrawable().setColorFilter(
							getResources().getColor(R.color.white),
							PorterDuff.Mode.SRC_ATOP);
					// The chosen effect index travels through this static field rather than
					// through intent extras.
					ImageUtils.selectedEffect = viewPager.getCurrentItem();
					pickImage();
					break;
				}
				}
				return true;
			}
		});
	}

	/**
	 * Round-trips a bitmap through JPEG at quality 50 and decodes the bytes back into a new
	 * bitmap. JPEG keeps no alpha channel, so the returned copy is opaque. Only PhotoDecodeTask's
	 * out-of-memory path calls this.
	 */
	public Bitmap recompressJpeg(Bitmap bm) {

		ByteArrayOutputStream blob = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 50, blob);
		byte[] bitMapData = blob.toByteArray();
		bm = BitmapFactory
				.decodeByteArray(bitMapData, 0, bitMapData.length);
		return bm;
	}

	/**
	 * Both branches use request code 1, which onActivityResult handles. Before KitKat a
	 * GET_CONTENT intent is sent directly; from KitKat on, a PICK intent is wrapped in a chooser.
	 */
	private void pickImage() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);

			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			startActivityForResult(
					Intent.createChooser(photoPickerIntent, "Choose Image From"),
					1);
		}
	}

	/**
	 * Opens CropImage on tempPhotoFile with a 1:1 aspect. Its result arrives as request 101, which
	 * reads the crop back from the same file.
	 */
	private void startCrop() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("crop", 0);

		startActivityForResult(intent, 101);
	}

	/**
	 * Decodes in two passes. The first pass reads only the dimensions into factoryOptions,
	 * computeSampleSize turns them into inSampleSize, and the second pass decodes the reduced
	 * bitmap. BitmapFactory rounds inSampleSize down to a power of two, so a 3000 x 2000 file with
	 * target 1000 gets 3, is decoded with 2, and comes out 1500 x 1000.
	 */
	private Bitmap decodeScaled(String path) {
		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		factoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, factoryOptions);

		/*
		 * Determine how much to scale down the image
		 */
		if (screenWidth == 320 && screenHeight == 480) {
			// Only a screen of exactly 320 x 480 gets the smaller 400 px target; every other size
			// uses 1000 px.
			int scaleFactor = computeSampleSize(factoryOptions, 400);
			factoryOptions.inSampleSize = scaleFactor;
			System.out.println("options.inSampleSize : iff"
					+ factoryOptions.inSampleSize);
		} else {
			int scaleFactor = computeSampleSize(factoryOptions, 1000);
			factoryOptions.inSampleSize = scaleFactor;
			System.out.println("options.inSampleSize : else"
					+ factoryOptions.inSampleSize);
		}

		// Must be reset before the second decode, or that call would again return only bounds and
		// no bitmap.
		factoryOptions.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, factoryOptions);
	}

	private int computeSampleSize(BitmapFactory.Options options, int size) {
		int scale = 1;
		// Both branches divide the larger side by size. For example, a 4000 x 3000 image with size
		// 1000 gives round(4.0) = 4. For a side under half of size the result rounds to 0, and
		// BitmapFactory then decodes at full size, as it does for 1.
		int height = options.outHeight;
		int width = options.outWidth;
		if (width >= height) {
			scale = Math.round((float) width / size);
		} else {
			scale = Math.round((float) height / size);
		}
		System.out.println("scaleFactor:" + scale);
		return scale;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so callers own
	 * both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Decodes and scales every bitmap the ten pages use while progressDialog shows. If any step of
	 * the first pass throws OutOfMemoryError, the catch redoes the whole set from the start and
	 * passes most images through recompressJpeg before scaling them.
	 */
	class PhotoDecodeTask extends AsyncTask<Void, Void, Void> {

		private PhotoDecodeTask(Videos_preview videos_preview) {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				photoBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.photo);
				photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
						screenWidth, screenWidth, true);
				// Two blur strengths come from the same square photo: radius 5 for the blurred
				// copy used inside pages, and 18 for the activity background set in onPostExecute.
				blurredPhoto = ImageUtils.blurBitmap(photoBitmap, 0.3f, 5);
				blurredPhoto = Bitmap.createScaledBitmap(blurredPhoto,
						screenWidth, screenWidth, true);
				blurredBackground = ImageUtils.blurBitmap(photoBitmap,
						0.3f, 18);

				// Each pair is decoded at resource size and the field is then reassigned to a
				// scaled copy, so later readers only see the scaled version.
				shape1Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape1_mask);
				shape1Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape1);
				// On a 1080 px screen shape1 becomes 453 x 662, because the int casts truncate
				// 453.8 and 662.6.
				shape1Mask = Bitmap.createScaledBitmap(shape1Mask,
						(int) (screenWidth / 2.38f),
						(int) (screenWidth / 1.63f), true);
				shape1Image = Bitmap.createScaledBitmap(shape1Image,
						(int) (screenWidth / 2.38f),
						(int) (screenWidth / 1.63f), true);

				shape5Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape5_mask);
				shape5Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape5);
				shape5Mask = Bitmap.createScaledBitmap(shape5Mask,
						(int) (screenWidth / 2f), (int) (screenWidth / 2f),
						true);
				shape5Image = Bitmap.createScaledBitmap(shape5Image,
						(int) (screenWidth / 2f), (int) (screenWidth / 2f),
						true);

				fogImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.fog_mage);

				handImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.hand);
				fogImage = Bitmap.createScaledBitmap(fogImage,
						screenWidth, screenWidth, true);
				handImage = Bitmap.createScaledBitmap(handImage,
						(int) (screenWidth / 2.29f), screenWidth, true);

				// Rain drops keep their decoded resource size, unlike most of the artwork.
				for (int i = 0; i < rainResIds.length; i++) {
					rainBitmaps.add(BitmapFactory.decodeResource(
							getResources(), rainResIds[i]));
				}

				shape3Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape3_mask);
				shape3Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape3);
				shape3Mask = Bitmap.createScaledBitmap(shape3Mask,
						screenWidth / 2, (int) (screenWidth / 1.15f), true);
				shape3Image = Bitmap.createScaledBitmap(shape3Image,
						screenWidth / 2, (int) (screenWidth / 1.15f),
						true);
				snowBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.snow);
				snowBitmap = Bitmap.createScaledBitmap(snowBitmap,
						(int) (screenWidth / 4.8),
						(int) (screenWidth / 4.8), true);
				// Larger second copies of the shape5 pair, built from the half-width versions. On
				// a 1080 px screen they grow from 540 to 675 px. Pages 7 and 9 use these, while
				// page 5 uses the smaller pair.
				shape5MaskScaled = Bitmap.createScaledBitmap(shape5Mask,
						(int) (screenWidth / 1.6f),
						(int) (screenWidth / 1.6f), true);
				shape5Scaled = Bitmap.createScaledBitmap(shape5Image,
						(int) (screenWidth / 1.6f),
						(int) (screenWidth / 1.6f), true);
				shape7Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape7_mask);
				shape7Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape7);
				shape7Mask = Bitmap.createScaledBitmap(shape7Mask,
						screenWidth, screenWidth, true);
				shape7Image = Bitmap.createScaledBitmap(shape7Image,
						screenWidth, screenWidth, true);
				
				shape6Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape6_mask);
				shape6Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape6);
				shape6Mask = Bitmap.createScaledBitmap(shape6Mask,
						screenWidth, screenWidth, true);
				shape6Image = Bitmap.createScaledBitmap(shape6Image,
						screenWidth, screenWidth, true);
				for (int i = 0; i < bokehResIds.length; i++) {
					bokehBitmaps.add(BitmapFactory.decodeResource(
							getResources(), bokehResIds[i]));
				}
				
				lanternMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.lanthern_mask);
				lanternImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.lanthern);
				// 1080 / 1.28 = 843.75, so the lantern is 843 px wide and as tall as the screen is
				// wide.
				lanternMask = Bitmap.createScaledBitmap(lanternMask,
						(int) (screenWidth/1.28), screenWidth, true);
				lanternImage = Bitmap.createScaledBitmap(lanternImage,
						(int) (screenWidth/1.28), screenWidth, true);
				
				// Snow and both petals are 1080 / 4.8 = 225 px square on a 1080 px screen.
				petal = BitmapFactory.decodeResource(getResources(),
						R.drawable.petal);
				petal = Bitmap.createScaledBitmap(petal,
						(int) (screenWidth / 4.8),
						(int) (screenWidth / 4.8), true);
				petalAlt = BitmapFactory.decodeResource(getResources(),
						R.drawable.petalb);
				petalAlt = Bitmap.createScaledBitmap(petalAlt,
						(int) (screenWidth / 4.8),
						(int) (screenWidth / 4.8), true);
				
				parachuteMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.parachute_mask);
				parachuteImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.parachute);
				// On a 1080 px screen, 1080 / 1.72 truncates to 627 and 1080 / 1.02 to 1058.
				parachuteMask = Bitmap.createScaledBitmap(parachuteMask,
						(int) (screenWidth/1.72), (int) (screenWidth/1.02f), true);
				parachuteImage = Bitmap.createScaledBitmap(parachuteImage,
						(int) (screenWidth/1.72), (int) (screenWidth/1.02f), true);
				
			} catch (OutOfMemoryError e) {
				// The first pass may have stopped at any point, so every field is reassigned from
				// the resources rather than kept.
				photoBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.photo);
				photoBitmap = recompressJpeg(photoBitmap);
				photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
						screenWidth, screenWidth, true);
				blurredPhoto = ImageUtils.blurBitmap(photoBitmap, 0.3f, 5);
				blurredPhoto = recompressJpeg(blurredPhoto);
				blurredPhoto = Bitmap.createScaledBitmap(blurredPhoto,
						screenWidth, screenWidth, true);
				blurredBackground = ImageUtils.blurBitmap(photoBitmap,
						0.3f, 18);
				blurredBackground = recompressJpeg(blurredBackground);

				shape1Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape1_mask);
				shape1Mask = recompressJpeg(shape1Mask);
				shape1Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape1);
				shape1Image = recompressJpeg(shape1Image);
				shape1Mask = Bitmap.createScaledBitmap(shape1Mask,
						(int) (screenWidth / 2.38f),
						(int) (screenWidth / 1.63f), true);
				shape1Image = Bitmap.createScaledBitmap(shape1Image,
						(int) (screenWidth / 2.38f),
						(int) (screenWidth / 1.63f), true);

				shape5Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape5_mask);
				shape5Mask = recompressJpeg(shape5Mask);
				shape5Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape5);
				shape5Image = recompressJpeg(shape5Image);
				shape5Mask = Bitmap.createScaledBitmap(shape5Mask,
						(int) (screenWidth / 2f), (int) (screenWidth / 2f),
						true);
				shape5Image = Bitmap.createScaledBitmap(shape5Image,
						(int) (screenWidth / 2f), (int) (screenWidth / 2f),
						true);

				fogImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.fog_mage);

				handImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.hand);
				fogImage = Bitmap.createScaledBitmap(fogImage,
						screenWidth, screenWidth, true);
				handImage = Bitmap.createScaledBitmap(handImage,
						(int) (screenWidth / 2.29f), screenWidth, true);

				// The first pass may already have added some drawables. Clearing first keeps one
				// entry per resource id, so rainBitmaps.get(1) still names the same image.
				rainBitmaps.clear();
				for (int i = 0; i < rainResIds.length; i++) {
					rainBitmaps.add(BitmapFactory.decodeResource(
							getResources(), rainResIds[i]));
				}

				shape3Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape3_mask);
				shape3Mask = recompressJpeg(shape3Mask);
				shape3Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape3);
				shape3Image = recompressJpeg(shape3Image);
				shape3Mask = Bitmap.createScaledBitmap(shape3Mask,
						screenWidth / 2, (int) (screenWidth / 1.15f), true);
				shape3Image = Bitmap.createScaledBitmap(shape3Image,
						screenWidth / 2, (int) (screenWidth / 1.15f),
						true);
				snowBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.snow);
				snowBitmap = Bitmap.createScaledBitmap(snowBitmap,
						(int) (screenWidth / 4.8),
						(int) (screenWidth / 4.8), true);
				shape5MaskScaled = Bitmap.createScaledBitmap(shape5Mask,
						(int) (screenWidth / 1.6f),
						(int) (screenWidth / 1.6f), true);
				shape5Scaled = Bitmap.createScaledBitmap(shape5Image,
						(int) (screenWidth / 1.6f),
						(int) (screenWidth / 1.6f), true);
				shape7Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape7_mask);
				shape7Mask = recompressJpeg(shape7Mask);
				shape7Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape7);
				shape7Image = recompressJpeg(shape7Image);
				shape7Mask = Bitmap.createScaledBitmap(shape7Mask,
						screenWidth, screenWidth, true);
				shape7Image = Bitmap.createScaledBitmap(shape7Image,
						screenWidth, screenWidth, true);
				
				shape6Mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape6_mask);
				shape6Mask = recompressJpeg(shape6Mask);
				shape6Image = BitmapFactory.decodeResource(getResources(),
						R.drawable.shape6);
				shape6Image = recompressJpeg(shape6Image);
				shape6Mask = Bitmap.createScaledBitmap(shape6Mask,
						screenWidth, screenWidth, true);
				shape6Image = Bitmap.createScaledBitmap(shape6Image,
						screenWidth, screenWidth, true);
				// Cleared for the same reason as rainBitmaps, so the list holds one entry per
				// bokeh drawable.
				bokehBitmaps.clear();
				for (int i = 0; i < bokehResIds.length; i++) {
					bokehBitmaps.add(BitmapFactory.decodeResource(
							getResources(), bokehResIds[i]));
				}
				
				lanternMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.lanthern_mask);
				lanternMask = recompressJpeg(lanternMask);
				lanternImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.lanthern);
				lanternImage = recompressJpeg(lanternImage);
				lanternMask = Bitmap.createScaledBitmap(lanternMask,
						(int) (screenWidth/1.28), screenWidth, true);
				lanternImage = Bitmap.createScaledBitmap(lanternImage,
						(int) (screenWidth/1.28), screenWidth, true);
				
				petal = BitmapFactory.decodeResource(getResources(),
						R.drawable.petal);
				petal = Bitmap.createScaledBitmap(petal,
						(int) (screenWidth / 4.8),
						(int) (screenWidth / 4.8), true);
				petalAlt = BitmapFactory.decodeResource(getResources(),
						R.drawable.petalb);
				petalAlt = Bitmap.createScaledBitmap(petalAlt,
						(int) (screenWidth / 4.8),
						(int) (screenWidth / 4.8), true);
				
				parachuteMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.parachute_mask);
				parachuteMask = recompressJpeg(parachuteMask);
				parachuteImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.parachute);
				parachuteImage = recompressJpeg(parachuteImage);
				parachuteMask = Bitmap.createScaledBitmap(parachuteMask,
						(int) (screenWidth/1.72), (int) (screenWidth/1.02f), true);
				parachuteImage = Bitmap.createScaledBitmap(parachuteImage,
						(int) (screenWidth/1.72), (int) (screenWidth/1.02f), true);
				
			}

			return null;
		}

		/**
		 * Runs on the UI thread after the bitmaps are assigned. It sets the heavy blur as the root
		 * background, then installs the adapter and indicator, so no page is built before its
		 * bitmaps exist.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			rootLayout.setBackground(new BitmapDrawable(getResources(),
					blurredBackground));
			pagerAdapter = new AnimPagerAdapter(Videos_preview.this);
			viewPager.setAdapter(pagerAdapter);
			pageIndicator.setViewPager(viewPager);
			pageIndicator
					.setOnPageChangeListener(new PageChangeListener());
		}

		/**
		 * Keeps the shape buttons in step with swipes: the previous button's highlight is cleared
		 * before selectedIndex moves to the new page.
		 */
		class PageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				indicatorViews.get(selectedIndex).setBackgroundColor(
						getResources().getColor(
								R.color.transparent_color));
				selectedIndex = pos;
				indicatorViews.get(pos).setBackgroundColor(
						getResources().getColor(
								R.color.transparent_color2));
				pageIndicator.setViewPager(viewPager);
			}
		}
	}

	/**
	 * Builds one page per effect. Each page inflates anims_adapter, sizes its fallview2 container
	 * to a centred screenWidth square over the photo drawable, and adds the effect view chosen by
	 * position.
	 */
	class AnimPagerAdapter extends PagerAdapter {
		Context context;
		LayoutInflater inflater;
		Videos_preview preview;

		AnimPagerAdapter(Videos_preview preview) {
			this.preview = preview;
			context = this.preview.getApplicationContext();
		}

		@Override
		public int getCount() {
			// Fixed at ten, matching the ten shape buttons; each position from 0 to 9 has a case
			// below.
			return 10;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// This identity check works because instantiateItem returns the page view itself as
			// its key.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.anims_adapter,
					container, false);
			ImageView imageView = (ImageView) viewLayout
					.findViewById(R.id.bg_image);
			RelativeLayout relativeLayout = (RelativeLayout) viewLayout
					.findViewById(R.id.fallview2);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					screenWidth, screenWidth);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			relativeLayout.setLayoutParams(layoutParams);

			imageView.setImageResource(R.drawable.photo);
			// Each case passes the sharp and blurred photo and the page's own mask and artwork to
			// one effect view. The argument order differs between the view classes.
			switch (position) {
			case 0:
				ParticleSceneView handrainView = new ParticleSceneView(preview,
						screenWidth, photoBitmap, blurredPhoto,
						fogImage, handImage, rainBitmaps);
				relativeLayout.addView(handrainView);
				break;
			case 1:
				ScrollingFrameView scrollingFrameView = new ScrollingFrameView(
						preview, screenWidth, photoBitmap, blurredPhoto,
						shape1Mask, shape1Image, frameOverlay);
				relativeLayout.addView(scrollingFrameView);
				break;
			case 2:
				BlurRevealView blurView = new BlurRevealView(preview, screenWidth,
						photoBitmap, blurredPhoto, shape3Mask, shape3Image,
						snowBitmap, frameOverlay);
				relativeLayout.addView(blurView);
				break;
			case 3:
				ParticleMaskView particleEffect = new ParticleMaskView(preview,
						screenWidth, photoBitmap, blurredPhoto, lanternMask,
						lanternImage, petal, petalAlt, frameOverlay);
				relativeLayout.addView(particleEffect);
				break;
			case 4:
				SwingingView swinging = new SwingingView(preview, screenWidth,
						photoBitmap, blurredPhoto, parachuteMask, parachuteImage, frameOverlay);
				relativeLayout.addView(swinging);
				break;
			case 5:
				WaveOverlayView waveOverlay = new WaveOverlayView(preview,
						photoBitmap, blurredPhoto, screenWidth, shape5Mask,
						shape5Image, frameOverlay);
				relativeLayout.addView(waveOverlay);
				break;
			case 6:
				// Page 6 takes the second rain drawable, the small static raindrop, as its single
				// drop image.
				WaveView waveView = new WaveView(preview, photoBitmap,
						blurredPhoto, shape7Mask, shape7Image, screenWidth,
						rainBitmaps.get(1), frameOverlay);
				relativeLayout.addView(waveView);
				break;
			case 7:
				BubbleRevealView bubblePopEffect = new BubbleRevealView(preview, screenWidth,
						photoBitmap, blurredPhoto, shape5MaskScaled, shape5Scaled, frameOverlay);
				relativeLayout.addView(bubblePopEffect);
				break;
			case 8:
				StarWaveView starEffect = new StarWaveView(preview, photoBitmap, blurredPhoto,
						shape6Mask, shape6Image, bokehBitmaps,
						frameOverlay);
				// Only this page calls setupWaves, and it does so before the view is added.
				starEffect.setupWaves();
				relativeLayout.addView(starEffect);
				break;
			case 9:
				BlurTransitionView blurTransitionView = new BlurTransitionView(preview,
						photoBitmap, blurredPhoto, shape5Scaled, screenWidth);
				relativeLayout.addView(blurTransitionView);
				break;
			}

			((ViewPager) container).addView(viewLayout);
			// The page is added to the container before it is returned, as PagerAdapter expects of
			// instantiateItem.
			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root of anims_adapter to be a RelativeLayout. Removing it
			// drops the page together with its effect view.
			container.removeView((RelativeLayout) object);
		}
	}

	/**
	 * Decodes the picked file at reduced size, writes it as PNG to tempPhotoFile, then opens the
	 * cropper. Its constructor shows the dialog, so it must be constructed on the UI thread. Any
	 * exception ends the task with an "Image Not Found" toast, and no crop screen opens.
	 */
	public class SaveSelectedImageTask extends AsyncTask<Void, Void, Void> {

		public SaveSelectedImageTask(Videos_preview videos_preview) {
			super();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// decodeScaled keeps the long side near 1000 px, or near 400 px on a 320 x 480
				// screen, before the bitmap is written out.
				croppedBitmap = decodeScaled(selectedImagePath);
				ByteArrayOutputStream blob = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 0 is ignored and the crop input
				// keeps every pixel of the reduced bitmap.
				croppedBitmap.compress(CompressFormat.PNG, 0, blob);
				byte[] bitMapData = blob.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(
						bitMapData);
				// Overwrites any earlier temp file. The finally block closes it even when copying
				// throws.
				FileOutputStream fos = new FileOutputStream(tempPhotoFile);
				try {
					copyStream(bais, fos);
				} finally {
					fos.close();
				}
				bais.close();
				// Reached only after the file is fully written and closed, so the cropper reads a
				// complete image.
				startCrop();
			} catch (Exception e) {
				// doInBackground runs off the UI thread, so the toast is posted back to it.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Videos_preview.this, "Image Not Found", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If dismiss throws IllegalArgumentException, the error is logged and dismiss is
			// retried only if the dialog still reports itself as showing.
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Every branch needs RESULT_OK; cancelled results do nothing. Request 1 turns the picked Uri
	 * into a file path and starts SaveSelectedImageTask, whose crop comes back as 101. Pages 0 and
	 * 9 then go straight to MainActivity, while the others go through masking_class as request 561
	 * first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request 222 finishes the activity. The switch below has no case for it, so nothing
			// else happens.
			if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
				finish();
			}
			switch (requestCode) {
			case 1:
				try {
					// A null intent, a null cursor or an empty cursor all throw inside this try,
					// and the catch turns each of them into the Image Not Found toast.
					pickedUri = data.getData();
					// The DATA column gives a filesystem path, which decodeScaled needs.
					String[] filePathColumn = { MediaColumns.DATA };
					Cursor cursor = getContentResolver().query(pickedUri,
							filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						selectedImagePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					// Constructed here on the UI thread because its constructor shows
					// progressDialog.
					SaveSelectedImageTask saveSelectedImage = new SaveSelectedImageTask(
							this);
					saveSelectedImage.execute();

				} catch (Exception e) {
					Toast.makeText(this, "Image Not Found", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 101:
				// Decoded with the same sample-size rule as the pick, so the stored crop is
				// reduced too.
				croppedBitmap = decodeScaled(tempPhotoFile.getPath());
				// Pages 0 and 9 skip the masking screen.
				if (viewPager.getCurrentItem() == 0 ||viewPager.getCurrentItem() == 9) {
					startActivity(new Intent(this, MainActivity.class));
				} else {
					startActivityForResult(
							new Intent(this, masking_class.class), 561);
				}
				break;

			case 561:
				startActivity(new Intent(this, MainActivity.class));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps the dialog from outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Creates the app's directories on the thread that onCreate starts.
	 */
	class InitRunnable implements Runnable {
		Videos_preview preview;

		InitRunnable(Videos_preview preview) {
			this.preview = preview;
		}

		@Override
		public void run() {
			AppDirectories.createDirectories();
		}
	}
}
