/*
 * Robolectric tests of SplashActivity, the launcher screen, which prepares the database in an
 * AsyncTask before enabling its start button. launch() holds AsyncTasks on a paused executor so it
 * can first check that start is inactive. It then runs the background work and drains the main
 * looper, so the task's result and any posted ad callback land before a test reads the screen. The
 * tests cover a failed and a repeated preparation, the package check, sharing, when the consent
 * form opens, and the banner request.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static com.galretra.tadrissfrench.taalom_dati_faransaoui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the app from its launcher intent and lets the database task run. */
    private SplashActivity launch() {
        return launch(new SplashActivity());
    }

    /**
     * Takes the instance to drive, so a test can pass a subclass, as the failed-content test does.
     */
    private SplashActivity launch(SplashActivity activity) {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on this executor instead of running, so the database task cannot
        // finish before the checks below.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), SplashActivity.class);
        // ActivityController.of wraps the given instance instead of creating a new one.
        ActivityController<SplashActivity> controller = ActivityController.of(activity, launcher);
        // The host finds the manifest's theme by the application's package name, which one test changes.
        controller.get().setTheme(R.style.AppTheme);
        SplashActivity splash = controller.setup().get();
        ImageButton start = splash.findViewById(R.id.ibStart);
        assertEquals(R.drawable.start_inactif, resourceOf(start.getDrawable()));
        assertFalse(start.hasOnClickListeners());
        // runAll does the background work; idle() then runs the completion posted to the main
        // looper, along with the banner's failure callback.
        background.runAll();
        idle();
        return splash;
    }

    @Test
    public void preparesTheDatabaseOnceThenActivatesStart() throws Exception {
        // Content that cannot be read leaves start off, says why, and the next start tries again.
        SplashActivity failed = launch(new SplashActivity() {
            @Override
            public AssetManager getAssets() {
                // The system's assets hold none of the app's files, so reading content.json fails.
                return Resources.getSystem().getAssets();
            }
        });
        assertFalse(failed.findViewById(R.id.ibStart).hasOnClickListeners());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("content.json"));

        SplashActivity splash = launch();
        assertEquals(R.drawable.start, resourceOf(((ImageButton) splash.findViewById(R.id.ibStart)).getDrawable()));
        Post bonjour = database().getPostById(1);
        assertEquals("Bonjour", bonjour.getTitle());

        // The bookmark survives the next launch, and the count stays 5, so preparing again keeps
        // the existing rows.
        database().updateBookmark(bonjour);
        launch();
        assertEquals(1, database().getPostById(1).getBookmark());
        assertEquals(5, database().getAllPosts().size());
    }

    @Test
    public void startOpensTheHomeScreenInTheOriginalBuild() throws Exception {
        SplashActivity splash = launch();
        String copyright = text(splash.getWindow().getDecorView(), R.id.tvCopyright);
        assertTrue(copyright.contains("2.0.7"));
        assertTrue(copyright.contains(splash.getString(R.string.original_version)));

        splash.findViewById(R.id.ibStart).performClick();
        started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    public static class RepackagedApplication extends Application {
        @Override
        public String getPackageName() {
            return "com.example.copy";
        }
    }

    @Test
    @Config(application = RepackagedApplication.class)
    public void startOnlyWarnsInAnotherBuild() throws Exception {
        SplashActivity splash = launch();
        assertTrue(text(splash.getWindow().getDecorView(), R.id.tvCopyright).contains(splash.getString(R.string.fake_version)));
        assertFalse(SplashActivity.isOriginalVersion);

        splash.findViewById(R.id.ibStart).performClick();
        // In this build, start launches nothing and only repeats the fake_version warning as a
        // toast.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.fake_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheStoreLinkOrOnlyCloses() throws Exception {
        SplashActivity splash = launch();
        splash.findViewById(R.id.ibSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.ibSend).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text ends with id= followed by the running app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + context().getPackageName()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void consentFormOpensByItselfOnlyWhileUnknownAndFromTheLegalButton() throws Exception {
        launch();
        // With no status stored, ConsentInformation reports UNKNOWN, and the form opens on its own
        // as a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clears the recorded dialogs, so the null check below sees only what the next launch
        // shows.
        ShadowDialog.reset();
        // ConsentInformation keeps the status in shared preferences, so the status stored here is
        // what the activity reads at launch.
        ConsentInformation.getInstance(context()).setConsentStatus(ConsentStatus.PERSONALIZED);
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        splash.findViewById(R.id.ibLegal).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerAsksForNonPersonalizedAdsAndHidesWhenItFails() throws Exception {
        // With NON_PERSONALIZED stored, the banner request carries npa set to 1 in its network
        // extras.
        ConsentInformation.getInstance(context()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        SplashActivity splash = launch();
        RelativeLayout container = splash.findViewById(R.id.containerAds);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("1", banner.getRequest().getNetworkExtras().getString("npa"));
        // AdView.loadAd posts a failure to the main looper; idle() in launch() runs it, and the
        // container ends up hidden.
        assertEquals(View.GONE, container.getVisibility());
    }
}
