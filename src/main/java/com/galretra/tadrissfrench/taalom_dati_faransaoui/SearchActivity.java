/*
 * Lists posts in a RecyclerView for one of three modes, chosen by a string extra: a search over
 * every post's search text, the favorites, or the bookmarks. The adapter's position 0 is always a
 * header with a count or empty-list message, and positions 1 onward map to posts index position -
 * 1. posts is shared by the activity, the adapter and the layout manager, and filterPosts refills
 * it in place. A search comes from an ACTION_SEARCH intent, at creation or through onNewIntent,
 * and goes through handleSearchIntent and filterPosts.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import androidx.core.view.MenuItemCompat;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.adapters.MyGridLayoutManager;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.config.AppConfig;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.Navigator;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, so AppCompat can load vector drawables from resources in
        // every instance's views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Backs both the adapter and the layout manager; search mode empties and refills this one
     * object, while favorite and bookmark modes replace it in onCreate before either is built.
     */
    private List<Post> posts = new ArrayList<>();

    /**
     * Holds one of the three Post.TYPE_* strings and picks both the data source in onCreate and
     * the header text in onBindViewHolder.
     */
    private String postType;

    private TextView titleView;
    private DatabaseHelper database;
    private SearchResultsAdapter adapter;

    /**
     * Keeps the first 128 posts, in the order getAllPosts returns them, whose search text contains
     * the query, ignoring case; the list is cleared first, so results never pile up across
     * searches.
     */
    private void filterPosts(String query) {
        posts.clear();

        // Results are capped at 128 entries
        List<Post> all = database.getAllPosts();
        // The loop stops as soon as 128 matches are collected, and the header's max-result note
        // checks for that exact size.
        for (int i = 0; i < all.size() && posts.size() < 128; i++) {
            // Posts with null or empty search text never match. An empty query matches every other
            // post, because contains("") is true. Example: query "BON" matches search text
            // "Bonjour", since both sides are lowercased.
            if (all.get(i).getSearchText() != null
                    && !all.get(i).getSearchText().equals("")
                    && all.get(i).getSearchText().toLowerCase().contains(query.toLowerCase())) {
                posts.add(all.get(i));
            }
        }
        // The adapter reads posts directly, so without this call the list would keep showing the
        // old rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Intents that are not ACTION_SEARCH are ignored, which leaves the title and the list
     * unchanged.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The toolbar title shows the raw query text.
            titleView.setText(String.format("%s", query));
            filterPosts(query);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this activity, instead of returning to
        // whatever screen was below it; the toolbar arrow and action_home also end up here.
        Intent mIntent = new Intent(SearchActivity.this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        titleView = (TextView) findViewById(R.id.tvTitle);

        // A missing extra is treated as a search, so a plain search intent that arrives without
        // the type extra still works.
        postType = getIntent().getStringExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE");
        if (postType == null) postType = "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_SEARCH";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        database = new DatabaseHelper(this);

        // Favorites and bookmarks are loaded here, with the title set from resources; in search
        // mode posts stays empty until handleSearchIntent runs at the end of onCreate.
        if (postType.equals("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_FAVORITE")) {
            titleView.setText(getString(R.string.favorites));
            posts = database.getFavoritePosts(1);
        } else if (postType.equals("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_BOOKMARK")) {
            titleView.setText(getString(R.string.action_posts_bookmark));
            posts = database.getBookmarkedPosts(1);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        adapter = new SearchResultsAdapter();
        recyclerView.setAdapter(adapter);

        // posts is passed only after the reassignment above, so the layout manager gets the same
        // list object the adapter reads.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 1, posts);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it leads to MainActivity like the
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This must come after the adapter is created, because filterPosts calls
        // adapter.notifyDataSetChanged and titleView must already be set.
        if (postType.equals("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_SEARCH")) {
            handleSearchIntent(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Ties the SearchView to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent and reaches onNewIntent.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the newest search, not the intent that
        // first created the activity.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_home navigates away but still passes the item to super.
        if (id == R.id.action_home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    // --- Adapter ---
    public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {

        /**
         * One field shared by every row: each bind overwrites it, which is why the click handlers
         * below read posts again, not this field.
         */
        private Post post;
        /**
         * Both colors are resolved once, when the adapter is built, and then reused on every bind.
         */
        private int normalTitleColor = androidx.core.content.ContextCompat.getColor(SearchActivity.this, R.color.posts_card_view_title_text);
        private int favoriteTitleColor = androidx.core.content.ContextCompat.getColor(SearchActivity.this, R.color.posts_card_view_favorite_text);
        private String displayTitle;

        SearchResultsAdapter() {}

        /**
         * One extra item for the header, so an empty list still has one row. Example: 3 posts give
         * 4 items, and position 1 shows posts.get(0).
         */
        @Override public int getItemCount() { return posts.size() + 1; }

        @Override
        public int getItemViewType(int position) {
            // 0 is the header view type and 2 is a result row. The layout choice in
            // onCreateViewHolder depends on these values.
            return (position == 0) ? 0 : 2;
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // The header row shows list_null_message when posts is empty, or else a count
            // formatted into list_search_size_message.
            if (holder.getItemViewType() == 0) {
                if (posts.size() == 0) {
                    holder.messageView.setText(R.string.list_null_message);
                } else {
                    switch (postType) {
                        case "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_SEARCH":
                            // A size of exactly 128 means filterPosts hit its cap, so the
                            // search_max_result line is added under the count.
                            if (posts.size() == 128) {
                                holder.messageView.setText(String.format(
                                        getString(R.string.list_search_size_message) + "\n"
                                        + getString(R.string.search_max_result),
                                        posts.size()));
                            } else {
                                holder.messageView.setText(String.format(
                                        getString(R.string.list_search_size_message), posts.size()));
                            }
                            break;
                        case "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_FAVORITE":
                            holder.messageView.setText(String.format(
                                    getString(R.string.list_search_size_message), posts.size()));
                            break;
                        case "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_BOOKMARK":
                            holder.messageView.setText(String.format(
                                    getString(R.string.list_search_size_message), posts.size()));
                            break;
                    }
                }
            } else {
                if (posts.size() > 0) {
                    // The guard keeps an empty list from reaching get(-1)-style lookups for
                    // non-header rows.
                    post = posts.get(position - 1);

                    // item click opens the post
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured at bind time, and the post is looked up again
                            // when the click fires, not taken from the shared post field.
                            post = getOuterActivity().posts.get(position - 1);
                            Navigator.openPost(getOuterActivity(), post, postType, -1);
                        }
                    });

                    // long press toggles the bookmark
                    holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            post = getOuterActivity().posts.get(position - 1);
                            // The database call gets the post before its in-memory flag is
                            // flipped, so updateBookmark sees the old value; the flip afterwards
                            // keeps the icon in step without reloading the list.
                            database.updateBookmark(post);

                            if (post.getBookmark() == 0) post.setBookmark(1);
                            else post.setBookmark(0);
                            posts.set(position - 1, post);
                            // A full refresh rebinds every row, which shows or hides the bookmark
                            // icon on the changed one.
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });

                    // The category supplies both the fallback image and the name suffix added to
                    // the title.
                    Category category = database.getCategory(post.getCategoryId());

                    // The image source is chosen in order: the post's own image, then a video
                    // thumbnail, then the category image; with none, the view is hidden so the row
                    // collapses.
                    if (post.getImage() != null && !post.getImage().equals("")) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> request;
                        if (post.getImage().contains("http://") || post.getImage().contains("https://")) {
                            String imageUrl = post.getImage();
                            // Each IMAGE_URL_PATTERNS[j] is replaced by IMAGE_URL_REPLACEMENTS[j],
                            // in order, so the replacements array must be at least as long as the
                            // patterns array.
                            for (int j = 0; j < AppConfig.IMAGE_URL_PATTERNS.length; j++) {
                                imageUrl = imageUrl.replace(AppConfig.IMAGE_URL_PATTERNS[j], AppConfig.IMAGE_URL_REPLACEMENTS[j]);
                            }
                            request = com.bumptech.glide.Glide.with(SearchActivity.this).load(imageUrl).placeholder(R.drawable.no_image_thumbnail);
                        } else {
                            request = com.bumptech.glide.Glide.with(SearchActivity.this).load("file:///android_asset/images/" + post.getImage()).placeholder(R.drawable.no_image_thumbnail);
                        }
                        request.thumbnail(0.1f);
                        request.centerCrop().into(holder.imageView);
                    } else if (post.getVideoId() != null && !post.getVideoId().equals("")) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> request = com.bumptech.glide.Glide
                                .with(SearchActivity.this)
                                .load("https://i.ytimg.com/vi/" + post.getVideoId() + "/maxresdefault.jpg")
                                .placeholder(R.drawable.no_image_thumbnail);
                        request.thumbnail(0.2f);
                        request.centerCrop().into(holder.imageView);
                    } else if (category.getImage() != null && !category.getImage().equals("")) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> request;
                        if (category.getImage().contains("http://") || category.getImage().contains("https://")) {
                            String imageUrl = category.getImage();
                            for (int j = 0; j < AppConfig.IMAGE_URL_PATTERNS.length; j++) {
                                imageUrl = imageUrl.replace(AppConfig.IMAGE_URL_PATTERNS[j], AppConfig.IMAGE_URL_REPLACEMENTS[j]);
                            }
                            request = com.bumptech.glide.Glide.with(SearchActivity.this).load(imageUrl).placeholder(R.drawable.no_image_thumbnail);
                        } else {
                            request = com.bumptech.glide.Glide.with(SearchActivity.this).load("file:///android_asset/images/" + category.getImage()).placeholder(R.drawable.no_image_thumbnail);
                        }
                        request.thumbnail(0.1f);
                        request.centerCrop().into(holder.imageView);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }

                    displayTitle = post.getTitle();
                    // Title fallback: the content, with HTML stripped when isHtml is 1,
                    // otherwise the no_title string. Example: an empty title with content
                    // "<b>Bonjour</b>" and flag 1 gives "Bonjour", shown as "Bonjour (Grammaire)"
                    // when the category has a name.
                    if (displayTitle == null || displayTitle.equals("")) {
                        if (post.getContent() == null || post.getContent().equals("")) {
                            displayTitle = getString(R.string.no_title);
                        } else {
                            displayTitle = (post.getIsHtml() == 1)
                                    ? Html.fromHtml(post.getContent()).toString()
                                    : post.getContent();
                        }
                    }

                    // Example: title "Salut" in the category "Grammaire" shows as "Salut
                    // (Grammaire)"; an empty category name adds nothing.
                    if (category.getName() != null && !category.getName().equals("")) {
                        displayTitle += " (" + category.getName() + ")";
                    }

                    holder.titleView.setText(displayTitle);
                    // Favorite posts (flag 1) get the favorite title color; any other value uses
                    // the normal color.
                    holder.titleView.setTextColor(
                            (post.getFavorite() == 1) ? favoriteTitleColor : normalTitleColor);

                    // Only a bookmark flag of exactly 1 shows the icon; the view is set in both
                    // branches because recycled rows keep their last visibility.
                    if (post.getBookmark() == 1) holder.bookmarkIcon.setVisibility(View.VISIBLE);
                    else holder.bookmarkIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // viewType 0 from getItemViewType gets the header layout; any other value gets the
            // result row.
            View view = inflater.inflate(
                    (viewType == 0) ? R.layout.row_header_post : R.layout.row_search,
                    parent, false);
            return new ResultViewHolder(view);
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            private ImageView bookmarkIcon, imageView;
            private TextView titleView, messageView;
            private View rootView;

            /**
             * Both layouts use this holder, so views a layout lacks are looked up and may be null;
             * bind code touches only the fields that belong to its row type.
             */
            ResultViewHolder(View v) {
                super(v);
                rootView = v;
                bookmarkIcon = (ImageView) v.findViewById(R.id.ivIconBookmark);
                titleView    = (TextView)  v.findViewById(R.id.tvTitle);
                messageView  = (TextView)  v.findViewById(R.id.tvMessage);
                imageView    = (ImageView) v.findViewById(R.id.ivImagePost);
            }
        }

        /**
         * Gives the anonymous listeners inside onBindViewHolder a named way to reach the enclosing
         * activity.
         */
        final SearchActivity getOuterActivity() {
            return SearchActivity.this;
        }
    }
}
