/*
 * Builds explicit intents for the screens and starts them through start(), which always finishes
 * the calling activity right after. As a result the back stack holds one screen at a time, and
 * each screen's back or up action must call one of these methods to go anywhere. The extra keys
 * are full package-qualified strings that the receiving activities and the tests read back by the
 * same text.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.utils;

import android.app.Activity;
import android.content.Intent;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.ContentActivity;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.MainActivity;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.PostsActivity;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.SearchActivity;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;

/**
 * Opens each screen with the extras it reads. Every screen handles back itself, so the caller is
 * finished.
 */
public class Navigator {

    public static void openPost(Activity activity, Post post, String from, int postPosition) {
        Intent intent = new Intent(activity, ContentActivity.class);
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.ID", post.getId());
        // from names the list the post was opened from. ContentActivityTest shows that passing the
        // favorites or bookmarks type here makes back return to SearchActivity with that same
        // type.
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.FROM", from);
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.POST_POSITION", postPosition);
        start(activity, intent);
    }

    public static void openCategory(Activity activity, Category category, int categoryPosition, int postPosition) {
        Intent intent = new Intent(activity, PostsActivity.class);
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category.ID", category.getId());
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category.POSITION", categoryPosition);
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.POST_POSITION", postPosition);
        start(activity, intent);
    }

    public static void openPostsList(Activity activity, String type) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE", type);
        start(activity, intent);
    }

    public static void goBack(Activity activity) {
        // Starts a new MainActivity, which reads the categories again and scrolls to the position
        // stored in FontPreferences.
        start(activity, new Intent(activity, MainActivity.class));
    }

    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }
}
