/*
 * Full-screen start screen: it creates the database on a background task and turns on the start
 * button only when that succeeds. A package-name check sets isOriginalVersion, which decides
 * whether start opens MainActivity and whether the interstitial and banner ads are set up at all.
 * Ad requests add the "npa" extra when consent status is NON_PERSONALIZED, and the consent form
 * opens on launch when the status is UNKNOWN, or later from the legal button. The send button
 * opens a confirm dialog that shares the app's store link.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.config.AppConfig;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.p;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static, so the value set in onCreate stays for the whole process and any class can read it.
     */
    public static boolean isOriginalVersion = false;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private ConsentForm consentForm;

    private ImageButton startButton, sendButton, legalButton;

    /**
     * Turns the screen width from pixels into density-independent units and passes it to AdSize.a
     * for the banner size.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Example: 1080 px at density 2.625 gives 411 after the int cast drops the fraction.
        int adWidth = (int) (widthPixels / density);
        return AdSize.a(this, adWidth);
    }

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the URL fails to parse, privacyUrl stays null and the builder below still runs
            // with null.
            privacyUrl = new URL("https://privacy-policy.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // consentForm is a field, not a local, so the listener's c override can call consentForm.n
        // on it.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .h(new ConsentFormListener() {
                    @Override
                    public void a(ConsentStatus status, Boolean userPrefersAdFree) {}
                    @Override
                    public void c() { consentForm.n(); }
                    @Override
                    public void d() {}
                    @Override
                    public void b(String errorDescription) {}
                })
                .j().i().g();
        consentForm.m();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Toast toast;
        // Start works only after DataLoadTask registers this listener; it opens MainActivity only
        // when isOriginalVersion is true, and otherwise shows the fake_version toast.
        if (v == startButton) {
            if (isOriginalVersion) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                // interstitialAd is created only when isOriginalVersion is true and an ad unit id
                // is set, hence the null check.
                if (interstitialAd != null && interstitialAd.b()) {
                    interstitialAd.i();
                }
            } else {
                toast = Toast.makeText(this, getString(R.string.fake_version), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (v == sendButton) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can't be dismissed by back or an outside touch, so only its two buttons
            // close it.
            dialog.setCancelable(false);
            // A transparent window background lets the dialog_send layout's own background be the
            // only visible frame.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_send);
            Button buttonNo = (Button) dialog.findViewById(R.id.btnExit);
            Button buttonYes = (Button) dialog.findViewById(R.id.btnConfirm);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the store link as plain text through the system chooser, then closes
                    // the dialog.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.galretra.tadrissfrench.taalom_dati_faransaoui");
                    Intent shareIntent = Intent.createChooser(intent, getString(R.string.send_title));
                    startActivity(shareIntent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v == legalButton) {
            // The consent form opens only when ConsentInformation.h() is true; otherwise the
            // gdpr_error toast is shown.
            if (ConsentInformation.getInstance(this).h()) {
                showConsentForm();
            } else {
                toast = Toast.makeText(this, getString(R.string.gdpr_error), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The ads SDK is initialized only when an app id is configured; the empty callback does
        // nothing with the result.
        if (!AppConfig.ADMOB_APP_ID.equals("")) {
            p.a(this, new com.google.android.gms.ads.a0.c() {
                @Override
                public void a(com.google.android.gms.ads.a0.b_2 initializationStatus) {}
            });
        }

        TextView copyrightView = (TextView) findViewById(R.id.tvCopyright);
        startButton = (ImageButton) findViewById(R.id.ibStart);
        sendButton = (ImageButton) findViewById(R.id.ibSend);
        legalButton = (ImageButton) findViewById(R.id.ibLegal);
        // The start button shows as inactive and has no click listener until DataLoadTask
        // succeeds, so it cannot be used before the database step runs.
        startButton.setImageResource(R.drawable.start_inactif);
        // Only legal and send get listeners here; start gets one later, in onPostExecute.
        legalButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The string argument is not read by doInBackground.
        new DataLoadTask().execute("");

        // The package name check tells the original build from a repackaged copy
        String packageName = getApplicationContext().getPackageName();
        // Combines the package name's last character, uppercased, with its length in decimal, and
        // compares the result with a fixed string to set isOriginalVersion.
        String packageEndChar = packageName.substring(packageName.length() - 1).toUpperCase();
        String packageEndInt = String.valueOf(packageName.length());
        if ("I49".equals(packageEndChar + packageEndInt)) {
            isOriginalVersion = true;
            copyrightView.setText(String.format("%s ( %s )",
                    String.format(getString(R.string.copyright), getString(R.string.app_name) + " " + getString(R.string.version) + " 2.0.7"),
                    getString(R.string.original_version)));
        } else {
            isOriginalVersion = false;
            copyrightView.setText(String.format("%s ( %s )",
                    String.format(getString(R.string.copyright), getString(R.string.app_name) + " " + getString(R.string.version) + " 2.0.7"),
                    getString(R.string.fake_version)));
        }

        // No ad objects exist unless isOriginalVersion is true, so every later use of bannerAd and
        // interstitialAd is null-checked.
        if (isOriginalVersion) {
            if (!TextUtils.isEmpty(AppConfig.INTERSTITIAL_AD_UNIT_ID)) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AppConfig.INTERSTITIAL_AD_UNIT_ID);
                // The "npa"="1" network extra asks AdMob for non-personalized ads; it is added
                // only when the consent status is NON_PERSONALIZED.
                if (ConsentInformation.getInstance(this).h() && ConsentInformation.getInstance(this).b() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    interstitialAd.loadAd(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .d());
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().d());
                }
                // The f override requests a fresh interstitial with the same consent choice, so
                // another ad can load after this one.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void f() {
                        if (ConsentInformation.getInstance(SplashActivity.this).h() && ConsentInformation.getInstance(SplashActivity.this).b() == ConsentStatus.NON_PERSONALIZED) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            interstitialAd.loadAd(new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .d());
                        } else {
                            interstitialAd.loadAd(new AdRequest.Builder().d());
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(AppConfig.BANNER_AD_UNIT_ID)) {
                // final because the listener below captures it to show or hide the banner area.
                final RelativeLayout containerAds = (RelativeLayout) findViewById(R.id.containerAds);
                bannerAd = new AdView(this);
                bannerAd.setAdUnitId(AppConfig.BANNER_AD_UNIT_ID);
                AdSize adSize = computeAdSize();
                bannerAd.setAdSize(adSize);
                containerAds.addView(bannerAd);

                if (ConsentInformation.getInstance(this).h() && ConsentInformation.getInstance(this).b() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    bannerAd.loadAd(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .d());
                } else {
                    bannerAd.loadAd(new AdRequest.Builder().d());
                }

                // The banner area is hidden when the ad fails to load and shown again from the k
                // and l overrides.
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        containerAds.setVisibility(View.GONE);
                    }
                    @Override
                    public void k() {
                        super.k();
                        containerAds.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void l() {
                        super.l();
                        containerAds.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // Runs on every launch, whether or not isOriginalVersion is true, so the first launch asks
        // for consent when the status is still UNKNOWN.
        if (ConsentInformation.getInstance(this).h() && ConsentInformation.getInstance(this).b() == ConsentStatus.UNKNOWN) {
            showConsentForm();
        }
    }

    @Override
    protected void onDestroy() {
        // bannerAd exists only when ads were set up in onCreate, so each lifecycle forward checks
        // it first.
        if (bannerAd != null) {
            bannerAd.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (bannerAd != null) {
            // The banner is forwarded before super.onPause; in onResume it is forwarded after
            // super.onResume.
            bannerAd.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.d();
        }
    }

    /**
     * Runs database creation off the UI thread; doInBackground returns null on success or the
     * exception text on failure, and onPostExecute acts on that on the UI thread.
     */
    private class DataLoadTask extends AsyncTask<String, Integer, String> {
        /**
         * Built with the activity as context, when the task object is created in onCreate.
         */
        final DatabaseHelper database = new DatabaseHelper(SplashActivity.this);

        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... params) {
            try {
                // An IOException is caught and returned as text, not thrown, so onPostExecute can
                // report it.
                database.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                // The error goes to onPostExecute, which then leaves start inactive.
                return e.toString();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) { }
        @Override
        protected void onPostExecute(String error) {
            // On failure the error text is shown and start stays inactive with no listener.
            if (error != null) {
                Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
                return;
            }
            // Only now does start get its active image and this activity as click listener, so
            // MainActivity can't open before the database step succeeds.
            startButton.setImageResource(R.drawable.start);
            startButton.setOnClickListener(SplashActivity.this);
        }
    }
}
