/*
 * Runs the photo-effect editor and turns its animation into a video that can be shared. onCreate
 * scales Videos_preview.croppedBitmap to a square of screenWidth and makes a blurred copy.
 * addEffectView then builds the one effect view chosen by ImageUtils.selectedEffect, while the
 * buttons open the frame, blur, text, sticker, sound and photo-change panels. A new photo goes
 * through the picker (request 1), LoadImageTask, the crop screen (request 201) and, for most
 * effects, masking_class (request 561) before the effect view is rebuilt. Save hands a snapshot of
 * videoLayout to the effect view; the AnimationCallback methods write each frame as a numbered
 * JPEG and then start ImageVideoTask, whose FFmpeg runs end in onSuccess, where the mode argument
 * decides whether to share the image-only video or merge the chosen sound first. Sharing reads
 * shareMode together with silentVideoPath or audioVideoPath, and may first show an interstitial ad
 * whose state lives in Launch_main.
 */
package com.fenvetix.pipvideomaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.fenvetix.pipvideomaker.Audio.SoundsList;
import com.fenvetix.pipvideomaker.Crop.CropImage;
import com.fenvetix.pipvideomaker.Share.ShareActivity;
import com.xiaopo.flying.sticker.StickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import unnamed.BitmapSticker;
import unnamed.ColorPickerDialog;
import com.coremedia.iso.boxes.Container;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import unnamed.StyledTextSticker;
import com.googlecode.mp4parser.authoring.Track;
import unnamed.ImageUtils;
import unnamed.AnimationCallback;
import unnamed.ScrollingFrameView;
import unnamed.SwingingView;
import unnamed.WaveOverlayView;
import unnamed.ParticleSceneView;
import unnamed.BlurRevealView;
import unnamed.BubbleRevealView;
import unnamed.WaveView;
import unnamed.StarWaveView;
import unnamed.BlurTransitionView;
import unnamed.ParticleMaskView;
import unnamed.LoadingDialog;
import unnamed.BitmapSaver;
import unnamed.FfmpegCommands;
import unnamed.AppDirectories;

