/*
 * Shows the posts of one category, loaded through DatabaseHelper, as a single-column list with a
 * header row on top, and adds banner and interstitial ads when a SplashActivity flag is set.
 * onCreate reads the category id, the category position and the post position from the intent,
 * builds the inner PostAdapter over the category's posts and scrolls the list toward the stored
 * post. PostAdapter shares the activity's FontPreferences, postPosition and adapter fields: a
 * click opens a post through Navigator, may show the interstitial and then raises a stored ad
 * counter, while a long click flips a post's bookmark and redraws the list. The banner, when one
 * was created, is passed on through the activity's pause, resume and destroy calls.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.adapters.MyGridLayoutManager;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.config.AppConfig;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.FontPreferences;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.Navigator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;
import java.util.Objects;

public class PostsActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat may inflate
        // vector drawables from resources on every screen this activity shows.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Kept as a field so the long-click handler inside PostAdapter can redraw the whole list
     * through it.
     */
    private PostAdapter adapter;
    /**
     * Stays null unless the ads branch of onCreate ran with a non-empty banner unit id, which is
     * why every lifecycle method checks it first.
     */
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private FontPreferences preferenceStore;
    /**
     * Index into the posts list, not into the adapter; it drives both the initial scroll and the
     * shake animation on one row.
     */
    private int postPosition;

    /**
     * Converts the screen width from pixels to density-independent pixels, truncating toward zero;
     * for example 1080 px at density 2.75 gives 392.7, stored as 392, and that width is handed
     * with this activity to AdSize for the banner.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.a(PostsActivity.this,
                adWidth);
    }

    /**
     * The stored counter is read before the click handler raises it, so with a counter starting at
     * 0 the first, fourth and seventh clicks qualify; the call also needs the ad object to exist,
     * which is not so when the interstitial unit id is empty or the ads branch was skipped.
     */
    private void showInterstitialAd() {
        if (preferenceStore.getAdCounter() % 3 == 0) {
            if (interstitialAd != null && interstitialAd.b()) {
                interstitialAd.i();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation is left to Navigator; the toolbar arrow and the home menu item both come back
        // here.
        Navigator.goBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);

        preferenceStore = new FontPreferences(this);
        // Missing extra defaults to 0, so the first post is targeted.
        postPosition = getIntent().getIntExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.POST_POSITION", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        DatabaseHelper dataRepository = new DatabaseHelper(this);
        Category category = dataRepository.getCategory(getIntent()
                .getIntExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category.ID", 0));

        // Only a negative extra leaves the stored category position untouched; a missing extra
        // reads as 0 and is stored as 0.
        if (getIntent().getIntExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category.POSITION", 0) >= 0) {
            preferenceStore.setCategoryPosition(getIntent()
                    .getIntExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category.POSITION", 0));
        }

        // The returned list is shared with both the adapter and the layout manager, so in-place
        // changes made by the long-click handler are seen by both.
        List<Post> posts = dataRepository.getPostsByCategory(category.getId());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        adapter = new PostAdapter(posts, category);
        recyclerView.setAdapter(adapter);
        // Span count 1 gives a single column.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, 1, posts);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        tvTitle.setText(String.format("%s", category.getName()));

        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the theme gives no action bar after setSupportActionBar,
        // instead of failing on the next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The value is used as an adapter position without shifting for the header, while the row
        // that shakes in onBindViewHolder sits at adapter position postPosition + 1.
        gridLayoutManager.scrollToPosition(postPosition);

        // All ad setup is skipped when this flag is false, leaving both ad fields null.
        if (SplashActivity.isOriginalVersion) {
            if (!TextUtils.isEmpty(AppConfig.INTERSTITIAL_AD_UNIT_ID)) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AppConfig.INTERSTITIAL_AD_UNIT_ID);
                // When both consent checks pass, the second comparing against NON_PERSONALIZED,
                // the request carries an npa value of 1 in the AdMobAdapter extras; otherwise a
                // plain request is built.
                if (ConsentInformation.getInstance(this).h() && ConsentInformation.getInstance(this).b() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    interstitialAd.loadAd(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .d());
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().d());
                }
                // The listener is attached after the first load request has already been issued.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void f() {
                        // Reload the interstitial so it is ready for the next display
                        if (ConsentInformation.getInstance(PostsActivity.this).h() && ConsentInformation.getInstance(PostsActivity.this).b() == ConsentStatus.NON_PERSONALIZED) {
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
                // The banner is added to this container before loading, and the listener below
                // toggles the container's visibility rather than the banner's.
                final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.containerAds);
                bannerAdView = new AdView(this);
                bannerAdView.setAdUnitId(AppConfig.BANNER_AD_UNIT_ID);
                AdSize adSize = createAdSize();
                bannerAdView.setAdSize(adSize);

                adContainer.addView(bannerAdView);

                // Same consent branching as for the interstitial.
                if (ConsentInformation.getInstance(this).h() && ConsentInformation.getInstance(this).b() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    bannerAdView.loadAd(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .d());
                } else {
                    bannerAdView.loadAd(new AdRequest.Builder().d());
                }

                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Hides the whole container so a failed banner leaves no empty strip.
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void k() {
                        super.k();
                        // This callback and the next one both set the container back to VISIBLE.
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void l() {
                        super.l();
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_posts, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null)
            bannerAdView.a();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case handles its item; whatever happens, the return value comes from the
        // superclass.
        String dataType = null;
        switch (item.getItemId()) {
            case R.id.action_home:
                onBackPressed();
                break;
            // Favorites and bookmarks open the same list screen, told apart only by the type
            // string passed to Navigator.
            case R.id.action_favorites:
                dataType = "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_FAVORITE";
                Navigator.openPostsList(this, dataType);
                break;
            case R.id.action_bookmark:
                dataType = "com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_BOOKMARK";
                Navigator.openPostsList(this, dataType);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (bannerAdView != null)
            bannerAdView.c();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null)
            bannerAdView.d();
    }

    /**
     * Inner, not static, so it can reach the activity's preferences, postPosition, adapter field,
     * showInterstitialAd and getString.
     */
    public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        private Category category;
        private DatabaseHelper dataRepository;
        /**
         * Overwritten on every bind, so its value after binding is whichever row was bound last;
         * the click handlers therefore read the post again from the list by position.
         */
        private Post currentPost;
        private int favoriteTitleColor;
        private Animation shakeAnimation;
        private List<Post> posts;
        private String title;
        private int titleColor;

        /**
         * The shake animation and both title colors are loaded once here and reused for every row
         * bound.
         */
        PostAdapter(List<Post> posts, Category category) {
            this.posts = posts;
            this.dataRepository = new DatabaseHelper(PostsActivity.this);
            this.category = category;
            shakeAnimation = AnimationUtils.loadAnimation(PostsActivity.this, R.anim.shake_horizontal);

            titleColor = ContextCompat.getColor(PostsActivity.this, R.color.posts_card_view_title_text);
            favoriteTitleColor = ContextCompat.getColor(PostsActivity.this, R.color.posts_card_view_favorite_text);
        }

        // One extra item for the header row at position 0
        @Override
        public int getItemCount() {
            return posts.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // 1 marks the header and 2 marks a post row; onCreateViewHolder picks a layout by
                // these values.
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(PostViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder.getItemViewType() == 1) {
                // With no posts the header shows the empty-list message and its visibility is not
                // changed.
                if (posts.size() == 0) {

                    holder.messageView.setText(R.string.list_null_message);
                } else {
                    // A description that is null or empty hides the header text; any other value
                    // is shown.
                    if (category.getDescription() == null || category.getDescription().equals("")) {
                        holder.messageView.setVisibility(View.GONE);
                    } else {
                        holder.messageView.setText(category.getDescription());
                        holder.messageView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (posts.size() > 0) {
                    // Adapter position 1 maps to post index 0, and so on, because of the header.
                    currentPost = posts.get(position - 1);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the post again by the captured position because the shared
                            // currentPost field may belong to another row by now.
                            currentPost = posts.get(position - 1);
                            Navigator.openPost(getActivity(), currentPost, "", position - 1);

                            // The ad check runs with the counter value from before this click,
                            // then the counter is raised by one.
                            showInterstitialAd();
                            preferenceStore.setAdCounter(preferenceStore.getAdCounter() + 1);
                        }
                    });

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            currentPost = posts.get(position - 1);

                            // The database call receives the post before its in-memory flag flips;
                            // the flip and the full redraw below make the icon reflect the new
                            // state.
                            dataRepository.updateBookmark(currentPost);
                            if (currentPost.getBookmark() == 0) {
                                currentPost.setBookmark(1);
                            } else {
                                currentPost.setBookmark(0);
                            }

                            posts.set(position - 1, currentPost);
                            adapter.notifyDataSetChanged();

                            return true;
                        }
                    });

                    // An image takes priority over a video id; with neither, the image view is
                    // hidden so a recycled row does not keep an old picture.
                    if (currentPost.getImage() != null && !currentPost.getImage().equals("")) {
                        holder.imageView.setVisibility(View.VISIBLE);

                        // Any value containing either scheme anywhere counts as remote; every
                        // other value is read as a file name under the app's assets images folder.
                        if (currentPost.getImage().contains("http://") || currentPost.getImage().contains("https://")) {
                            String urlImage = currentPost.getImage();
                            // Rewrite parts of remote image URLs using the configured pairs
                            for (int i = 0; i < AppConfig.IMAGE_URL_PATTERNS.length; i++) {
                                // IMAGE_URL_PATTERNS and IMAGE_URL_REPLACEMENTS are parallel
                                // arrays, so the replacements array needs at least as many
                                // entries; pairs are applied in order, each replacing every
                                // occurrence, so later patterns see text already changed by
                                // earlier ones.
                                urlImage = urlImage.replace(AppConfig.IMAGE_URL_PATTERNS[i], AppConfig.IMAGE_URL_REPLACEMENTS[i]);
                            }
                            RequestBuilder<Drawable> requestBuilder = Glide.with(PostsActivity.this)
                                    .load(urlImage)
                                    .placeholder(R.drawable.no_image_thumbnail);
                            requestBuilder.thumbnail(0.2f);
                            requestBuilder.into(holder.imageView);
                        } else {
                            RequestBuilder<Drawable> requestBuilder = Glide.with(PostsActivity.this)
                                    .load("file:///android_asset/images/" + currentPost.getImage())
                                    .placeholder(R.drawable.no_image_thumbnail);
                            requestBuilder.thumbnail(0.2f);
                            requestBuilder.into(holder.imageView);
                        }
                    } else if (currentPost.getVideoId() != null && !currentPost.getVideoId().equals("")) {
                        holder.imageView.setVisibility(View.VISIBLE);

                        // Builds a remote thumbnail URL from the video id.
                        RequestBuilder<Drawable> requestBuilder = Glide.with(PostsActivity.this)
                                .load("https://i.ytimg.com/vi/" + currentPost.getVideoId() + "/maxresdefault.jpg")
                                .placeholder(R.drawable.no_image_thumbnail);
                        requestBuilder.thumbnail(0.2f);
                        requestBuilder.into(holder.imageView);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }

                    title = currentPost.getTitle();

                    // The title falls back to the content, stripped of markup when isHtml is 1,
                    // and then to the no_title string when both are null or empty.
                    if (title == null || title.equals("")) {
                        if (currentPost.getContent() == null || currentPost.getContent().equals("")) {
                            title = getString(R.string.no_title);
                        } else {
                            if (currentPost.getIsHtml() == 1) {
                                // For example content of "<b>Bonjour</b>" with isHtml 1 becomes
                                // the title "Bonjour".
                                title = Html.fromHtml(currentPost.getContent()).toString();
                            } else {
                                title = currentPost.getContent();
                            }
                        }
                    }

                    holder.titleView.setText(title);

                    if (postPosition == (position - 1)) {
                        // Only the row at postPosition + 1 shakes; other rows get their animation
                        // cleared because holders are reused and could still carry the shake.
                        holder.titleView.startAnimation(shakeAnimation);
                    } else {
                        holder.titleView.setAnimation(null);
                    }

                    // Each of these checks sets both states, since a recycled holder would
                    // otherwise keep the visibility or color of the post it showed before.
                    if (currentPost.getNote() != null && !currentPost.getNote().equals("")) {
                        holder.noteView.setVisibility(View.VISIBLE);
                    } else {
                        holder.noteView.setVisibility(View.GONE);
                    }

                    if (currentPost.getFavorite() == 1) {
                        holder.titleView.setTextColor(favoriteTitleColor);
                    } else {
                        holder.titleView.setTextColor(titleColor);
                    }

                    if (currentPost.getBookmark() == 1) {
                        holder.bookmarkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.bookmarkIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;

            // Both view types inflate into the parent without attaching; RecyclerView attaches
            // them itself.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == 1) {
                itemView = inflater.inflate(R.layout.row_header_post, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.row_post, parent, false);
            }

            return new PostViewHolder(itemView);
        }

        /**
         * One holder class serves both layouts; views missing from a layout come back null from
         * findViewById, so header holders use only messageView and post holders never touch it.
         */
        class PostViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private ImageView bookmarkIcon;
            private ImageView imageView;
            private View itemView;
            private TextView messageView;
            private TextView noteView;

            PostViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                bookmarkIcon = (ImageView) itemView.findViewById(R.id.ivIconBookmark);
                noteView = (TextView) itemView.findViewById(R.id.tvNote);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                messageView = (TextView) itemView.findViewById(R.id.tvMessage);
                imageView = (ImageView) itemView.findViewById(R.id.ivImagePost);
            }
        }

        /**
         * Lets the click listener, whose own this is the listener, pass the activity to Navigator.
         */
        final PostsActivity getActivity() {
            return PostsActivity.this;
        }
    }
}
