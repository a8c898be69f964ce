/*
 * Lists the app's saved videos from the my_video folder on external storage as a two-column
 * thumbnail grid. From the grid the user can share one video or select several for deletion.
 * onCreate fills videoPaths, then ThumbnailLoadTask fills the parallel thumbnails list off the
 * main thread and builds the grid adapter from it, so a path and its thumbnail share an index. If
 * the folder is empty, two copies of a bundled image are saved and FFmpeg is asked to turn them
 * into defaultvideo.mp4. Sharing first checks storage permissions, keeping the tapped index for
 * the permission callback. startSelection opens a contextual action mode whose callback deletes
 * the chosen files and restarts the screen.
 */
package com.fenvetix.pipvideomaker.Creations;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenvetix.pipvideomaker.MainActivity;
import com.fenvetix.pipvideomaker.R;
import com.fenvetix.pipvideomaker.Share.ShareActivity;

import java.io.File;
import java.util.ArrayList;

import android.support.v7.app.ActionBar;
import unnamed.AppDirectories;
import unnamed.BitmapSaver;
import unnamed.FfmpegCommands;
import unnamed.GalleryAdapter;
import unnamed.ImageUtils;
import unnamed.LoadingDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.view.ActionMode;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

public class New_Gallery
        extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file opened in onCreate.
     */
    public final String prefsName = "rate_dailog_";
    /**
     * One list per instance, so a new instance's loadVideos never empties the list an older
     * instance's thumbnail task still reads. Thumbnail positions must line up with its indices.
     */
    ArrayList<String> videoPaths = new ArrayList();
    /**
     * Filled by loadThumbnails in path order, so thumbnails.get(i) belongs to videoPaths.get(i);
     * the grid adapter is built from this list and the indices it reports are used against
     * videoPaths.
     */
    ArrayList<Bitmap> thumbnails = new ArrayList();
    GalleryAdapter galleryAdapter;
    SharedPreferences preferences;
    /**
     * Screen size in pixels; the width sizes the toolbar slot and is passed to the grid adapter.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Non-null only while multi-select is active; shareVideo and startSelection branch on it, and
     * onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * Index saved by shareVideo before asking for permissions, so onRequestPermissionsResult can
     * open the same video once access is granted.
     */
    private int pendingPosition;
    private Dialog permissionDialog;
    private New_Gallery.MultiSelectCallback selectionCallback = new New_Gallery.MultiSelectCallback(this);
    /**
     * Assigned only by initVideoProcessor, which runs only when the video folder was empty;
     * processVideos uses it only after that.
     */
    private FFmpeg videoProcessor;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;

    @Override
    public void onBackPressed() {

        System.gc();
        Runtime.getRuntime().gc();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_display_new);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // setupToolbar calls setContentView again with the same layout, replacing the view tree,
        // so it has to come before every findViewById below.
        setupToolbar();
        // Runs on the main thread before the thumbnail task starts, so videoPaths is complete by
        // the time the task reads it.
        loadVideos();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
                .build();
        mAdView.loadAd(adRequest);

        // The ad request is still issued; only the view is hidden when there is no active network.
        if (!isNetworkAvailable()) {
            mAdView.setVisibility(View.GONE);
        }

        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);


        RelativeLayout layout = (RelativeLayout) findViewById(R.id.topee);
        // The layout gets a fifth of the screen width at the toolbar's end; for example, a
        // 1080-pixel-wide screen gives it 216 pixels.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        layout.setLayoutParams(params);
        recyclerView = (RecyclerView) findViewById(R.id.listview);

        loadingDialog = new LoadingDialog(this, R.mipmap.dailog_spinner);

        RelativeLayout main = (RelativeLayout) findViewById(R.id.mainlayoutroot);
        Bitmap src = null;


        // If decoding or blurring the bundled image throws, the root layout falls back to a plain
        // white background.
        try {
            src = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), ImageUtils.blurBitmap(src, 0.3f, 30));
            main.setBackground(drawable);

        } catch (Exception er) {

            main.setBackgroundColor(Color.WHITE);

        }


        // The task shows the loading dialog, builds thumbnails in the background and then creates
        // the grid on the main thread.
        new New_Gallery.ThumbnailLoadTask(this).execute();

    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network also counts; getActiveNetworkInfo returns null when no network is
        // active, which yields false.
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }

    private void loadThumbnails() {
        for (int i = 0; i < videoPaths.size(); i++) {
            // createVideoThumbnail returns null for a file it cannot read, and that null is still
            // added, so the list keeps one entry per path.
            thumbnails.add(ThumbnailUtils.createVideoThumbnail(videoPaths.get(i), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
        }
    }

    public void loadVideos() {
        videoPaths.removeAll(videoPaths);
        videoPaths.clear();
        setTitle("Videos");

        File f = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker/my_video/");
        // Creating the folder first means listFiles can return an empty array on first run, which
        // selects the default-video branch below.
        f.mkdirs();

        File file[] = f.listFiles();

        // Only an existing but empty folder reaches this branch; with any file present the listing
        // branch runs instead.
        if (file != null && file.length == 0) {
            // no videos yet: build a default video from placeholder images
            Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.photo);

            int i=0;
            while (i<2) {

                // Writes 0.jpg and 1.jpg, the names matched by the %d.jpg input pattern that
                // createSlideVideo builds.
                BitmapSaver.saveBitmap(AppDirectories.getImageInputDir() + "/" + i + ".jpg", defaultImage);

                i++;
            }

            initVideoProcessor();
            // videoPaths is left empty in this branch, so this launch's grid has no items even if
            // the video is created later.
            createSlideVideo(500, 500, f);

        } else {

            if (f.isDirectory()) {

                File[] files = f.listFiles();
                for (File inFile : files) {

                    // A lone file is listed as is, even when it is the default video; with two or
                    // more files the default video is deleted and the rest are listed. For
                    // example, defaultvideo.mp4 next to a.mp4 leaves only a.mp4 in the list.
                    if (files.length <= 1) {
                        videoPaths.add(inFile.getAbsolutePath());
                    } else {


                        // the default video is dropped once real videos exist
                        if ((f.getAbsolutePath() + "/defaultvideo.mp4").toString().trim().equals(inFile.toString().trim())) {

                            inFile.delete();


                        } else {
                            videoPaths.add(inFile.getAbsolutePath());

                        }
                    }

                }
            }
        }
    }

    private void initVideoProcessor() {
        // An unsupported device is reported either by the exception below or by the handler's
        // onFailure; both paths show the same dialog.
        videoProcessor = FFmpeg.getInstance(getApplicationContext());
        try {
            videoProcessor.loadBinary(new New_Gallery.UnsupportedDeviceCallback(this));
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog() {
        // The dialog cannot be cancelled, and its OK button finishes this activity.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new New_Gallery.FinishOnClickListener(this))
                .create()
                .show();
    }

    private void createSlideVideo(int w, int h, File f) {
        // The output path is also stored in the static MainActivity.videoPath, and the success
        // handler checks that shared value.
        String outputFile = f.getAbsolutePath() + "/defaultvideo.mp4";
        String inputFormat = AppDirectories.getImageInputDir() + "/%d.jpg";
        f.mkdirs();

        MainActivity.videoPath = outputFile;

        // Step 1 marks this command as the slide-video job, which selects the failure handling in
        // processVideos.
        processVideos(FfmpegCommands.buildImageToVideoArgs(inputFormat, MainActivity.videoPath, w, h, 500), 1);

    }

    /**
     * step tells the response handler which job ended: a failure at step 1 shows a toast and
     * closes the screen, while a failure at step 2 only shows a toast; success has no visible
     * effect for either step.
     */
    private void processVideos(String[] command, final int step) {
        try {
            videoProcessor.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    if (step == 1) {

                        if (new File(MainActivity.videoPath).exists()) {
                        }
                    } else if (step == 2) {
                    }
                }

                @Override
                public void onFailure(String message) {

                    if (step == 1) {

                        Log.d("sssss", "Create slide video failure: " + message);

                        Toast.makeText(New_Gallery.this, "Create slide video failure: " + message, Toast.LENGTH_SHORT).show();

                        // Both calls close the screen after a failed slide-video job.
                        New_Gallery.this.onBackPressed();
                        New_Gallery.this.finish();


                    } else if (step == 2) {


                        Toast.makeText(New_Gallery.this, "Add audio to video failure", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // FFmpeg runs one command at a time; starting another while one is running lands here
            // and is reported as a toast.
            Toast.makeText(New_Gallery.this, "Create slide video failure: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * While the action mode is active a tap toggles the item's selection; otherwise it opens
     * ShareActivity for that video, or asks for storage permissions if read or write access is
     * missing.
     */
    public void shareVideo(int index) {
        if (actionMode != null)
            toggleSelection(index);
        else {
            pendingPosition = index;
            boolean isReadGranted = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") ==
                    PackageManager.PERMISSION_GRANTED;
            boolean isWriteGranted = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                    PackageManager.PERMISSION_GRANTED;

            if (isReadGranted && isWriteGranted) {
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                // index is the grid position, which also indexes videoPaths.
                intent.putExtra("share_path", videoPaths.get(index));
                startActivity(intent);
                overridePendingTransition(R.anim.ltr, R.anim.rtl);


            } else {
                requestStoragePermission();
            }


        }
    }

    /**
     * The action mode is started only if none is active, then the item is toggled; the method
     * returns true in every case.
     */
    public boolean startSelection(int position) {
        if (actionMode == null)
            actionMode = startSupportActionMode(selectionCallback);
        toggleSelection(position);
        return true;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {

        // When either check says to show a rationale, a custom dialog explains the request first;
        // otherwise the system prompt is shown directly.
        boolean showReadRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE");
        boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (showReadRationale || showWriteRationale) {


            permissionDialog = new Dialog(this);
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(R.layout.permissions_dialog);



            TextView notnow = (TextView) permissionDialog.findViewById(R.id.notnow);

            TextView textPermisson = (TextView) permissionDialog.findViewById(R.id.dialogtext);

            textPermisson.setText("To Get Photos from your device, allow Mobile Number Tracker to Access photos");

            TextView grant = (TextView) permissionDialog.findViewById(R.id.continue1);
            Typeface type = Typeface.createFromAsset(getAssets(), "d_san_semibold.otf");

            notnow.setTypeface(type);

            textPermisson.setTypeface(type);

            grant.setTypeface(type);


            notnow.setOnClickListener(new PermissionDeniedClickListener(this));

            grant.setOnClickListener(new PermissionGrantClickListener(this));

            permissionDialog.show();

        } else
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code go to the superclass unchanged.
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Needs exactly two results, both granted, in the order asked for (read, then write); an
        // empty array from a cancelled prompt takes the toast branch.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            // pendingPosition was set by shareVideo just before the permission request started.
            intent.putExtra("share_path", videoPaths.get(pendingPosition));
            startActivity(intent);
            overridePendingTransition(R.anim.ltr, R.anim.rtl);


        } else {

            Toast.makeText(getApplicationContext(), "Sorry.. Images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();


        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void setupToolbar() {
        setContentView(R.layout.creation_display_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The elevation value is in pixels.
        getSupportActionBar().setElevation(14);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperent1)));

    }

    @Override
    public ActionBar getSupportActionBar() {
        // This override and setSupportActionBar both pass straight through to the AppCompat
        // delegate.
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    private void toggleSelection(int position) {
        // The selected count after the toggle decides the outcome: 0 ends the mode, whose callback
        // clears the selection and nulls actionMode, 1 gives "1 item selected", and 3 gives "3
        // items selected".
        galleryAdapter.toggleItem(position);
        int cnt = galleryAdapter.getSelectedCount();
        if (cnt == 0)
            actionMode.finish();
        else {
            if (cnt == 1)
                actionMode.setSubtitle(String.valueOf(cnt) + " item selected");
            else
                actionMode.setSubtitle(String.valueOf(cnt) + " items selected");

            // invalidate asks the callback's onPrepareActionMode to run again.
            actionMode.invalidate();
        }

    }

    /**
     * Handles the "not now" choice in the rationale dialog: shows a toast and dismisses the outer
     * permissionDialog, which requestStoragePermission has just built.
     */
    class PermissionDeniedClickListener implements View.OnClickListener {

        final New_Gallery gallery;

        PermissionDeniedClickListener(New_Gallery gallery) {
            this.gallery = gallery;
        }


        @Override
        public void onClick(View v) {
            Toast.makeText(gallery.getApplicationContext(), "Sorry.. Images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
            permissionDialog.dismiss();
        }
    }


    /**
     * Handles the continue choice in the rationale dialog: shows the system prompt with request
     * code 0, then dismisses the dialog.
     */
    class PermissionGrantClickListener implements View.OnClickListener {

        final New_Gallery gallery;

        PermissionGrantClickListener(New_Gallery gallery) {
            this.gallery = gallery;
        }


        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onClick(View v) {
            ActivityCompat.requestPermissions(gallery, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            permissionDialog.dismiss();

        }
    }

    /**
     * Drives the multi-select action mode: it hides the app bar while the mode is active, deletes
     * the selected files from the delete item, and restores the bar and clears actionMode when the
     * mode ends.
     */
    class MultiSelectCallback
            implements ActionMode.Callback {

        final New_Gallery gallery;

        private final String logTag;

        private MultiSelectCallback(New_Gallery gallery) {
            this.gallery = gallery;
            logTag = MultiSelectCallback.class.getSimpleName();
        }

        @Override
        public boolean onCreateActionMode(ActionMode selectionActionMode, Menu menu) {

            selectionActionMode.setTitle("Select Items");
            // The subtitle can start at one because startSelection toggles the first item right
            // after this mode is created.
            selectionActionMode.setSubtitle("1 item selected");
            gallery.getSupportActionBar().hide();
            selectionActionMode.getMenuInflater().inflate(R.menu.multi, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode selectionActionMode, Menu menu) {
            // Returning false reports that the menu was not changed when the mode is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode,
                                           MenuItem item) {
            int id = item.getItemId();

            // The selected paths are copied into a list before the dialog opens, so the confirm
            // handler works on the selection as it was when the menu item was tapped.
            final ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < gallery.galleryAdapter.getSelectedItems().size(); i++) {
                list.add(videoPaths.get(gallery.galleryAdapter.getSelectedItems().get(i)));
            }


            switch (id) {
                // Only the delete item is handled; any other item does nothing but still returns
                // true.
                case R.id.delete1:

                    final Dialog dialog = new Dialog(gallery);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.creation_display_delete);

                    TextView continue1 = (TextView) dialog.findViewById(R.id.continue1);

                    TextView notnow = (TextView) dialog.findViewById(R.id.notnow);

                    notnow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    continue1.setOnClickListener(new View.OnClickListener() {

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View v) {

                            for (int j = 0; j < list.size(); j++) {
                                File file = new File(list.get(j));


                                // Each selected file is deleted from storage and then handed to
                                // the media scanner, which drops its entry.
                                file.delete();

                                gallery.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            }


                            Toast.makeText(gallery.getApplicationContext(), "Images Deleted!", Toast.LENGTH_LONG).show();
                            // A fresh instance of this screen is started and this one finished, so
                            // the list and thumbnails are rebuilt by a new loadVideos and task.
                            gallery.startActivity(new Intent(gallery, New_Gallery.class));
                            // Finishing the mode runs onDestroyActionMode, which clears the
                            // selection and brings the app bar back.
                            mode.finish();
                            System.gc();
                            Runtime.getRuntime().gc();

                            gallery.finish();

                            gallery.overridePendingTransition(R.anim.ltr, R.anim.rtl);

                        }
                    });
                    dialog.show();

                    break;

            }
            return true;
        }


        @Override
        public void onDestroyActionMode(
                ActionMode selectionActionMode) {


            // Resetting actionMode to null lets the next startSelection open a new mode.
            gallery.galleryAdapter.clearSelection();
            gallery.getSupportActionBar().show();
            gallery.actionMode = null;

        }
    }


    /**
     * AsyncTask that shows the loading dialog, builds thumbnails on a background thread and then
     * builds the grid on the main thread; loadInBackground and finishLoading only forward to
     * buildThumbnails and showThumbnailGrid.
     */
    class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
        final New_Gallery gallery;

        private ThumbnailLoadTask(New_Gallery gallery) {
            this.gallery = gallery;
        }

        protected Void loadInBackground(Void[] params) {
            return buildThumbnails(params);
        }

        protected void finishLoading(Void result) {
            showThumbnailGrid(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gallery.loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }


        protected Void buildThumbnails(Void... params) {

            // With no paths nothing is decoded, and the grid is built from the empty thumbnails
            // list.
            if (videoPaths.size() != 0) {

                loadThumbnails();
            }

            return null;
        }

        protected void showThumbnailGrid(Void result) {
            super.onPostExecute(result);
            gallery.loadingDialog.dismiss();
            gallery.recyclerView.setHasFixedSize(true);
            gallery.recyclerView.setVisibility(View.VISIBLE);
            // Two columns; the same count goes to the adapter together with the screen width.
            int columnCount = 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(gallery.getApplicationContext(), columnCount);
            gallery.galleryAdapter = new GalleryAdapter(gallery, thumbnails, screenWidth, columnCount);
            gallery.recyclerView.setLayoutManager(gridLayoutManager);
            // galleryAdapter here is the enclosing activity's field, the same object the task's
            // gallery reference points to, so it is the adapter created just above.
            gallery.recyclerView.setAdapter(galleryAdapter);
        }
    }

    /**
     * Load handler for the FFmpeg binary; only onFailure is overridden, and it shows the same
     * dialog as the exception path.
     */
    class UnsupportedDeviceCallback extends LoadBinaryResponseHandler {

        final New_Gallery gallery;

        UnsupportedDeviceCallback(New_Gallery gallery) {
            this.gallery = gallery;
        }

        @Override
        public void onFailure() {
            showUnsupportedDialog();
        }
    }

    /**
     * Finishes the activity when the unsupported-device dialog's button is pressed.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {

        final New_Gallery activity;

        FinishOnClickListener(New_Gallery activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }


}