public class MainActivity extends AppCompatActivity implements AnimationCallback {
    /**
     * Path of the image-only mp4 written by buildImageVideo. It is read by both onSuccess
     * branches, by openShareScreen in mode 1 and by mergeVideoFiles. Being static, one value is
     * shared by every instance and it outlives the activity.
     */
    public static String silentVideoPath = null;
    public static String videoPath;
    ImageView galleryImage;
    StickerView stickerView;
    ImageView frameView;
    RelativeLayout selectedImageLayout;
    HorizontalScrollView framesScroll;
    LinearLayout framesLayout;
    ImageView framesButton;
    ImageView textButton;
    ImageView stickerButton;
    ImageView audioButton;
    /**
     * The thumbnail tapped last in the frames strip. The next tap resets its background to
     * transparent before replacing it.
     */
    private ImageView selectedFrameView;
    /**
     * Filesystem path read from the MediaStore DATA column after request 1. LoadImageTask decodes
     * it on a worker thread.
     */
    String pickedPath = "";
    private Uri uri;
    /**
     * Holds the picked image after LoadImageTask has re-encoded it, as PNG bytes despite the .jpg
     * name. CropImage receives its path, and request 201 decodes it again.
     */
    private File tempPhotoFile;
    /**
     * Set true only in onActivityResult for request 101, after the player has accepted the sound
     * and started. onSuccess in mode 1 uses it to choose between sharing the silent video and
     * merging the sound into it.
     */
    public boolean audioSelected;
    private String audioPath;
    /**
     * One MediaPlayer serves the whole activity. onPause resets it, onResume starts it, and the
     * save touch stops it before capture begins.
     */
    MediaPlayer audioPlayer = new MediaPlayer();
    /**
     * Labels for the font list. Row p is drawn, and chosen, with the asset fonts/font(p+1).ttf, so
     * row 0 uses font1.ttf and row 12 uses font13.ttf.
     */
    String[] fontNames = new String[]{
            "Font 1",
            "Font 2",
            "Font 3",
            "Font 4",
            "Font 5",
            "Font 6",
            "Font 7",
            "Font 8",
            "Font 9",
            "Font 10",
            "Font 11",
            "Font 12",
            "Font13",
            "Font14",
            "Font15",
            "Font16",
            "Font17",
            "Font18"};
    /**
     * Frame drawables in the order of the thumbnail strip built in onCreate. Index 0 is the
     * no-frame choice, and tapping it clears frameView instead of showing this drawable.
     */
    int[] frameIds = new int[]{
            R.drawable.no_frame,
            R.drawable.frame_1,
            R.drawable.frame_2,
            R.drawable.frame_3,
            R.drawable.frame_4,
            R.drawable.frame_5,
            R.drawable.frame_6,
            R.drawable.frame_7,
            R.drawable.frame_8,
            R.drawable.frame_9,
            R.drawable.frame_10,
    };
    /**
     * Width of the display in pixels. Nearly every size here derives from it, including the square
     * photo, the blurred copy and the effect bitmaps.
     */
    int screenWidth;
    int screenHeight;
    /**
     * This index is zero-based, copied from ImageUtils.selectedEffect. Each switch adds 1 so that
     * case n matches effectNView.
     */
    int effectIndex;
    ImageView saveButton;
    private ImageView backButton;
    ImageView changeGalleryButton;
    ImageView changeBackgroundButton;
    RelativeLayout blurSeekLayout;
    SeekBar blurSeekBar;
    /**
     * Last colour chosen for text. It starts at the int default of 0 and becomes the colour the
     * next picker opens with.
     */
    private int textColor;
    private FFmpeg ffmpeg;
    Animation slideDownAnimation;
    Animation slideUpAnimation;
    LinearLayout optionsLayout;
    private RelativeLayout extraBackLayout;
    /**
     * Path of the mp4 with sound, set by buildAudioVideo. The mode-2 success branch checks it, and
     * openShareScreen shares it in mode 2.
     */
    private String audioVideoPath = null;
    /**
     * Number used for the next captured frame file. saveBitmap writes 0.jpg, 1.jpg and so on,
     * which is the sequence the %d pattern in buildImageVideo reads back.
     */
    int imageCounter = 0;
    /**
     * Set by buildVideoFromImages to the mp4 it asks FFmpeg to write. The audio-longer branch of
     * onSuccess tests it before merging.
     */
    private String outputPath;
    Uri imageUri;
    Movie movie;
    private FileChannel outputChannel;
    EditText textInput;
    TextView textPreview;
    String text;
    Typeface font;
    /**
     * The cropped photo scaled to a screenWidth square. It is the source for every blurred copy,
     * including the one BlurSeekListener rebuilds.
     */
    Bitmap scaledBitmap;
    /**
     * Blurred copy of scaledBitmap, always rescaled to the same square. The effect views receive
     * it at construction and again through setblurbitmap when the seek bar moves.
     */
    private Bitmap blurBitmap;
    private RelativeLayout rootLayout;
    private RelativeLayout frontLayout;
    private RelativeLayout videoLayout;
    /**
     * Spinner shown by LoadImageTask and dismissed by it and by the Runnables that hand off to
     * sharing.
     */
    private LoadingDialog progressDialog;
    ArrayList<Bitmap> bitmapList;
    private ScrollingFrameView effect2View;
    private RelativeLayout proLayout;
    /**
     * Chooses which path openShareScreen sends: 1 for silentVideoPath, 2 for audioVideoPath. It is
     * set just before showAdThenShare runs.
     */
    private int shareMode;
    /**
     * Transparent, uncancelable dialog shown as soon as save hands the snapshot to the effect
     * view.
     */
    private Dialog loadingDialog;
    private ParticleSceneView effect1View;
    private BlurRevealView effect3View;
    private ParticleMaskView effect4View;
    private SwingingView effect5View;
    private WaveOverlayView effect6View;
    private WaveView effect7View;
    private BubbleRevealView effect8View;
    private StarWaveView effect9View;
    private BlurTransitionView effect10View;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the window rejects the request.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // slide_up animates a panel into view and slide_down animates one out. onBackPressed plays
        // them in the reverse pairing of the buttons that opened the panel.
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnimation =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        optionsLayout = (LinearLayout) findViewById(R.id.options_lay);
        extraBackLayout = (RelativeLayout) findViewById(R.id.extra_back);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveButton = (ImageView) findViewById(R.id.save);
        // Snapshot flow for save. On ACTION_UP the listener calls clearStickers, captures
        // videoLayout, stops the sound and passes the picture to whichever effect view exists.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (view.getId()) {
                    case R.id.save:
                        switch (event.getAction()) {
                            // Bitmap.createBitmap copies the drawing cache, so the snapshot stays
                            // valid after the cache is disabled on the next line but one.
                            case MotionEvent.ACTION_UP:
                                clearStickers();
                                videoLayout.setDrawingCacheEnabled(true);
                                Bitmap bitmap = Bitmap.createBitmap(videoLayout.getDrawingCache());
                                videoLayout.setDrawingCacheEnabled(false);
                                audioPlayer.stop();
                                // Same case numbers as addEffectView, because only the field built
                                // there is non-null. Cases 3, 7, 8, 9 and 10 use start; the others
                                // use setOverlay; all pass true.
                                switch (effectIndex + 1) {
                                    case 1:
                                        effect1View.setOverlay(bitmap, true);
                                        break;

                                    case 2:
                                        effect2View.setOverlay(bitmap, true);
                                        break;

                                    case 3:
                                        effect3View.start(bitmap, true);
                                        break;

                                    case 4:
                                        effect4View.setOverlay(bitmap, true);
                                        break;

                                    case 5:
                                        effect5View.setOverlay(bitmap, true);
                                        break;

                                    case 6:
                                        effect6View.setOverlay(bitmap, true);
                                        break;

                                    case 7:
                                        effect7View.start(bitmap, true);
                                        break;

                                    case 8:
                                        effect8View.start(bitmap, true);
                                        break;

                                    case 9:
                                        effect9View.start(bitmap, true);
                                        break;

                                    case 10:
                                        effect10View.start(bitmap, true);
                                        break;
                                }

                                loadingDialog.show();
                                break;

                            case MotionEvent.ACTION_DOWN:
                                break;
                        }
                }
                // Returning true for every event, ACTION_DOWN included, keeps the gesture coming
                // to this listener. A false on DOWN would mean ACTION_UP never arrives.
                return true;
            }
        });

        changeGalleryButton = (ImageView) findViewById(R.id.change_gal_img);
        // Opens the image picker only on ACTION_UP, after clearStickers. The result returns as
        // request 1.
        changeGalleryButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        clearStickers();
                        pickImage();
                        break;
                }
                return true;
            }
        });

        changeBackgroundButton = (ImageView) findViewById(R.id.change_bg);
        // Swaps the option bar for the blur seek panel and shows the extra back area.
        // onBackPressed reverses each of these changes.
        changeBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStickers();
                optionsLayout.setVisibility(View.GONE);
                extraBackLayout.setVisibility(View.VISIBLE);
                blurSeekLayout.startAnimation(slideUpAnimation);
                blurSeekLayout.setVisibility(View.VISIBLE);
            }
        });

        framesButton = (ImageView) findViewById(R.id.frames_selection_button);
        framesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        clearStickers();
                        // Checks for INVISIBLE, the state onBackPressed leaves the strip in, so a
                        // second tap while the strip is showing does nothing and does not replay
                        // the animation.
                        if (framesScroll.getVisibility() == View.INVISIBLE) {
                            optionsLayout.setVisibility(View.GONE);
                            framesScroll.startAnimation(slideUpAnimation);
                            framesScroll.setVisibility(View.VISIBLE);
                            extraBackLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return true;
            }
        });


        textButton = (ImageView) findViewById(R.id.text_stickers);
        // Text stickers are composed in showTextDialog and added to stickerView only when OK is
        // pressed with text entered.
        textButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        clearStickers();
                        showTextDialog();
                        break;
                }
                return true;
            }
        });

        stickerButton = (ImageView) findViewById(R.id.sticker_button);
        stickerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        clearStickers();
                        // Request 333. onActivityResult then reads the chosen picture from the
                        // static Stickers.selectedBitmap.
                        startActivityForResult(new Intent(getApplication(), Stickers.class), 333);
                        break;
                }
                return true;
            }
        });

        audioButton = (ImageView) findViewById(R.id.audio_button);
        audioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        // The sound is cleared before the picker opens and is set again only when
                        // SoundsList returns data.
                        audioPath = null;
                        audioSelected = false;
                        // Request 101. A result with data sets audioPath, prepares the player and
                        // turns audioSelected back on.
                        startActivityForResult(new Intent(getApplicationContext(), SoundsList.class), 101);
                        break;
                }
                return true;
            }
        });


        blurSeekBar = (SeekBar) findViewById(R.id.blurseekbar);
        blurSeekLayout = (RelativeLayout) findViewById(R.id.blurseekbarlay);
        framesScroll = (HorizontalScrollView) findViewById(R.id.frames_scroll);
        framesLayout = (LinearLayout) findViewById(R.id.frames_layout);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.b(false);
        galleryImage = (ImageView) findViewById(R.id.gallery_image);
        frameView = (ImageView) findViewById(R.id.frame_view);
        selectedImageLayout = (RelativeLayout) findViewById(R.id.selectedimagelay);

        // The temporary photo goes to the root of external storage when it is mounted, otherwise
        // to the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        progressDialog = new LoadingDialog(this, R.mipmap.dailog_spinner);
        // The FFmpeg wrapper instance used by runFfmpeg and checkFfmpegSupport.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        // If scaling or blurring the photo left by Videos_preview throws at any step, the catch
        // replaces it with R.drawable.photo, runs the same three steps and shows a toast.
        try {
            scaledBitmap = Bitmap.createScaledBitmap(Videos_preview.croppedBitmap, screenWidth, screenWidth, true);
            blurBitmap = ImageUtils.blurBitmap(scaledBitmap, 0.3f, 5);
            // blurBitmap is scaled back to a screenWidth square whatever size
            // ImageUtils.blurBitmap returns, so it matches scaledBitmap pixel for pixel.
            blurBitmap = Bitmap.createScaledBitmap(blurBitmap, screenWidth, screenWidth, true);
        } catch (Exception e) {
            Videos_preview.croppedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
            scaledBitmap = Bitmap.createScaledBitmap(Videos_preview.croppedBitmap, screenWidth, screenWidth, true);
            blurBitmap = ImageUtils.blurBitmap(scaledBitmap, 0.3f, 5);
            blurBitmap = Bitmap.createScaledBitmap(blurBitmap, screenWidth, screenWidth, true);
            Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
        }

        // Copied once here. Request 201 reads ImageUtils.selectedEffect directly, while every
        // switch on the effect view uses this copy.
        effectIndex = ImageUtils.selectedEffect;
        bitmapList = new ArrayList<>();
        loadingDialog = new Dialog(MainActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.rocket_loading);
        loadingDialog.setCancelable(false);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.gallery_imagelay);
        // Makes the photo area a centred screenWidth-by-screenWidth square, the same size as
        // scaledBitmap and blurBitmap.
        RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(this.screenWidth, this.screenWidth);
        layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relativeLayout.setLayoutParams(layoutparam);

        rootLayout = (RelativeLayout) findViewById(R.id.mainlayoutroot);
        try {
            // The page background gets its own blurred copy of scaledBitmap, made with a different
            // last argument. BlurSeekListener never touches it, so moving the seek bar leaves the
            // background unchanged.
            rootLayout.setBackground(new BitmapDrawable(getResources(), ImageUtils.blurBitmap(scaledBitmap, 0.3f, 18)));
        } catch (Exception ignored) {
            rootLayout.setBackgroundColor(Color.WHITE);
            Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
        }

        frontLayout = (RelativeLayout) findViewById(R.id.mainfront);
        videoLayout = (RelativeLayout) findViewById(R.id.total_video_view);
        proLayout = (RelativeLayout) findViewById(R.id.proRelative);
        blurSeekBar.setProgress(blurSeekBar.getProgress());
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener(this));

        // One thumbnail per frameIds entry, each screenWidth/6 square with 2 px padding. A 1080 px
        // wide screen gives 180 px thumbnails. idx is final so each click listener keeps its own
        // index.
        for (int index = 0; index < frameIds.length; ++index) {
            final ImageView frameOption = new ImageView(this);
            frameOption.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6));
            frameOption.setPadding(2, 2, 2, 2);
            frameOption.setImageResource(frameIds[index]);
            final int idx = index;
            frameOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedFrameView != null){
                        selectedFrameView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // An ImageView given resource id 0 shows nothing, which is what makes entry 0
                    // mean no frame.
                    if (idx == 0) {
                        frameView.setImageResource(0);
                    } else {
                        frameView.setImageResource(frameIds[idx]);
                    }
                    selectedFrameView = frameOption;
                }
            });
            this.framesLayout.addView(frameOption);
        }

        // Tapping the video area outside a sticker calls clearStickers.
        videoLayout.setOnClickListener(new StickerClearListener(this));

        // Runs last because the effect constructors need scaledBitmap, blurBitmap and frontLayout,
        // which are all set above.
        addEffectView();
    }

    /**
     * Builds only the view for the current effect and puts it in frontLayout. The other
     * effectNView fields stay null, so every switch on effectIndex + 1 must use the same case
     * numbers. All sizes derive from screenWidth, and the (int) casts truncate.
     */
    private void addEffectView() {
        // A changed photo replaces the effect view built for the previous one.
        frontLayout.removeAllViews();
        switch (this.effectIndex + 1) {
            // Effect 1 takes no masked bitmap. With a 1080 px screen the fog is 1080 square and
            // the hand is (int)(1080/2.29) = 471 by 1080; the three rain drawables are passed at
            // their decoded size.
            case 1:
                int[] drawableids = new int[]{R.drawable.raindrops_wallpaper_rainimage1, R.drawable.staticraindrop_small, R.drawable.staticraindrop_big};
                ArrayList<Bitmap> rainBitmaps = new ArrayList<>();
                Bitmap fogBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fog_mage);
                Bitmap handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand);
                Bitmap e1FogBitmap = Bitmap.createScaledBitmap(fogBitmap, screenWidth, screenWidth, true);
                Bitmap e1HandBitmap = Bitmap.createScaledBitmap(handBitmap, (int) (screenWidth / 2.29f), screenWidth, true);
                for (int drawableId : drawableids) {
                    rainBitmaps.add(BitmapFactory.decodeResource(this.getResources(), drawableId));
                }
                effect1View = new ParticleSceneView(this, screenWidth, scaledBitmap, blurBitmap, e1FogBitmap, e1HandBitmap, rainBitmaps);
                frontLayout.addView(effect1View);
                break;

            // Effects 2 through 9 take masking_class.maskedBitmap, which request 561 refreshes
            // after each photo change. For a 1080 px screen the shape and its mask here are 453 by
            // 662.
            case 2:
                Bitmap e2MaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape1_mask);
                Bitmap e2ImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape1);
                Bitmap e2ScaledMaskBitmap = Bitmap.createScaledBitmap(e2MaskBitmap, (int) (screenWidth / 2.38f), (int) (screenWidth / 1.63f), true);
                e2ImageBitmap = Bitmap.createScaledBitmap(e2ImageBitmap, (int) (screenWidth / 2.38f), (int) (screenWidth / 1.63f), true);
                effect2View = new ScrollingFrameView(this, screenWidth, scaledBitmap, blurBitmap, e2ScaledMaskBitmap, e2ImageBitmap, masking_class.maskedBitmap);
                frontLayout.addView(effect2View);
                break;

            // For 1080 px: mask and shape are 540 by (int)(1080/1.15) = 939, and the snow flake is
            // (int)(1080/4.8) = 225 square.
            case 3:
                Bitmap e3MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape3_mask), screenWidth / 2, (int) (screenWidth / 1.15f), true);
                Bitmap e3ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape3), screenWidth / 2, (int) (screenWidth / 1.15f), true);
                Bitmap e3SnowBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.snow), (int) (screenWidth / 4.8d), (int) (screenWidth / 4.8d), true);
                effect3View = new BlurRevealView(this, screenWidth, scaledBitmap, blurBitmap, e3MaskBitmap, e3ImageBitmap, e3SnowBitmap, masking_class.maskedBitmap);
                frontLayout.addView(effect3View);
                break;

            case 4:
                // For 1080 px the lantern and its mask are (int)(1080/1.28) = 843 by 1080, and
                // each petal is 225 square.
                Bitmap e4MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lanthern_mask), (int) (screenWidth / 1.28d), screenWidth, true);
                Bitmap e4ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lanthern), (int) (screenWidth / 1.28d), screenWidth, true);
                Bitmap e4PetalBitmap1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.petal), (int) (screenWidth / 4.8d), (int) (screenWidth / 4.8d), true);
                Bitmap e4PetalBitmap2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.petalb), (int) (screenWidth / 4.8d), (int) (screenWidth / 4.8d), true);
                effect4View = new ParticleMaskView(this, screenWidth, scaledBitmap, blurBitmap, e4MaskBitmap, e4ImageBitmap, e4PetalBitmap1, e4PetalBitmap2, masking_class.maskedBitmap);
                frontLayout.addView(effect4View);
                break;

            case 5:
                // For 1080 px the parachute and its mask are (int)(1080/1.72) = 627 by
                // (int)(1080/1.02) = 1058.
                Bitmap f5MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.parachute_mask), (int) (screenWidth / 1.72d), (int) (screenWidth / 1.02f), true);
                Bitmap f5ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.parachute), (int) (screenWidth / 1.72d), (int) (screenWidth / 1.02f), true);
                effect5View = new SwingingView(this, screenWidth, scaledBitmap, blurBitmap, f5MaskBitmap, f5ImageBitmap, masking_class.maskedBitmap);
                frontLayout.addView(effect5View);
                break;

            case 6:
                Bitmap f6MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape5_mask), (int) (screenWidth / 2.0f), (int) (screenWidth / 2.0f), true);
                Bitmap f6ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape5), (int) (screenWidth / 2.0f), (int) (screenWidth / 2.0f), true);
                // WaveOverlayView takes the two photo bitmaps before screenWidth, an argument
                // order unlike effects 1 to 5. Shape and mask are half the width, 540 square at
                // 1080 px.
                effect6View = new WaveOverlayView(this, scaledBitmap, blurBitmap, screenWidth, f6MaskBitmap, f6ImageBitmap, masking_class.maskedBitmap);
                frontLayout.addView(effect6View);
                break;

            case 7:
                Bitmap f7MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape7_mask), screenWidth, screenWidth, true);
                Bitmap f7ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape7), screenWidth, screenWidth, true);
                Bitmap f7DropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.staticraindrop_small);
                // The mask and shape fill the whole square, while the drop bitmap is passed at its
                // decoded size.
                effect7View = new WaveView(this, scaledBitmap, blurBitmap, f7MaskBitmap, f7ImageBitmap, screenWidth, f7DropBitmap, masking_class.maskedBitmap);
                frontLayout.addView(effect7View);
                break;

            case 8:
                // For 1080 px the shape and its mask are (int)(1080/1.6) = 675 square.
                Bitmap f8MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape5_mask), (int) (screenWidth / 1.6f), (int) (screenWidth / 1.6f), true);
                Bitmap f8ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape5), (int) (screenWidth / 1.6f), (int) (screenWidth / 1.6f), true);
                effect8View = new BubbleRevealView(this, screenWidth, scaledBitmap, blurBitmap, f8MaskBitmap, f8ImageBitmap, masking_class.maskedBitmap);
                frontLayout.addView(effect8View);
                break;

            case 9:
                int[] bokeh = new int[]{R.drawable.bokeh1, R.drawable.bokeh2, R.drawable.bokeh3};
                ArrayList<Bitmap> allbokehs = new ArrayList<>();
                // The mask and shape fill the square; the three bokeh drawables go in at their
                // decoded size.
                Bitmap f9MaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape6_mask), screenWidth, screenWidth, true);
                Bitmap f9ImageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape6), screenWidth, screenWidth, true);
                for (int aBokeh : bokeh) {
                    allbokehs.add(BitmapFactory.decodeResource(this.getResources(), aBokeh));
                }
                effect9View = new StarWaveView(this, scaledBitmap, blurBitmap, f9MaskBitmap, f9ImageBitmap, allbokehs, masking_class.maskedBitmap);
                // This view needs setupWaves called on it before it is attached, unlike the
                // other effects.
                effect9View.setupWaves();
                frontLayout.addView(effect9View);
                break;

            case 10:
                // Effect 10 takes neither a mask nor masking_class.maskedBitmap, which fits
                // request 201 skipping masking_class when the effect index is 0 or 9.
                Bitmap f10ShapeBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape5), (int) (screenWidth / 1.6f), (int) (screenWidth / 1.6f), true);
                effect10View = new BlurTransitionView(this, scaledBitmap, blurBitmap, f10ShapeBitmap, screenWidth);
                frontLayout.addView(effect10View);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the frames strip first, then the blur panel; only when neither is showing
        // does the activity handle back normally. Both panels end INVISIBLE, the state the frames
        // button checks for.
        if (framesScroll.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.startAnimation(slideUpAnimation);
            framesScroll.startAnimation(slideDownAnimation);
            framesScroll.setVisibility(View.INVISIBLE);
            extraBackLayout.setVisibility(View.GONE);

        } else if (blurSeekLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.startAnimation(slideUpAnimation);
            optionsLayout.setVisibility(View.VISIBLE);
            blurSeekLayout.startAnimation(slideDownAnimation);
            blurSeekLayout.setVisibility(View.INVISIBLE);
            extraBackLayout.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }
    }

    private void showTextDialog() {
        // Builds a fresh dialog on each call. Its preview, shadow, font and colour controls all
        // change the one textSticker, which is added on OK.
        final Dialog dialog = new Dialog(this);
        // As with any window feature, it has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.addtext_dilouge);
        // The attributes object is changed in place after setContentView, so the open and close
        // animations come from DialogAnimation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        textPreview = (TextView) dialog.findViewById(R.id.textpreview);
        ImageView okButton = (ImageView) dialog.findViewById(R.id.ok);
        ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancle);
        ImageView shadowButton = (ImageView) dialog.findViewById(R.id.shadow);
        final LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.button_lay);
        final LinearLayout shadowLayout = (LinearLayout) dialog.findViewById(R.id.shadow_lay);
        final SeekBar shadowSeekBar = (SeekBar) dialog.findViewById(R.id.shadow_seekbar);
        Button shadowOkButton = (Button) dialog.findViewById(R.id.shadow_ok);
        ImageView colorButton = (ImageView) dialog.findViewById(R.id.color);
        ImageView fontsButton = (ImageView) dialog.findViewById(R.id.fonts);
        final StyledTextSticker textSticker = new StyledTextSticker(this);
        // Stored in a field because TextPreviewWatcher reads it through the activity.
        textInput = (EditText) dialog.findViewById(R.id.name);

        shadowSeekBar.setOnSeekBarChangeListener(new ShadowSeekListener(this));

        shadowOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the shadow panel brings the button row back. A non-empty preview gets a
                // shadow offset tied to the radius: 1 gives 1.1, 2 gives 2.5, 3 gives 3.9, any
                // other value gives 5.0.
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (buttonLayout.getVisibility() == View.INVISIBLE) {
                    buttonLayout.setVisibility(View.VISIBLE);
                }
                // getProgress is an int, so converting it to float keeps it a whole number and the
                // equality tests below match exactly.
                float radius = shadowSeekBar.getProgress();
                if (textPreview.getText().length() != 0) {
                    if (radius == 1.0f) {
                        textPreview.setShadowLayer(radius, 1.1f, 1.1f, Color.BLACK);
                    } else if (radius == 2.0f) {
                        textPreview.setShadowLayer(radius, 2.5f, 2.5f, Color.BLACK);
                    } else if (radius == 3.0f) {
                        textPreview.setShadowLayer(radius, 3.9f, 3.9f, Color.BLACK);
                    } else {
                        textPreview.setShadowLayer(radius, 5.0f, 5.0f, Color.BLACK);
                    }
                }
                // The sticker itself always gets offsets of 5.0 at the same radius, whatever the
                // preview shows.
                textSticker.setShadowLayer(radius, 5.0f, 5.0f, Color.BLACK);
            }
        });

        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the button row for the shadow panel; shadowOkButton swaps them back.
                if (shadowLayout.getVisibility() == View.INVISIBLE) {
                    shadowLayout.setVisibility(View.VISIBLE);
                }
                if (buttonLayout.getVisibility() == View.VISIBLE) {
                    buttonLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        textInput.addTextChangedListener(new TextPreviewWatcher(this));

        fontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fullscreen theme, then a transparent background, full width and bottom
                // gravity, so the list appears along the bottom of the screen.
                final Dialog fontDialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fontDialog.setContentView(View.inflate(getApplicationContext(), R.layout.listalert, null));
                if (fontDialog.getWindow() != null) {
                    fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                fontDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                fontDialog.getWindow().setGravity(Gravity.BOTTOM);
                ListView fontList = (ListView) fontDialog.findViewById(R.id.dialoglist);
                fontList.setAdapter(new FontListAdapter(MainActivity.this, MainActivity.this, R.layout.listtext, fontNames));
                fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Position p loads fonts/font(p+1).ttf and closes the list; position 12,
                        // for example, gives font13.ttf. The font field is also written by
                        // FontListAdapter whenever it draws a row.
                        if (position == 0) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                            fontDialog.dismiss();
                        } else if (position == 1) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
                            fontDialog.dismiss();
                        } else if (position == 2) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                            fontDialog.dismiss();
                        } else if (position == 3) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                            fontDialog.dismiss();
                        } else if (position == 4) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                            fontDialog.dismiss();
                        } else if (position == 5) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                            fontDialog.dismiss();
                        } else if (position == 6) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font7.ttf");
                            fontDialog.dismiss();
                        } else if (position == 7) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font8.ttf");
                            fontDialog.dismiss();
                        } else if (position == 8) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                            fontDialog.dismiss();
                        } else if (position == 9) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
                            fontDialog.dismiss();
                        } else if (position == 10) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                            fontDialog.dismiss();
                        } else if (position == 11) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                            fontDialog.dismiss();
                        } else if (position == 12) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                            fontDialog.dismiss();
                        } else if (position == 13) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
                            fontDialog.dismiss();
                        } else if (position == 14) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                            fontDialog.dismiss();
                        } else if (position == 15) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                            fontDialog.dismiss();
                        } else if (position == 16) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                            fontDialog.dismiss();
                        } else if (position == 17) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                            fontDialog.dismiss();
                        } else if (position == 18) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                            fontDialog.dismiss();
                        } else if (position == 19) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font20.ttf");
                            fontDialog.dismiss();
                        } else if (position == 20) {
                            font = Typeface.createFromAsset(getAssets(), "fonts/font21.ttf");
                            fontDialog.dismiss();
                        }
                        // The preview and the sticker get the same typeface, so what the dialog
                        // shows matches what is added.
                        textSticker.setTypeface(font);
                        textPreview.setTypeface(font);
                    }
                });
                fontDialog.show();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enteredText = textInput.getText().toString();
                // An empty entry leaves the dialog open and adds nothing. Otherwise the text is
                // set, resizeText runs, and the sticker goes into stickerView under the tag
                // "text".
                if (!enteredText.equals("")) {
                    textSticker.setText(enteredText);
                    textSticker.resizeText();
                    stickerView.c(true);
                    stickerView.a(textSticker, "text");
                    stickerView.b(false);
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the last chosen colour. The callback stores the new one in
                // textColor and applies it to the sticker and the preview.
                ColorPickerDialog colorPicker = new ColorPickerDialog(MainActivity.this, textColor, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(Integer color) {
                        textColor = color;
                        textSticker.setTextColor(textColor);
                        textPreview.setTextColor(textColor);
                    }
                });
                colorPicker.setTitle("Pick a color");
                colorPicker.show();
            }
        });

        dialog.show();
    }

    @Override
    public void onFrameCaptured(Bitmap bitmap) {
        saveBitmap(bitmap);
    }

    /**
     * Writes the frame as the next numbered JPEG in the image input directory; the third frame
     * after a fresh start is 2.jpg. The counter goes up only after the write call returns.
     */
    private void saveBitmap(Bitmap bitmap) {
        BitmapSaver.saveBitmap(AppDirectories.getImageInputDir() + '/' + imageCounter + ".jpg", bitmap);
        imageCounter++;
    }

    @Override
    public void onCaptureFinished() {
        runVideoTask();
    }

    private void runVideoTask() {
        new ImageVideoTask(this).execute();
    }

    public void clearStickers() {
        // Guarded so that a call made before onCreate assigns stickerView does nothing.
        if (stickerView != null) {
            stickerView.b(false);
            stickerView.a();
        }
    }

    public void addStickerBitmap(Bitmap resource) {
        stickerView.b(false);
        // Picture stickers go under the tag "stickerSymbol", text stickers under "text".
        stickerView.a(new BitmapSticker(resource), "stickerSymbol");
        stickerView.b(false);
    }

    private void buildImageVideo(int width, int height) {
        // The %d pattern reads back the 0.jpg, 1.jpg, ... files written by saveBitmap. The output
        // takes a timestamp name, and mode 1 sends the result to the first success branch.
        String imagePath = AppDirectories.getImageInputDir() + "/%d.jpg";
        silentVideoPath = AppDirectories.getMyVideoDir() + '/' + System.currentTimeMillis() + ".mp4";
        runFfmpeg(FfmpegCommands.buildImageToVideoArgs(imagePath, silentVideoPath, 500, 500, 1), 1);
    }

    public void buildAudioVideo(String inputVideoPath, String audioPath) {
        // Output takes a timestamp name in the video directory. Mode 2 makes onSuccess check this
        // path and then delete the silent video.
        audioVideoPath = AppDirectories.getMyVideoDir() + "/audio_video_" + System.currentTimeMillis() + ".mp4";
        runFfmpeg(FfmpegCommands.buildMergeArgs(inputVideoPath, audioPath, audioVideoPath), 2);
    }

    /**
     * mode selects the onSuccess branch: 1 means the image-only video is done, 2 means a later
     * stage is done. If FFmpeg is already running a command, the already-running exception is
     * caught and this request is dropped.
     */
    private void runFfmpeg(final String[] commands, final int mode) {
        try {
            ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("Hello", "Started command : ffmpeg " + commands);
                }

                @Override
                public void onSuccess(String message) {
                    // Mode 1 goes on only if the silent video file exists. Without a sound it
                    // shares right away; with one, it reads both durations and merges.
                    if (mode == 1) {
                        if (new File(silentVideoPath).exists()) {
                            if (audioSelected) {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                // Above API 22 the file is passed as a FileProvider content URI,
                                // on older versions as a file URI.
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvetix.pipvideomaker", new File(silentVideoPath));
                                } else {
                                    uri = Uri.fromFile(new File(silentVideoPath));
                                }
                                retriever.setDataSource(MainActivity.this, uri);
                                String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // METADATA_KEY_DURATION is a decimal string of milliseconds.
                                Long videoDurationMs = Long.parseLong(videoDuration);
                                // On SDK 29 and later release() declares IOException.
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                MediaMetadataRetriever audioRetriever = new MediaMetadataRetriever();
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvetix.pipvideomaker", new File(audioPath));
                                } else {
                                    uri = Uri.fromFile(new File(audioPath));
                                }
                                audioRetriever.setDataSource(MainActivity.this, uri);
                                String audioDuration = audioRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                Long audioDurationMs = Long.parseLong(audioDuration);
                                // On SDK 29 and later release() declares IOException.
                                try {
                                    audioRetriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // A longer video gets the sound repeated floor(video/audio) times.
                                // For a 10000 ms video and a 3000 ms sound, repeatCount is 3 and
                                // the looped sound lasts 9000 ms.
                                if (videoDurationMs > audioDurationMs) {
                                    int repeatCount = (int) (videoDurationMs / audioDurationMs);
                                    String outputAudio = mergeAudioTracks(repeatCount, audioPath);
                                    buildAudioVideo(silentVideoPath, outputAudio);
                                } else {
                                    // When the sound is at least as long as the video, a second
                                    // image sequence is encoded and joined to the silent video
                                    // before the sound is merged. outputPath is assigned inside
                                    // buildVideoFromImages before it returns, so the first branch
                                    // below is the one taken.
                                    checkFfmpegSupport();
                                    buildVideoFromImages(500, 500);
                                    if (silentVideoPath != null && outputPath != null) {
                                        String video = mergeVideoFiles(silentVideoPath, outputPath);
                                        buildAudioVideo(video, audioPath);
                                    } else if (silentVideoPath != null) {
                                        buildAudioVideo(silentVideoPath, audioPath);
                                    }
                                }
                            } else {
                                runOnUiThread(new SingleVideoDone());
                            }
                        }
                    } else if (mode == 2) {
                        // Once the merged file exists, the image-only intermediate at
                        // silentVideoPath is deleted.
                        if (new File(audioVideoPath).exists()) {
                            File file = new File(silentVideoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            runOnUiThread(new AudioVideoDone());
                        }
                    }
                }

                // Runs on the main thread: deletes the frame JPEGs, hides the spinner and shares
                // the silent video in mode 1.
                class SingleVideoDone implements Runnable {

                    @Override
                    public void run() {
                        clearTempImages();
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached; the catch logs it and tries again only if the dialog
                        // still reports showing.
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        shareMode = 1;
                        showAdThenShare();
                    }
                }

                class AudioVideoDone implements Runnable {

                    @Override
                    public void run() {
                        // Mode 2 shares audioVideoPath. The image-only file at silentVideoPath has
                        // already been deleted by onSuccess.
                        shareMode = 2;
                        clearTempImages();
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        showAdThenShare();
                    }
                }


                @Override
                public void onFailure(String message) {
                    // A mode-1 failure still shares the video if FFmpeg left the output file.
                    // Mode-2 failures and missing files end with no further step.
                    if (mode == 1) {
                        if (new File(silentVideoPath).exists()) {
                            runOnUiThread(new SingleVideoDone());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.d("Hello", "Finished command : ffmpeg " + commands);
                }

                @Override
                public void onProgress(String message) {
                    Log.d("Hello", "Started command : ffmpeg " + commands);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ignored) {
        }
    }

    private void showAdThenShare() {
        // An ad is considered when cooldownFinished is false and no ad has been closed yet, or
        // when it is true and at least one has. With false and a count of 1, the code goes
        // straight to sharing.
        if (!Launch_main.cooldownFinished && Launch_main.adClosedCount == 0
                || Launch_main.cooldownFinished && Launch_main.adClosedCount > 0) {
            if (Launch_main.interstitialAd != null) {
                if (Launch_main.interstitialAd.isLoaded()) {
                    // Sharing waits until the ad closes or fails to load. Either way a fresh
                    // request is loaded for the next save, and a close also counts the ad and
                    // starts the cooldown timer.
                    Launch_main.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {
                            openShareScreen();
                            Launch_main.adClosedCount++;
                            Launch_main.adCooldownTimer.start();
                            Launch_main.adRequest = new AdRequest.Builder()
                                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                                    .build();
                            Launch_main.interstitialAd.loadAd(Launch_main.adRequest);
                        }

                        @Override
                        public void onAdFailedToLoad(int error) {
                            openShareScreen();

                            Launch_main.adRequest = new AdRequest.Builder()
                                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                                    .build();
                            Launch_main.interstitialAd.loadAd(Launch_main.adRequest);
                        }
                    });
                    Launch_main.interstitialAd.show();
                } else {
                    openShareScreen();
                }
            } else {
                openShareScreen();
            }
        } else {
            openShareScreen();
        }
    }

    /**
     * Mode 1 shares silentVideoPath and mode 2 shares audioVideoPath. Any other value opens
     * nothing. finish keeps back from returning to this editor.
     */
    private void openShareScreen() {
        if (shareMode == 1) {
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            intent.putExtra("share_path", silentVideoPath);
            startActivity(intent);
            finish();

        } else if (shareMode == 2) {
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            intent.putExtra("share_path", audioVideoPath);
            startActivity(intent);
            finish();
        }
    }

    private void buildVideoFromImages(int width, int height) {
        // Reads numbered JPEGs from the second image input directory and writes to the second
        // video directory. Its mode-2 run ends in the same success branch as buildAudioVideo.
        String imagePath = AppDirectories.getImageInput1Dir() + "/%d.jpg";
        outputPath = AppDirectories.getMyVideo1Dir() + "/" + System.currentTimeMillis() + ".mp4";
        runFfmpeg(FfmpegCommands.buildImageToVideoArgs(imagePath, outputPath, width, height, 4), 2);
    }

    private void clearTempImages() {
        // Deletes each entry in the frame directory, so the next save's FFmpeg run reads only the
        // frames that save writes.
        File dir = new File(AppDirectories.getImageInputDir());
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                new File(dir, child).delete();
            }
        }
    }

    // Appends the sound tracks of the audio file to itself repeatCount times and writes the result.
    public String mergeAudioTracks(int repeatCount, String audioPath) {
        // Parses the sound file with mp4parser. Only tracks whose handler is "soun" are kept, so
        // any video track in the file is dropped.
        Movie audio = null;
        try {
            File tempFile = new File(audioPath);
            audio = MovieCreator.build(tempFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        Movie audioMov = new Movie();
        List<Track> tracks = new ArrayList<>();
        ArrayList<Movie> audios = new ArrayList<>();
        // The same Movie is added repeatCount times, so each sound track appears repeatCount times
        // in a row. With repeatCount 3 and one sound track, AppendTrack gets three segments.
        for (int i = 0; i < repeatCount; i++) {
            audios.add(audio);
        }
        for (Movie m : audios) {
            for (Track track : m.getTracks()) {
                if (track.getHandler().equals("soun")) {
                    tracks.add(track);
                }
            }
        }
        try {
            audioMov.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // DefaultMp4Builder produces an MP4 container, written to a fixed path under
        // Pipvideomaker/Sounds; each call overwrites the last result.
        Container out = new DefaultMp4Builder().build(audioMov);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pipvideomaker/Sounds/" + "newsound123.mp3");
        try {
            // Opening and closing a FileOutputStream empties any earlier file, because the
            // RandomAccessFile channel opened next does not truncate and a shorter result would
            // otherwise keep old trailing bytes.
            new FileOutputStream(file).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputChannel = new RandomAccessFile(file, "rw").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            out.writeContainer(outputChannel);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    private void checkFfmpegSupport() {
        // loadBinary reports an unusable binary through onFailure; a device the wrapper cannot
        // support throws instead, and both paths lead to the dialog.
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException ignored) {
            // This runs on ImageVideoTask's worker thread; the dialog needs the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnsupportedDialog();
                }
            });
        }
    }

    private void showUnsupportedDialog() {
        // Uncancelable, so OK is the only way out, and OK finishes the activity.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    private String mergeVideoFiles(String firstVideoPath, String secondVideoPath) {
        // The first clip is opened again by file name from the my_video directory: "/x/y/123.mp4"
        // becomes my_video/123.mp4.
        String videoFileName = firstVideoPath.substring(firstVideoPath.lastIndexOf("/") + 1);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pipvideomaker/my_video/" + videoFileName);
        File file2 = new File(secondVideoPath);
        System.out.println("paths " + firstVideoPath);
        System.out.println("paths2 " + secondVideoPath);
        Movie video1 = null;
        try {
            video1 = MovieCreator.build(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Movie video2;
        try {
            // If the second clip cannot be parsed, the first one's path is returned and nothing is
            // written.
            video2 = MovieCreator.build(file2.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // Without a second clip there is nothing to append, so the first video goes on alone.
            return file.getAbsolutePath();
        }

        movie = new Movie();
        ArrayList<Movie> videoClips = new ArrayList<>();
        videoClips.add(video1);
        videoClips.add(video2);
        List<Track> audioTracks = new ArrayList<>();

        // Every track whose handler is not "vide" is gathered, clip one's before clip two's, and
        // all of them go into one AppendTrack, so they play one after another.
        for (Movie m : videoClips) {
            for (Track track : m.getTracks()) {
                if (!track.getHandler().equals("vide")) {
                    audioTracks.add(track);
                }
            }
        }

        try {
            movie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Container out = new DefaultMp4Builder().build(movie);
        // The result always goes to the fixed Pipvideomaker/Finalvideo.mp4, emptied first for the
        // same reason as in mergeAudioTracks.
        file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pipvideomaker/Finalvideo.mp4");

        try {
            new FileOutputStream(file2).close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        FileChannel fc = null;
        try {
            fc = new RandomAccessFile(file2, "rw").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            out.writeContainer(fc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file2.getAbsolutePath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Opening SoundsList pauses this activity, so reset puts the player back in the idle state
        // that setDataSource in onActivityResult needs.
        audioPlayer.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so after request 101 the player has already been
        // prepared when this start is reached.
        audioPlayer.start();
    }

    private void pickImage() {
        Intent intent;
        // Before KitKat the picker uses GET_CONTENT; later versions use ACTION_PICK in a chooser.
        // Both return as request 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.putExtra("output", this.imageUri);
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        }
    }

    private void cropImage() {
        // Asks CropImage for a 1:1 crop of tempPhotoFile; the result comes back as request 201,
        // and the crop is then decoded from that same path.
        final Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", this.tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", 0);
        startActivityForResult(intent, 201);
    }

    private Bitmap decodeSampledBitmap(String pathName) {
        // A first bounds-only decode reads the size, then the real decode subsamples it. Screens
        // of exactly 320 by 480 aim for 400 px on the long side, others for 1000 px.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        if (screenWidth == 320 && screenHeight == 480) {
            options.inSampleSize = calculateSampleSize(options, 400);
            System.out.println("options.inSampleSize : iff" + options.inSampleSize);
        } else {
            options.inSampleSize = calculateSampleSize(options, 1000);
            System.out.println("options.inSampleSize : else" + options.inSampleSize);
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private int calculateSampleSize(BitmapFactory.Options options, int reqsize) {
        // Long side divided by reqsize and rounded. A 4000 by 3000 photo with reqsize 1000 gives
        // 4, decoding at 1000 by 750. A 400 px photo gives round(0.4) = 0, and BitmapFactory
        // treats any value of 1 or less as full size.
        final int height = options.outHeight;
        final int width = options.outWidth;
        return (width >= height ? Math.round((float) width / (float) reqsize) : Math.round((float) height / (float) reqsize));
    }

    public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
        // closes both.
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is handled whenever data is present, whatever the result code. A failure to
        // load the sound leaves audioSelected false.
        if (requestCode == 101 && data != null) {
            audioPath = data.getStringExtra("audiopath");
            try {
                audioPlayer.setDataSource(audioPath);
                audioPlayer.prepare();
                audioPlayer.start();
                audioPlayer.setLooping(true);
                audioSelected = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 222 && resultCode == RESULT_OK) {
                finish();
            }
            switch (requestCode) {
                case 1:
                    // Turns the picked content URI into a file path through the MediaStore DATA
                    // column. Decoding then moves to LoadImageTask so it stays off the main
                    // thread.
                    String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumn[0]);
                    pickedPath = c.getString(columnIndex);
                    c.close();
                    new LoadImageTask(this).execute(new Void[0]);
                    break;

                case 201:
                    // The crop result replaces the shared photo. Effect indexes 0 and 9 need no
                    // mask and are rebuilt at once; every other effect goes through masking_class
                    // first and is rebuilt on request 561.
                    Videos_preview.croppedBitmap = decodeSampledBitmap(tempPhotoFile.getPath());

                    if (ImageUtils.selectedEffect == 0 || ImageUtils.selectedEffect == 9) {
                        try {
                            scaledBitmap = Bitmap.createScaledBitmap(Videos_preview.croppedBitmap, screenWidth, screenWidth, true);
                            blurBitmap = ImageUtils.blurBitmap(scaledBitmap, 0.3f, 5);
                            blurBitmap = Bitmap.createScaledBitmap(blurBitmap, screenWidth, screenWidth, true);
                            addEffectView();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivityForResult(new Intent(this, masking_class.class), 561);
                    }
                    break;

                case 333:
                    // Stickers leaves its choice in a static field instead of the result intent.
                    addStickerBitmap(Stickers.selectedBitmap);
                    break;

                case 561:
                    try {
                        // Same rebuild as in onCreate: scaled square, blurred copy rescaled to
                        // match, then a new effect view replaces the old one in frontLayout.
                        scaledBitmap = Bitmap.createScaledBitmap(Videos_preview.croppedBitmap, screenWidth, screenWidth, true);
                        blurBitmap = ImageUtils.blurBitmap(scaledBitmap, 0.3f, 5);
                        blurBitmap = Bitmap.createScaledBitmap(blurBitmap, screenWidth, screenWidth, true);
                        addEffectView();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Decodes the picked file off the main thread and re-encodes it as PNG into tempPhotoFile,
     * which the crop screen reads.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Void> {
        final MainActivity activity;

        public LoadImageTask(MainActivity mainActivity) {
            super();
            this.activity = mainActivity;
            // The constructor runs where the task is created, in onActivityResult on the main
            // thread, so the spinner appears before any work starts.
            this.activity.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Videos_preview.croppedBitmap = activity.decodeSampledBitmap(activity.pickedPath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 has no effect on the bytes
                // written.
                Videos_preview.croppedBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);

                InputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
                FileOutputStream photoOut = new FileOutputStream(activity.tempPhotoFile);
                MainActivity.copyStream(inputStream, photoOut);
                photoOut.close();
                stream.close();
                inputStream.close();
                // The crop screen opens only if decoding and writing succeeded. Any exception
                // skips it with a toast, and onPostExecute still dismisses the dialog.
                activity.cropImage();
            } catch (Exception ignored) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread whether doInBackground succeeded or not; its
            // catch handles a detached window as the share Runnables do.
            try {
                activity.progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Runs the FFmpeg support check and the first encoding off the main thread. FFmpeg reports
     * progress through the handler in runFfmpeg, so onPostExecute has nothing to do.
     */
    class ImageVideoTask extends AsyncTask<String, String, String> {
        final MainActivity activity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            activity.checkFfmpegSupport();
            activity.buildImageVideo(500, 500);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        /**
         * Private, but the outer class can still call it, as runVideoTask does.
         */
        private ImageVideoTask(MainActivity mainActivity) {
            super();
            this.activity = mainActivity;
        }
    }

    /**
     * Draws each font name in its own typeface. getView and getDropDownView both inflate a new row
     * on every call instead of reusing convertView.
     */
    class FontListAdapter extends ArrayAdapter<String> {
        final MainActivity activity;

        FontListAdapter(MainActivity mainActivity, Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            activity = mainActivity;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createView(position, parent);
        }

        View createView(int position, ViewGroup parent) {
            View view = activity.getLayoutInflater().inflate(R.layout.listtext, parent, false);
            TextView fontTextView = (TextView) view.findViewById(R.id.customtext);
            fontTextView.setText(fontNames[position]);

            // Loading each row's typeface also writes activity.font, so the field holds the font
            // of the last row drawn until a list item is tapped.
            if (position == 0) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font1.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 1) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font2.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 2) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font3.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 3) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font4.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 4) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font5.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 5) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font6.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 6) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font7.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 7) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font8.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 8) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font9.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 9) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font10.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 10) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font11.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 11) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font12.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 12) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font13.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 13) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font14.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 14) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font15.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 15) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font16.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 16) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font17.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 17) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font18.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 18) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font19.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 19) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font20.ttf");
                fontTextView.setTypeface(activity.font);
            } else if (position == 20) {
                activity.font = Typeface.createFromAsset(activity.getAssets(), "fonts/font21.ttf");
                fontTextView.setTypeface(activity.font);
            }
            return view;
        }
    }

    class TextPreviewWatcher implements TextWatcher {
        final MainActivity activity;

        TextPreviewWatcher(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors every keystroke into the preview, so shadow, font and colour changes can be
            // seen before OK.
            textPreview.setText(s);
            // text is updated only once it already holds a value.
            if (text != null) {
                text = activity.textInput.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class ShadowSeekListener implements SeekBar.OnSeekBarChangeListener {
        final MainActivity activity;

        ShadowSeekListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Live preview with the same radius-to-offset mapping as shadowOkButton. An empty
            // preview gets no shadow, and the sticker itself changes only when OK is pressed.
            if (textPreview.getText().length() == 0) {
            } else if (progress == 1) {
                textPreview.setShadowLayer(progress, 1.1f, 1.1f, Color.BLACK);
            } else if (progress == 2) {
                textPreview.setShadowLayer(progress, 2.5f, 2.5f, Color.BLACK);
            } else if (progress == 3) {
                textPreview.setShadowLayer(progress, 3.9f, 3.9f, Color.BLACK);
            } else {
                textPreview.setShadowLayer(progress, 5.0f, 5.0f, Color.BLACK);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class StickerClearListener implements View.OnClickListener {
        final MainActivity activity;

        StickerClearListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onClick(View view) {
            // Sends a tap on videoLayout to clearStickers.
            activity.clearStickers();
        }
    }

    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        final MainActivity activity;

        BlurSeekListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Progress 0 becomes radius 1 and every other value passes through, so 12 gives
                // 12. If blurring throws, a toast appears and the switch below pushes the previous
                // blurBitmap.
                int blurRadius = progress == 0 ? 1 : progress;
                activity.blurBitmap = ImageUtils.blurBitmap(activity.scaledBitmap, 0.3f, blurRadius);
                activity.blurBitmap = Bitmap.createScaledBitmap(activity.blurBitmap, activity.screenWidth, activity.screenWidth, true);
            } catch (Exception e) {
                Toast.makeText(activity.getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
            }

            // Must use the same case numbers as addEffectView, because only the view built there
            // is non-null.
            switch (activity.effectIndex + 1) {
                case 1:
                    effect1View.setblurbitmap(activity.blurBitmap);
                    break;

                case 2:
                    effect2View.setblurbitmap(activity.blurBitmap);
                    break;

                case 3:
                    effect3View.setblurbitmap(activity.blurBitmap);
                    break;

                case 4:
                    effect4View.setblurbitmap(activity.blurBitmap);
                    break;

                case 5:
                    effect5View.setblurbitmap(activity.blurBitmap);
                    break;

                case 6:
                    effect6View.setblurbitmap(activity.blurBitmap);
                    break;

                case 7:
                    effect7View.setblurbitmap(activity.blurBitmap);
                    break;

                case 8:
                    effect8View.setblurbitmap(activity.blurBitmap);
                    break;

                case 9:
                    effect9View.setblurbitmap(activity.blurBitmap);
                    break;

                case 10:
                    effect10View.setblurbitmap(activity.blurBitmap);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
