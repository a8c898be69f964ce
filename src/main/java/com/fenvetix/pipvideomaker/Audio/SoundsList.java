/*
 * Lets the user pick a bundled sound and returns it as a file on external storage. The list rows
 * come from RingtoneLoader and are shown by a RingtoneAdapter. A tapped row's asset under
 * ringtones/ is read into memory and written to voice.m4a in the Sounds folder. Its path and the
 * row position go back to the caller with result code 101. One MediaPlayer, shared with the
 * adapter, is reset in onPause and released in onDestroy. A phone-state receiver registered
 * alongside it stops the adapter's playback.
 */
package com.fenvetix.pipvideomaker.Audio;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.pipvideomaker.MainActivity;
import com.fenvetix.pipvideomaker.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import android.support.v7.app.ActionBar;
import unnamed.RingtoneAdapter;
import unnamed.RingtoneItem;
import unnamed.RingtoneLoader;

public class SoundsList extends AppCompatActivity {

    /**
     * Set by bindViews, which onCreate calls before setupRingtoneList because that method attaches
     * the adapter and click listener to this view.
     */
    private ListView ringtoneList;

    /**
     * Created in setupRingtoneList and handed to the adapter, so the adapter and this activity
     * drive the same player; onPause and onDestroy use it without a null check and rely on
     * onCreate having run.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Kept so onDestroy can unregister the same receiver instance that setupRingtoneList
     * registered.
     */
    private BroadcastReceiver phoneStateReceiver;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen without setting a result; the super call still
        // runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaudio);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Add Sound");
        }
        // The icon's listener holds this activity so it can use it as the context of the credit
        // dialog it builds.
        ImageView siteDialogButton = (ImageView) findViewById(R.id.site_dilog);

        siteDialogButton.setOnClickListener(new SiteDialogClickListener(SoundsList.this));



        // The list view must be bound before setupRingtoneList uses it.
        bindViews();
        setupRingtoneList();

    }

    private void bindViews() {

        ringtoneList = (ListView) findViewById(R.id.ringtone_list);
    }

    private void setupRingtoneList() {

        // The same list object is given to the adapter and read by the click handler, so a row
        // position indexes the loaded item directly.
        final List<RingtoneItem> ringtones = RingtoneLoader.load(this);
        mediaPlayer = new MediaPlayer();

        final RingtoneAdapter adapter = new RingtoneAdapter(ringtones, mediaPlayer, this);
        ringtoneList.setAdapter(adapter);

        ringtoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a tap on position 2 opens "ringtones/" plus the third loaded item's
                // file name from the app's assets.
                String path = "ringtones/" + ringtones.get(position).getFileName();

                InputStream in = null;

                try {
                    in = getAssets().open(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                assert in != null;


                BufferedInputStream bfrInput = new BufferedInputStream(in);
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Each pass copies at most 50 bytes, so a 1,000-byte asset takes 20 reads before
                // read returns -1.
                byte[] buf = new byte[50];
                int n = 0;

                // copy the asset into memory; a failed read is retried
                while (true) {
                    try {
                        while ((n = bfrInput.read(buf, 0, buf.length)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
                try {
                    bfrInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Every pick writes the same file name, so each selection replaces the previous
                // copy.
                final File tempAudioFile = new File(Environment.getExternalStorageDirectory() + "/Pipvideomaker/Sounds/", "voice.m4a");

                try {
                    FileOutputStream fos = new FileOutputStream(tempAudioFile);
                    fos.write(out.toByteArray());
                    fos.flush();
                    fos.close();
                } catch (IOException e) { }

                Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                // The caller gets both the list position and the absolute path of the written
                // copy.
                intent.putExtra("position",position);
                intent.putExtra("audiopath", tempAudioFile.getAbsolutePath());
                // Result code 101 is what the caller receives in its result callback together with
                // this intent.
                setResult(101,intent);
                finish();
            }
        });

        IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");

        phoneStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Both branches call stop, so any phone-state broadcast ends preview playback
                // whatever the reported call state.
                TelephonyManager manager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
                switch (manager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        adapter.stop();
                        break;
                    default:
                        adapter.stop();
                }

            }
        };
        // Pairs with the unregisterReceiver call in onDestroy.
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    @Override
    protected void onPause() {

        // reset returns the shared player to its idle state, so nothing keeps playing while the
        // screen is hidden, and the player can be prepared again later.
        mediaPlayer.reset();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After release the player can no longer be used, so this happens only at destruction,
        // before the receiver that could still call into the adapter is removed.
        mediaPlayer.release();
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    /**
     * Each click builds a new title-less dialog that sets the credit text on two views and closes
     * when its OK button is pressed.
     */
    class SiteDialogClickListener implements View.OnClickListener {

        final SoundsList activity;

        SiteDialogClickListener(SoundsList activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.music_site_dilog);

            TextView text = (TextView) dialog.findViewById(R.id.text);

            text.setText("Royalty Free Music from Bensound");

            TextView web = (TextView) dialog.findViewById(R.id.text2);

            web.setText("www.bensound.com");
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
