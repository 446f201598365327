package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would, under Robolectric as the host: `mvn -B test -Dtest=AppStart`.
 * Ads, the consent form and the YouTube player are the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent carries the action and category the system would send when the app
        // icon is tapped.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // The database task runs off the main thread and turns the start button on when it is done.
        while (!splash.findViewById(R.id.ibStart).hasOnClickListeners()) {
            Thread.sleep(10);
            // Runs the callbacks the background task posted to the main thread. The sleep gives
            // that task time to work, and the loop has no time limit.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Start screen: " + ((TextView) splash.findViewById(R.id.tvCopyright)).getText());
        System.out.println("Start button is active; the database holds "
                + new com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper(context).getAllPosts().size()
                + " lessons");
    }
}
