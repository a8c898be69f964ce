/*
 * Shows a saved picture or video, lets the user send it to other apps from a circular button menu,
 * and lets them delete it. onCreate reads the path and the isPng flag from the launching intent,
 * picks the image or video view, and builds the delete dialog and the menu. A menu tap stores a
 * 1-based slot in selectedShareIndex and calls shareToSelectedApp, which builds an ACTION_SEND
 * intent around a URI for the file. The delete dialog removes the file and hands its path back as
 * the activity result; the static isDeleted flag records that for other screens.
 */
package com.fenvetix.pipvideomaker.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenvetix.pipvideomaker.Creations.New_Gallery;
import com.fenvetix.pipvideomaker.Launch_main;
import com.fenvetix.pipvideomaker.R;
import com.nightonke.boommenu.BoomMenuButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BoomButtons;
import unnamed.BoomClickListener;
import com.bumptech.glide.Glide;
import unnamed.ImageUtils;
import unnamed.ShareState;
import unnamed.ThumbnailItem;

public class ShareActivity extends AppCompatActivity{

    /**
     * Path of the file being shown and shared, read from the "share_path" extra; every later
     * branch assumes it is non-null once onCreate has run.
     */
    String sharePath = null;
    /**
     * Filled in onCreate with one entry per activity returned by getShareTargets, holding its
     * icon, label, activity class and package.
     */
    ArrayList<ThumbnailItem> shareItems = new ArrayList<>();
    private Dialog shareDialog;
    private BoomMenuButton boomMenuButton;
    /**
     * Index-aligned with boomIcons and boomLabels: slot i of the menu gets colour i, icon i and
     * label i, so all three arrays must keep the same order and length.
     */
    private String[] boomColors = {"#FFF400F4",
            "#9C27B0",
            "#E91E63",
            "#F44336",
            "#4CAF50",
            "#2196F3",};
    /**
     * 0 means nothing is selected; 1 to 6 are menu slots shifted up by one in
     * ShareItemClickListener, and each switch resets or reads this value.
     */
    private int selectedShareIndex;
    private Animation bounceAnimation;
    private Dialog alertDialog;
    private ImageView imageView;
    private boolean isPng;
    private VideoView videoView;
    public MediaPlayer mediaPlayer;
    private ImageView doneButton;
    private ImageView playButton;
    /**
     * Static, so it outlives this instance; reset to false in onCreate and set to true only after
     * a successful delete.
     */
    public static boolean isDeleted = false;
    /**
     * Recomputed right before each share, so it always matches the current sharePath and API
     * level.
     */
    private Uri shareUri;
    private boolean isAppInstalled;

    int[] boomIcons = {R.mipmap.twitter, R.mipmap.instagram, R.mipmap.whatsapp, R.mipmap.more, R.mipmap.mail, R.mipmap.facebook};

    String[] boomLabels = {"Twitter","Instagram","WhatsApp","More","Mail","FaceBook"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share2);

