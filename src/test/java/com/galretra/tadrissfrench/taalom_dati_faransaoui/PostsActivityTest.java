/*
 * Robolectric tests of the category screen, PostsActivity. Each test reaches it as a user would:
 * Screens.openCategory taps a home row and opens the intent that tap produced, and Screens.row
 * lays out the list and returns one bound row. Adapter position 0 is always a header holding the
 * description or a fallback message, so lessons start at position 1. The database field sets state
 * before a screen opens (a favorite) and reads back what a screen wrote (a bookmark).
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static com.galretra.tadrissfrench.taalom_dati_faransaoui.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.FontPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest {
    private DatabaseHelper database;

    @Before
    public void prepare() throws Exception {
        // Rebuilt before every test so each screen finds the bundled posts, with no bookmark or
        // favorite left from another test.
        database = database();
    }

    @Test
    public void listsTheCategoryPostsUnderItsDescription() {
        PostsActivity greetings = openCategory(0);
        // findViewById from the decor view returns the first tvTitle in the tree, which is the
        // screen's own title and not a row's.
        assertEquals("Greetings", text(greetings.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Say hello and goodbye in French", text(row(greetings, 0), R.id.tvMessage));

        View bonjour = row(greetings, 1);
        assertEquals("Bonjour", text(bonjour, R.id.tvTitle));
        // A titled post loads its image from the app's bundled assets and hides its note.
        assertEquals("file:///android_asset/images/bonjour.png", glideModel((ImageView) bonjour.findViewById(R.id.ivImagePost)));
        assertEquals(View.GONE, visibility(bonjour, R.id.tvNote));

        View auRevoir = row(greetings, 2);
        // With no image, the image view is gone, the post's text sits in the title and the note is
        // shown.
        assertEquals("Au revoir means goodbye. À bientôt means see you soon.", text(auRevoir, R.id.tvTitle));
        assertEquals(View.VISIBLE, visibility(auRevoir, R.id.tvNote));
        assertEquals(View.GONE, visibility(auRevoir, R.id.ivImagePost));

        View video = row(greetings, 3);
        // An untitled video post shows the no_title string and uses the video's YouTube thumbnail
        // as its image.
        assertEquals(greetings.getString(R.string.no_title), text(video, R.id.tvTitle));
        assertEquals("https://i.ytimg.com/vi/greetings01/maxresdefault.jpg",
                glideModel((ImageView) video.findViewById(R.id.ivImagePost)));

        // The host plays the shake to its end at once; a redraw binds the rows again.
        ((RecyclerView) greetings.findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
        // row() lays out the list again, which applies the pending rebind; after it, only row 1's
        // title carries an animation.
        assertNotNull(row(greetings, 1).findViewById(R.id.tvTitle).getAnimation());
        assertNull(row(greetings, 2).findViewById(R.id.tvTitle).getAnimation());
    }

    @Test
    public void headerFallsBackAndRowsShowRewrittenImagesAndFavorites() {
        // The header falls back to list_null_message, and opening category 2 also stores position
        // 2 in FontPreferences.
        assertEquals(context().getString(R.string.list_null_message), text(row(openCategory(2), 0), R.id.tvMessage));
        assertEquals(2, new FontPreferences(context()).getCategoryPosition());

        // The post is marked before the screen opens, so rows read it as a favorite when they
        // bind; post 4 is row 1 of category 1.
        database.updateFavorite(database.getPostById(4));
        PostsActivity grammar = openCategory(1);
        // This category's header row is hidden altogether rather than showing a message.
        assertEquals(View.GONE, row(grammar, 0).getVisibility());
        View articles = row(grammar, 1);
        assertEquals("https://images.example/articles.png", glideModel((ImageView) articles.findViewById(R.id.ivImagePost)));
        assertEquals(context().getColor(R.color.posts_card_view_favorite_text),
                ((TextView) articles.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertEquals(context().getColor(R.color.posts_card_view_title_text),
                ((TextView) row(grammar, 2).findViewById(R.id.tvTitle)).getCurrentTextColor());
    }

    @Test
    public void tapOpensTheLessonAndCountsItForInterstitials() {
        PostsActivity greetings = openCategory(0);
        // Row 2 is post 2. The lesson gets id 2, an empty FROM because it came from a category,
        // and POST_POSITION 1, which is its index once the header row is left out.
        row(greetings, 2).performClick();
        Intent lesson = started(greetings, ContentActivity.class);
        assertEquals(2, lesson.getIntExtra(KEY + "models.Post.ID", 0));
        assertEquals("", lesson.getStringExtra(KEY + "FROM"));
        assertEquals(1, lesson.getIntExtra(KEY + "POST_POSITION", 0));
        // Preferences start empty in each test, so one tap raises the interstitial counter from 0
        // to 1.
        assertEquals(1, new FontPreferences(context()).getAdCounter());
        assertTrue(greetings.isFinishing());
    }

    @Test
    public void longPressTogglesTheBookmark() {
        PostsActivity greetings = openCategory(0);
        // performLongClick returns true, so the press is consumed; it flips the stored bookmark
        // from 0 to 1, and the icon shows once the row rebinds.
        assertTrue(row(greetings, 1).performLongClick());
        assertEquals(1, database.getPostById(1).getBookmark());
        assertEquals(View.VISIBLE, visibility(row(greetings, 1), R.id.ivIconBookmark));

        row(greetings, 1).performLongClick();
        assertEquals(0, database.getPostById(1).getBookmark());
        assertEquals(View.GONE, visibility(row(greetings, 1), R.id.ivIconBookmark));
    }

    @Test
    public void menuGoesHomeOrToTheSavedLists() {
        PostsActivity greetings = openCategory(0);
        // Each started() call takes the next queued intent, so every pick is checked against its
        // own launch. Favorites and bookmarks both open SearchActivity and differ only in the TYPE
        // extra.
        pick(greetings, R.id.action_favorites);
        assertEquals(FAVORITES, started(greetings, SearchActivity.class).getStringExtra(KEY + "models.Post.TYPE"));
        pick(greetings, R.id.action_bookmark);
        assertEquals(BOOKMARKS, started(greetings, SearchActivity.class).getStringExtra(KEY + "models.Post.TYPE"));
        pick(greetings, R.id.action_home);
        started(greetings, MainActivity.class);
    }
}
