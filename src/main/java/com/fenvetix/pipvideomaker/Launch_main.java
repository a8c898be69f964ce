package com.fenvetix.pipvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvetix.pipvideomaker.Creations.New_Gallery;
import com.fenvetix.pipvideomaker.exit.ExitActivity1;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AdCacheListener;
import unnamed.AdCacheManager;

/**
 * The launcher: one button opens the effect preview, one the saved-videos gallery. On create it
 * sets up the interstitial state MainActivity reads and starts the ad cache sync with itself as
 * the listener; the back key opens the exit screen and finishes the app when it returns RESULT_OK.
 */
public class Launch_main extends AppCompatActivity implements AdCacheListener {

    // The ad server's address; allAppsUrl(), mainExitNumbersUrl() and AdCacheManager's image
    // baseUrl derive from it when read, so a run can point it at http://127.0.0.1:PORT/ first.
    public static String adServerBase = "https://storage.example/adassets/";

    // JSON keys of one app entry in the server lists and the .AdCache files.
    public static final String appNameKey = "app_name";
    public static final String appIconLinkKey = "app_icon";
    public static final String localIconPathKey = "local_icon_path";
    public static final String appPlayStoreLinkKey = "play_store_link";
    public static final String versionNumberKey = "version_number";

    // Interstitial state shared with MainActivity's showAdThenShare.
    public static boolean cooldownFinished = false;
    public static int adClosedCount = 0;
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static CountDownTimer adCooldownTimer;

    private static volatile boolean exitAdsReady = false;
    private static final int EXIT_REQUEST = 1;

    public static String allAppsUrl() {
        return adServerBase + "allapps.json";
    }

    public static String mainExitNumbersUrl() {
        return adServerBase + "appnumbers.json";
    }

    // True once AdCacheManager has updated the exit ads; ExitActivity1 polls it.
    public static boolean isExitAdsReady() {
        return exitAdsReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_main);

        findViewById(R.id.create_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launch_main.this, Videos_preview.class));
            }
        });
        findViewById(R.id.my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launch_main.this, New_Gallery.class));
            }
        });

        // While the cooldown runs it is not finished; its end allows the next interstitial.
        adCooldownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                cooldownFinished = false;
            }

            @Override
            public void onFinish() {
                cooldownFinished = true;
            }
        };
        interstitialAd = new InterstitialAd(getApplicationContext());
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);

        new AdCacheManager(getApplicationContext(), this).start();
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity1.class), EXIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXIT_REQUEST && resultCode == RESULT_OK) {
            finishAffinity();
        }
    }

    // Called on AdCacheManager's thread.
    @Override
    public void onExitAdsUpdated() {
        exitAdsReady = true;
    }

    // Called on AdCacheManager's thread; the app shows no main-ad slots, so nothing reads them.
    @Override
    public void onMainAdsUpdated() {
    }
}
