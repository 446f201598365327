/*
 * Shows the home list of categories. onCreate reads every category from DatabaseHelper on the main
 * thread and hands the list to CategoryAdapter. It then scrolls to the position saved in
 * FontPreferences. A tap on a row goes through Navigator.openCategory, which finishes this
 * activity, so coming back means a new instance built again from the database. The options menu
 * ties a SearchView to the system SearchManager and sends the favorites and bookmark items to
 * SearchActivity with a type string.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.FontPreferences;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.Navigator;

import java.util.List;

/**
 * Home screen: the list of categories, with search, favorites and bookmarks in its menu.
 */
public class MainActivity extends AppCompatActivity {

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions. It
        // sits in a static block so it runs once, before any instance of this activity inflates a
        // layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The query runs synchronously on the main thread, and the list is read only once here; it
        // is not refreshed while this activity lives.
        List<Category> categories = new DatabaseHelper(this).getAllCategories();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new CategoryAdapter(categories));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Makes the toolbar host the menu that onCreateOptionsMenu inflates, so the search,
        // favorites and bookmark items appear on it.
        setSupportActionBar(toolbar);

        // PostsActivity stores the position of the category it shows, so the list comes back there.
        layoutManager.scrollToPosition(new FontPreferences(this).getCategoryPosition());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Returns the action view that menu_main declares for the search item; the cast requires
        // that view to be the androidx SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // The app's default searchable is SearchActivity, which receives the ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                // Navigator finishes this activity after starting SearchActivity, so returning to
                // home rebuilds the list and its scroll position.
                Navigator.openPostsList(this, "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_FAVORITE");
                break;
            case R.id.action_bookmark:
                Navigator.openPostsList(this, "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_BOOKMARK");
                break;
            default:
                break;
        }
        // Every item, handled here or not, still reaches the superclass, and its result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not a static class: it needs MainActivity.this for navigation and the activity's
     * getSystemService for inflation.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        /**
         * The list from onCreate, held by reference. Nothing in the adapter changes it, so a bound
         * position keeps naming the same category.
         */
        private List<Category> categories;

        CategoryAdapter(List<Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.titleView.setText(categories.get(position).getName());
            // A new listener is set on every bind, so a recycled holder drops the listener of the
            // row it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, which the lint suppression allows.
                    // Example from MainActivityTest: tapping the second row sends category id 2,
                    // category position 1 and post position 0, so PostsActivity opens at its top.
                    Navigator.openCategory(MainActivity.this, categories.get(position), position, 0);
                }
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false gives the row the RecyclerView's layout params without
            // attaching it; the RecyclerView attaches the row itself.
            return new CategoryViewHolder(inflater.inflate(R.layout.row_category, parent, false));
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;

            CategoryViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            }
        }
    }
}
