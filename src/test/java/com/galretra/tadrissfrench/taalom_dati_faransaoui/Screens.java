/*
 * Helpers that drive the app as a user would under Robolectric. They start an activity with
 * setup() and drain the paused main looper, take the intent an activity launched and open that
 * screen with it, and read views from bound list rows and the toolbar menu. Screens are opened
 * from the intents the app itself builds, so extras travel as they would on a device.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.ThumbnailRequestCoordinator;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** What the tests do as a user would: open screens, follow the app's own intents, read rows. */
final class Screens {
    /**
     * Intent extra keys and the saved-list types are this package prefix plus a suffix such as
     * models.Post.ID.
     */
    static final String KEY = "com.galretra.tadrissfrench.taalom_dati_faransaoui.";
    static final String FAVORITES = KEY + "models.Post.TYPE_FAVORITE";
    static final String BOOKMARKS = KEY + "models.Post.TYPE_BOOKMARK";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The database as the start screen prepares it from the bundled content. */
    static DatabaseHelper database() throws IOException {
        DatabaseHelper database = new DatabaseHelper(context());
        database.createDatabase();
        return database;
    }

    static void idle() {
        // Runs every task queued on the paused main looper, such as work posted during setup or by
        // an ad load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the activity started last, after checking its class. */
    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so successive calls see
        // successive launches. When nothing was started it returns null, and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Opens the target with the exact intent the app built, so its extras reach the new screen
        // unchanged.
        return open(type, started(from, type));
    }

    static MainActivity home() {
        return open(MainActivity.class, new Intent(context(), MainActivity.class));
    }

    /** A category's lessons, opened from its row on the home screen. */
    static PostsActivity openCategory(int row) {
        MainActivity home = home();
        row(home, row).performClick();
        return follow(home, PostsActivity.class);
    }

    static Intent postIntent(int postId, String from) {
        return new Intent(context(), ContentActivity.class)
                .putExtra(KEY + "models.Post.ID", postId)
                .putExtra(KEY + "FROM", from)
                .putExtra(KEY + "POST_POSITION", 0);
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out at a fixed 480 by 4000 pixels makes the RecyclerView create and
        // bind a holder for every row that fits. Calling this again also applies pending adapter
        // changes, so tests call row() anew after each update. A position outside the laid-out
        // rows gives a null holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Picks a menu item the way a tap on it does. */
    static void pick(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static int resourceOf(Drawable drawable) {
        // Robolectric records the resource a drawable was built from, so tests can compare images
        // by resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** What Glide was asked to load into the view. */
    static Object glideModel(ImageView view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // When a thumbnail was requested, the tag holds a coordinator whose private field full is
        // the main request. Both full and model are read by reflection, so they depend on Glide's
        // internal field names.
        if (request instanceof ThumbnailRequestCoordinator) request = ReflectionHelpers.getField(request, "full");
        return ReflectionHelpers.getField(request, "model");
    }
}
