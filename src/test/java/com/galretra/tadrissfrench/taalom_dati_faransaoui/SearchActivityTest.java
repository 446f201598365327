/*
 * Robolectric tests of SearchActivity, which lists either the posts matching a query sent with
 * ACTION_SEARCH or a saved list opened from the home menu with a TYPE extra. As on the category
 * screen, position 0 is a header with a title and a count or fallback message. Results start at
 * position 1, each titled with its category in parentheses. Tests mark or insert posts in the
 * database first, so the screen reads them when it starts.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static com.galretra.tadrissfrench.taalom_dati_faransaoui.Screens.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private DatabaseHelper database;

    @Before
    public void prepare() throws Exception {
        database = database();
    }

    /**
     * Builds the intent the system delivers for a search, with the text under SearchManager.QUERY.
     */
    private static Intent search(String query) {
        return new Intent(context(), SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /** A saved list as the home screen's menu opens it. */
    private SearchActivity openSaved(int menuItem) {
        MainActivity home = home();
        pick(home, menuItem);
        return follow(home, SearchActivity.class);
    }

    private static int count(SearchActivity activity) {
        // Item count minus the header row, so an empty result counts 0.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void searchListsTheMatchingPostsUnderTheQuery() {
        // Kept as a controller instead of using open(), so that a second search can reach the same
        // activity through newIntent.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("BONJOUR")).setup();
        SearchActivity results = controller.get();
        // The title keeps the query as typed, yet BONJOUR still matches Bonjour, so matching
        // ignores case.
        assertEquals("BONJOUR", text(results.getWindow().getDecorView(), R.id.tvTitle));
        // The header formats the match count, here 1, into list_search_size_message.
        assertEquals(String.format(results.getString(R.string.list_search_size_message), 1), text(row(results, 0), R.id.tvMessage));
        assertEquals("Bonjour (Greetings)", text(row(results, 1), R.id.tvTitle));

        // newIntent runs the new search on the live activity, replacing both the title and the
        // rows.
        controller.newIntent(search("au revoir"));
        assertEquals("au revoir", text(results.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Au revoir means goodbye. À bientôt means see you soon. (Greetings)", text(row(results, 1), R.id.tvTitle));
    }

    @Test
    public void searchSkipsPostsWithoutSearchTextAndStopsAt128() {
        // An empty query lists 4 of the 5 bundled posts; the post without search text is left out.
        assertEquals(4, count(open(SearchActivity.class, search(""))));

        ContentValues values = new ContentValues();
        values.put("category_id", 2);
        values.put("title", "Exercice");
        values.put("search_text", "exercice");
        // Written straight into the posts table, giving 130 matching rows with only these columns
        // set.
        for (int i = 0; i < 130; i++) database.getWritableDatabase().insert("posts", null, values);
        SearchActivity results = open(SearchActivity.class, search("Exercice"));
        // The list stops at 128 of the 130 matches, and the header message ends with
        // search_max_result.
        assertEquals(128, count(results));
        assertTrue(text(row(results, 0), R.id.tvMessage).endsWith(results.getString(R.string.search_max_result)));
    }

    @Test
    public void savedListsShowTheMarkedPostsAndOpenThem() {
        // Post 1 becomes a favorite and post 3 a bookmark before either list opens.
        database.updateFavorite(database.getPostById(1));
        database.updateBookmark(database.getPostById(3));
        SearchActivity favorites = openSaved(R.id.action_favorites);
        assertEquals(favorites.getString(R.string.favorites), text(favorites.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(1, count(favorites));
        View bonjour = row(favorites, 1);
        assertEquals(favorites.getColor(R.color.posts_card_view_favorite_text), ((TextView) bonjour.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertEquals("file:///android_asset/images/bonjour.png", glideModel((ImageView) bonjour.findViewById(R.id.ivImagePost)));

        SearchActivity bookmarks = openSaved(R.id.action_bookmark);
        View video = row(bookmarks, 1);
        // An untitled post shows no_title, still followed by its category.
        assertEquals(bookmarks.getString(R.string.no_title) + " (Greetings)", text(video, R.id.tvTitle));
        assertEquals(View.VISIBLE, visibility(video, R.id.ivIconBookmark));
        assertEquals("https://i.ytimg.com/vi/greetings01/maxresdefault.jpg", glideModel((ImageView) video.findViewById(R.id.ivImagePost)));
        video.performClick();
        Intent lesson = started(bookmarks, ContentActivity.class);
        assertEquals(3, lesson.getIntExtra(KEY + "models.Post.ID", 0));
        // FROM carries the bookmarks type, unlike the empty FROM sent from a category list.
        assertEquals(BOOKMARKS, lesson.getStringExtra(KEY + "FROM"));

        // Unbookmarking here clears the stored flag and hides the icon, but the row stays at
        // position 1.
        row(bookmarks, 1).performLongClick();
        assertEquals(0, database.getPostById(3).getBookmark());
        assertEquals(View.GONE, visibility(row(bookmarks, 1), R.id.ivIconBookmark));
        bookmarks.onBackPressed();
        started(bookmarks, MainActivity.class);
    }

    @Test
    public void emptyListShowsItsMessageAndRowsFallBackToTheCategoryImage() {
        SearchActivity favorites = openSaved(R.id.action_favorites);
        // With no favorites, the header shows list_null_message.
        assertEquals(favorites.getString(R.string.list_null_message), text(row(favorites, 0), R.id.tvMessage));
        pick(favorites, R.id.action_home);
        started(favorites, MainActivity.class);

        database.updateFavorite(database.getPostById(5));
        View etre = row(openSaved(R.id.action_favorites), 1);
        // Once post 5 is a favorite, its row's image is the grammar category's image.
        assertEquals("https://images.example/grammar.png", glideModel((ImageView) etre.findViewById(R.id.ivImagePost)));
    }
}