        doneButton = (ImageView) findViewById(R.id.done);
        // Shows a toast and starts Launch_main on top; this activity is not finished here, so it
        // stays on the back stack.
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Video Save...", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(ShareActivity.this, Launch_main.class);
                startActivity(i);
            }
        });

        // The done button's visibility toggles on each launch
        if(ShareState.doneButtonState==0) {
            doneButton.setVisibility(View.INVISIBLE);
            ShareState.doneButtonState=1;
        }
        else {
            ShareState.doneButtonState=0;
            doneButton.setVisibility(View.VISIBLE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Share");
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        // The builder registers the emulator and one fixed device as test devices before the
        // request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
                .build();
        adView.loadAd(adRequest);
        // The ad request is sent first; with no active network the view is only hidden afterwards,
        // not skipped.
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.mainlayoutroot);
        Bitmap img = BitmapFactory.decodeResource(getResources(),R.drawable.photo);
        // The decoded resource is passed through ImageUtils.blurBitmap, and the returned bitmap
        // becomes the root layout's background.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), ImageUtils.blurBitmap(img,0.3f,30));
        mainlayout.setBackground(drawable);

        // A square as wide as the screen, centred; on a 1080 px wide display the video view
        // becomes 1080 by 1080.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, width);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        isDeleted = false;

        // The play button is one sixth of the screen width, e.g. 1080 / 6 = 180 px on each side,
        // also centred over the video.
        RelativeLayout.LayoutParams relativeParamsButton = new RelativeLayout.LayoutParams(width / 6, width / 6);
        relativeParamsButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton = (ImageView) findViewById(R.id.playbutton);
        playButton.setLayoutParams(relativeParamsButton);

        // The launching intent must carry extras with "share_path"; getExtras() returning null, or
        // a missing path, makes this line or the later endsWith calls throw.
        sharePath = getIntent().getExtras().getString("share_path");
        System.out.println("Path.."+sharePath);
        isPng = getIntent().getExtras().getBoolean("isPng", false);
        // "isFrom" only controls a log line here; it defaults to false when absent.
        if (!getIntent().getExtras().getBoolean("isFrom", false)) {
            Log.d("Saved","Saved");
        }

        // Confirmation dialog for deleting; its "no" view only closes it and its "yes" view runs
        // DeleteClickListener.
        alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mAlertInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mAlertView = mAlertInflater.inflate(R.layout.alert_dialog, null);
        alertDialog.setContentView(mAlertView);
        alertDialog.setCancelable(true);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setGravity(Gravity.CENTER);
        }
        TextView cancel = (TextView) mAlertView.findViewById(R.id.no);
        TextView delete = (TextView) mAlertView.findViewById(R.id.yes);
        cancel.setOnClickListener(new CancelClickListener());
        delete.setOnClickListener(new DeleteClickListener());

        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
        imageView = (ImageView) findViewById(R.id.imageview);
        videoView = (VideoView) findViewById(R.id.vedioplay);

        // Suffix test without a dot, so "clip.png" or "a.jpg" shows the image view and anything
        // else, such as "clip.mp4", shows the video view.
        if (sharePath.endsWith("png") || sharePath.endsWith("jpg")) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {

            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }

        videoView.setLayoutParams(relativeParams);

        // A second titleless dialog built from the share_grid layout, configured here but not
        // shown anywhere in this class.
        shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.share_grid, null);
        shareDialog.setContentView(mView);
        shareDialog.setCancelable(true);
        if (shareDialog.getWindow() != null) {
            shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            shareDialog.getWindow().setGravity(Gravity.CENTER);
        }


        final PackageManager packageManager = getPackageManager();
        // The list depends on isPng, which must already be read from the extras before this call.
        List<ResolveInfo> shareTargets = getShareTargets();

        for (int i = 0; i < shareTargets.size(); i++) {
            ResolveInfo resolved = shareTargets.get(i);
            Drawable thumb = resolved.loadIcon(packageManager);
            String appName = resolved.loadLabel(packageManager) + "";
            ThumbnailItem item = new ThumbnailItem(thumb, appName, resolved.activityInfo.name, resolved.activityInfo.packageName);
            shareItems.add(item);
        }

        // The menu gets its six builders here; taps then flow through ShareItemClickListener into
        // shareToSelectedApp.
        boomMenuButton = (BoomMenuButton) findViewById(R.id.boom);
        setupBoomMenu(boomMenuButton);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width1 = displayMetrics.widthPixels;

        // When the file is gone, the gallery screen is opened and this one finishes, but the
        // listener setup below still runs before onCreate returns.
        if (new File(sharePath).exists()) {
            imageView.requestFocus();

            // The isPng extra wins over the file suffix. Without it, "mp4" plays in the video view
            // and ".jpg" loads through Glide; any other suffix leaves both views empty.
            if (isPng) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(sharePath));
            } else {

                if (sharePath.endsWith("mp4")) {
                    // The prepared listener is attached before setting the path so it is in place
                    // when the player reports it is ready.
                    videoView.setOnPreparedListener(new VideoPreparedListener());
                    videoView.setVideoPath(sharePath);
                    videoView.requestFocus();
                    videoView.start();
                } else if (sharePath.endsWith(".jpg"))  {
                    // Glide decodes the file off the main thread and fills imageView when done.
                    Glide.with(getApplicationContext()).load(sharePath).into(imageView);
                    imageView.invalidate();
                }
            }
        } else {
            startActivity(new Intent(this, New_Gallery.class));
            finish();
        }

        // These listeners are attached whether or not the file was found or is a video.
        videoView.setOnCompletionListener(new VideoCompletionListener());
        playButton.setOnClickListener(new PlayClickListener());
        bounceAnimation.setAnimationListener(new ShareAnimationListener());
    }

    //  BoomMenuButton to share
    private BoomMenuButton setupBoomMenu(BoomMenuButton bmb) {
        // This null check only runs with assertions on. Otherwise a null bmb fails at
        // getButtonPlaceEnum with a NullPointerException.
        assert bmb != null;
        // The count comes from the menu's placement setting; it must not exceed 6, or boomIcons,
        // boomColors and boomLabels throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bmb.getButtonPlaceEnum().buttonNumber(); i++) {
            // Each button shares one ShareItemClickListener class, which learns its slot from the
            // index passed to onButtonClick.
            bmb.addBuilder(new BoomButtons.Builder().highlightedColor(Color.WHITE).normalImageRes(boomIcons[i]).normalColor(Color.parseColor(boomColors[i])).normalText(boomLabels[i])
                    .listener(new ShareItemClickListener()));
        }
        return bmb;
    }

    class ShareItemClickListener implements BoomClickListener {
        ShareItemClickListener() {
        }

        @Override
        public void onButtonClick(int index) {
            // Shifting by one keeps 0 free for "nothing selected"; e.g. the fourth button, index
            // 3, becomes 4 and opens the general chooser.
            selectedShareIndex = index + 1;
            shareToSelectedApp();
        }
    }

    /**
     * The switch follows the label order: 1 to 3 target fixed packages, 4 opens a chooser, 5 sends
     * for mail, 6 targets the last package. Each fixed-package branch first checks
     * isPackageInstalled and shows a toast if the app is absent.
     */
    public void shareToSelectedApp() {
        String action = Intent.ACTION_SEND;
        Intent intent = new Intent(action);

        // The MIME type follows the same precedence as onCreate: isPng first, then the "mp4" and
        // "jpg" suffixes; any other path leaves the type unset.
        if (isPng) {
            intent.setType("image/png");
        } else if (sharePath.endsWith("mp4")) {
            intent.setType("video/mp4");
        } else if (sharePath.endsWith("jpg")) {
            intent.setType("image/jpg");
        }

        // From API 23 up, a content URI from FileProvider under the given authority is used.
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths. Older versions use a plain file URI.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvetix.pipvideomaker", new File(sharePath));
        } else {
            shareUri = Uri.fromFile(new File(sharePath));
        }
        switch (selectedShareIndex) {
            case 1: //Intent offload to twitter..

                boolean isTwitterInstalled = isPackageInstalled("com.twitter.android");
                if (isTwitterInstalled) {
                    try {
                        System.out.println("App is already installed on your phone");

                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setPackage("com.twitter.android");
                        // Wrapping in a chooser while the package is set limits the choice to that
                        // app's activities for this type.
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    System.out.println("App is not currently installed on your phone");
                }

                break;
            case 2: //Intent offload to instagram...
                boolean isInstagramInstalled = isPackageInstalled("com.instagram.android");
                if (isInstagramInstalled) {
                    try {
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        // Launched directly without a chooser; if that app has no matching
                        // activity, startActivity throws and the catch shows a toast.
                        intent.setPackage("com.instagram.android");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    System.out.println("App is not currently installed on your phone");
                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }

                break;
            case 3: //Intent offload to Whastapp...


                boolean isWhatsAppInstalled = isPackageInstalled("com.whatsapp");
                if (isWhatsAppInstalled) {
                    try {
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setType("image/*");
                        // Lets the receiving app read the content URI for the lifetime of its
                        // activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    System.out.println("App is not currently installed on your phone");
                }

                break;
            case 4: //Intent offload to share with chooser...
                // Delegates to shareWithMimeType, which builds its own intent; the intent prepared
                // above goes unused on this path.
                if (isPng) {
                    shareWithMimeType("image/png");
                } else if (sharePath.endsWith("mp4")) {
                    shareWithMimeType("video/mp4");
                } else if (sharePath.endsWith("jpg")) {
                    shareWithMimeType("image/jpg");
                }
                break;
            case 5: //Intent offload to email...

                try {
                    // A fresh intent replaces the one built above, so only the "plain/text" type
                    // and the stream extra are sent.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    if (sharePath != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    }
                    startActivity(Intent.createChooser(intent, "Sending email..."));
                } catch (Throwable t) {
                    Toast.makeText(getApplicationContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case 6: //Intent offload to facebook...
                boolean isFacebookInstalled = isPackageInstalled("com.facebook.katana");
                if (isFacebookInstalled) {
                    try {
                        // Asks again for the same package; a NameNotFoundException here lands in
                        // the catch and shows the "not updated" toast.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);

                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setPackage("com.facebook.katana");
                        startActivity(intent);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Facebook Not Updated", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    System.out.println("App is not installed om your phone");
                }

                break;
            default: //Select a share type
                break;
        }
    }

    /**
     * Returns false when no network is active and true while one is connected or connecting; it
     * needs the network-state permission to query the system service.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Does nothing when the file is missing; the boolean from delete() is discarded, so a failed
     * delete looks the same as a successful one.
     */
    private void deleteFileAt(String path) {
        File f = new File(path);
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds its own ACTION_SEND intent and URI, independent of shareToSelectedApp, and always
     * ends in a "Share to" chooser.
     */
    public void shareWithMimeType(String mimeType) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(mimeType);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvetix.pipvideomaker", new File(sharePath));
        } else {
            shareUri = Uri.fromFile(new File(sharePath));
        }

        PackageManager pm = getPackageManager();
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, which
        // are the ones a chooser offers.
        List<ResolveInfo> ri = pm.queryIntentActivities(i, flags);
        for (ResolveInfo resolveInfo : ri) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Read and write access is granted to every package that can handle the intent,
            // because the chooser's eventual pick is not known here.
            grantUriPermission(packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        i.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(i, "Share to"));
    }

    /**
     * Runs share actions once bounceAnimation finishes, keyed on selectedShareIndex. Its slots
     * differ from shareToSelectedApp: 6 is a chooser, 7 a fixed package, and 4 falls through to
     * default.
     */
    final class ShareAnimationListener implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            // Recomputed here because this callback can run after sharePath or the API branch
            // would give a different URI than the last share.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvetix.pipvideomaker", new File(sharePath));
            } else {
                shareUri = Uri.fromFile(new File(sharePath));
            }
            switch (selectedShareIndex) {
                case 1:
                    // Each case clears the selection first, so a later animation end with no new
                    // tap reaches the default branch and does nothing.
                    selectedShareIndex = 0;

                    boolean isTwitterInstalled = isPackageInstalled("com.twitter.android");
                    if (isTwitterInstalled) {
                        // Opens that app's launch screen, then immediately starts a chooser
                        // limited to it with the file as a JPEG stream. getLaunchIntentForPackage
                        // can return null, which would make startActivity throw here, outside any
                        // try.
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.twitter.android"));
                        System.out.println("App is already installed on your phone");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setType("image/jpeg");
                        intent.setPackage("com.twitter.android");
                        startActivity(Intent.createChooser(intent, "Share Image"));

                    } else {
                        Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        System.out.println("App is not currently installed on your phone");
                    }

                    break;
                case 2: //Intent offload to insta..
                    selectedShareIndex = 0;

                    isAppInstalled = isPackageInstalled("com.instagram.android");
                    if (isAppInstalled) {
                        try {
                            Uri uri = shareUri;
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // Re-sets the same action the constructor already applied.
                            share.setAction("android.intent.action.SEND");
                            share.setPackage("com.instagram.android");
                            share.putExtra(Intent.EXTRA_STREAM, uri);

                            share.setType("image/*");
                            // The read grant lets the target open a content URI; a failure to
                            // start is only printed, with no toast.
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(share);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }

                    break;
                case 3: //Intent offload to Whatsapp..


                    selectedShareIndex = 0;

                    isAppInstalled = isPackageInstalled("com.whatsapp");
                    if (isAppInstalled) {

                        try {
                            Uri uri = shareUri;
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setAction("android.intent.action.SEND");
                            share.setPackage("com.whatsapp");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.setType("image/*");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(share);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 5: //Intent offload to email...
                    selectedShareIndex = 0;

                    try {
                        Uri uri = shareUri;
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("plain/text");
                        if (uri != null) {
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // Adds a fixed text body alongside the optional attachment.
                        share.putExtra(Intent.EXTRA_TEXT, "Happy Birthday");

                        startActivity(Intent.createChooser(share, "Sending email..."));
                    } catch (Throwable t) {
                        Toast.makeText(getApplicationContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 6: //Intent offload to share with chooser...
                    selectedShareIndex = 0;

                    Uri uri = shareUri;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The URI check guards the extra only; the chooser opens even without a
                    // stream.
                    share.setType("image/*");
                    if (uri != null) {
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    share.putExtra(Intent.EXTRA_TEXT, "Happy Birthday");

                    startActivity(Intent.createChooser(share, "Share to"));

                    break;
                case 7: //Intent offload to facebook.............
                    selectedShareIndex = 0;

                    isAppInstalled = isPackageInstalled("com.facebook.katana");
                    if (isAppInstalled) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, shareUri);

                            intent.setType("image/*");
                            intent.setPackage("com.facebook.katana");
                            startActivity(Intent.createChooser(intent, "Share Image"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();

                    }


                    break;
                default:
                    break;
            }

        }

        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Closes with RESULT_OK and the deleted path. If the file is already gone, nothing happens and
     * the dialog stays open.
     */
    class DeleteClickListener implements View.OnClickListener {
        DeleteClickListener() {
        }

        public void onClick(View v) {
        if (new File(sharePath).exists()) {
            deleteFileAt(sharePath);
            // Reuses the launching intent as the result, so its original extras travel back along
            // with "deleted_path".
            Intent i = getIntent();
            i.putExtra("deleted_path", sharePath);
            // The returned intent carries "deleted_path" so the caller can drop
            // that entry.
            setResult(RESULT_OK, i);
            // Set before finish so any screen that reads the static flag after this one closes
            // sees the deletion.
            isDeleted = true;
            finish();
            // Cancelled after finish because the dialog belongs to this activity and must not stay
            // attached once it goes away.
            alertDialog.cancel();
        }
    }
    }

    class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(View v) {
            alertDialog.cancel();
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        VideoCompletionListener() {
        }

        /**
         * Shows the play button again at the end of playback so the user can restart;
         * PlayClickListener hides it.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        VideoPreparedListener() {
        }

        /**
         * Keeps the player in the public field and sets the view's minimum size to the video's own
         * pixel size, e.g. 720 by 1280 for a portrait clip.
         */
        public void onPrepared(MediaPlayer mediaPlayer) {
            ShareActivity.this.mediaPlayer = mediaPlayer;
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            videoView.setMinimumHeight(videoHeight);
            videoView.setMinimumWidth(videoWidth);
        }
    }

    class PlayClickListener implements View.OnClickListener {
        PlayClickListener() {
        }

        public void onClick(View v) {
            // Hidden before starting so the overlay does not cover the video while it plays.
            playButton.setVisibility(View.INVISIBLE);
            videoView.start();
        }
    }

    /**
     * Any package the PackageManager can resolve counts as installed, even a disabled one; only
     * NameNotFoundException maps to false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Queries every ACTION_SEND activity for image/png or, when isPng is false, video/mp4. For
     * video it keeps only activities whose package is one of thirteen fixed names, in the
     * PackageManager's order. For PNG it returns the full unfiltered list.
     */
    private List<ResolveInfo> getShareTargets() {
        List<ResolveInfo> shareTargets = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        if (isPng) {
            shareIntent.setType("image/png");
        } else {
            shareIntent.setType("video/mp4");
        }
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        // An empty query result skips the loop; the method then returns an empty list either way.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.equals("com.android.bluetooth") || packageName.equals("com.google.android.gm") || packageName.equals("com.google.android.talk") || packageName.equals("com.google.android.apps.plus") || packageName.equals("com.instagram.android") || packageName.equals("org.telegram.messenger") || packageName.equals("com.yahoo.mobile.client.android.im") || packageName.equals("com.android.email") || packageName.equals("jp.naver.line.android") || packageName.equals("com.tencent.mm") || packageName.equals("com.viber.voip") || packageName.equals("com.lenovo.anyshare.gps") || packageName.equals("com.tumblr")) {
                    shareTargets.add(resolveInfo);

                }
            }
        }
        // The filtered list is used only for non-PNG files; for PNG the raw query result is
        // returned and shareTargets is discarded.
        return isPng ? resInfo : shareTargets;
    }

    @Override
    protected void onDestroy() {
        // sharePath is non-null here because onCreate dereferences it before any lifecycle
        // callback can reach this point.
        super.onDestroy();
        // Only paths containing "temp" anywhere in them are deleted; all other files are kept.
        if(sharePath.contains("temp"))
            deleteFileAt(sharePath);
    }

    @Override
    protected void onPause() {
        // Pausing stops playback and releases the player; onResume reopens the video and starts
        // it.
        super.onPause();
        // videoView is assigned in onCreate, so this runs on every pause, even for images while
        // the view is hidden.
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // resume reopens the source released by stopPlayback in onPause, and start plays it
            // from the beginning.
            videoView.resume();
            videoView.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the "multi" menu, which holds the delete item handled below.
        getMenuInflater().inflate(R.menu.multi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate only closes this activity; it sets no result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The action bar's delete item opens the delete dialog.
        if (item.getItemId() == R.id.delete1) {
            alertDialog.show();
        }
        // Both checks run independently, and the superclass still gets the item afterwards.
        return super.onOptionsItemSelected(item);
    }
}
