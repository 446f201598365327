/*
 * Checks the home screen under Robolectric: the category rows and the extras a tap sends, the
 * scroll back to a stored category after a round trip through PostsActivity, and the menu's
 * search, favorites and bookmark actions. Each test starts from the database that prepare() sets
 * up.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static com.galretra.tadrissfrench.taalom_dati_faransaoui.Screens.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void prepare() throws Exception {
        database();
    }

    @Test
    public void listsTheCategoriesAndOpensOne() {
        MainActivity home = home();
        // Rows follow ascending category ids, since getAllCategories sorts by id.
        assertEquals("Greetings", text(row(home, 0), R.id.tvTitle));
        assertEquals("Numbers", text(row(home, 2), R.id.tvTitle));

        row(home, 1).performClick();
        Intent posts = started(home, PostsActivity.class);
        assertEquals(2, posts.getIntExtra(KEY + "models.Category.ID", 0));
        assertEquals(1, posts.getIntExtra(KEY + "models.Category.POSITION", 0));
        // The default of -1 makes this check fail if the extra is missing, because a row tap sends
        // 0.
        assertEquals(0, posts.getIntExtra(KEY + "POST_POSITION", -1));
        // Navigator finishes the home screen right after starting PostsActivity.
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "h150dp")
    public void scrollsBackToTheCategoryThatPostsActivityStored() {
        MainActivity home = home();
        row(home, 2).performClick();
        PostsActivity numbers = follow(home, PostsActivity.class);
        // Back in PostsActivity stores the category position and opens a new MainActivity, which
        // the next line follows.
        numbers.onBackPressed();

        home = follow(numbers, MainActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void menuSearchesAndOpensTheSavedLists() throws Exception {
        MainActivity home = home();
        SearchView searchView = (SearchView) menuItem(home, R.id.action_search).getActionView();
        // The host's SearchManager knows no searchable; give the SearchView what the manifest declares.
        ActivityInfo info = context().getPackageManager().getActivityInfo(
                new ComponentName(context(), SearchActivity.class), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden SearchableInfo method, so it is called by reflection; 0
        // is its user id argument.
        searchView.setSearchableInfo(ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, context()), ClassParameter.from(ActivityInfo.class, info),
                ClassParameter.from(int.class, 0)));
        // Passing true submits the query, which sends ACTION_SEARCH with the text under
        // SearchManager.QUERY.
        searchView.setQuery("bonjour", true);
        Intent search = started(home, SearchActivity.class);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("bonjour", search.getStringExtra(SearchManager.QUERY));

        pick(home, R.id.action_favorites);
        assertEquals(FAVORITES, started(home, SearchActivity.class).getStringExtra(KEY + "models.Post.TYPE"));
        pick(home, R.id.action_bookmark);
        assertEquals(BOOKMARKS, started(home, SearchActivity.class).getStringExtra(KEY + "models.Post.TYPE"));
    }
}
