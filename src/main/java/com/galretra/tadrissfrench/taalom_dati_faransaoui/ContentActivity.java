/*
 * Shows one lesson post loaded from the local database by the ID in the launching intent: its
 * title, an optional note, plain or HTML content, and either an embedded video player or an image
 * with a banner ad beneath it. When the post names an audio file, a MediaPlayer reads it from the
 * app assets. togglePlayback, updateProgress and the completion listener share the player, the
 * handler and the current tick runnable to keep the seek bar, timer and play button in step. The
 * options menu flips the post's favorite and read flags through the database helper and switches
 * the text size, which is saved through font preferences. The back action calls Navigator with a
 * target that depends on where the screen was opened from, and onDestroy releases the player and
 * ends the tick chain.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import b.b.b.d.a.d;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.config.AppConfig;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.FontPreferences;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.Navigator;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;
import java.util.Objects;

public class ContentActivity extends AppCompatActivity {
    static {
        // Lets AppCompat inflate vector drawables referenced from resources; it runs once when the
        // class is loaded, before any instance is built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stays null when no banner is built (a video post, or an empty ad unit ID), so each lifecycle
     * method checks it before use.
     */
    private AdView adView;
    private Post currentPost;
    private Category category;
    private FontPreferences fontPreferences;
    private DatabaseHelper postRepository;
    /**
     * Mirrors the saved font preference: true gives 20sp content text and false gives 14sp, and
     * the format menu item keeps both the preference and this field in sync.
     */
    private boolean useLargeText;
    private TextView contentText;
    private SeekBar seekBar;
    private ImageButton playButton;
    /**
     * Created only when the post has an audio name; releasePlayer sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to
     * that thread's looper, and progress ticks that touch views run there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the latest tick so it can be removed from the handler; it is replaced on every
     * updateProgress call made while playing.
     */
    private Runnable progressRunnable;
    private TextView startTimerText;

    @Override
    public void onBackPressed() {
        // The FROM extra picks the return target: the favorites and bookmarks values open the
        // posts list for that same value, and any other value returns to the post's category.
        // super.onBackPressed is never called here.
        if(
                getIntent()
                        .getStringExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.FROM")
                        .equals("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_FAVORITE")

                || getIntent()
                .getStringExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.FROM")
                .equals("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.TYPE_BOOKMARK")
            ){
            Navigator.openPostsList(this, getIntent()
                    .getStringExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.FROM"));
        } else {
            // Passes -1 and the post's list position from the POST_POSITION extra, which defaults
            // to 0 when absent.
            Navigator.openCategory(
                    this, category, -1, getIntent().getIntExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.POST_POSITION", 0)
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        fontPreferences = new FontPreferences(this);
        useLargeText = fontPreferences.isLargeText();
        postRepository = new DatabaseHelper(this);
        Intent intent = getIntent();
        // The post ID extra defaults to 0 when absent; the post's category is then looked up from
        // its category ID and kept for the back navigation.
        currentPost = postRepository
                .getPostById(intent.getIntExtra("com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post.ID", 0));
        category = postRepository.getCategory(currentPost.getCategoryId());

        TextView titleText          = (TextView) findViewById(R.id.tvTitle);
        Toolbar toolbar             = (Toolbar) findViewById(R.id.toolbar);
        TextView titleContentText   = (TextView) findViewById(R.id.tvTitleContent);
        contentText                 = (TextView) findViewById(R.id.tvContent);
        TextView noteText           = (TextView) findViewById(R.id.tvNote);
        ImageView postImageView     = (ImageView) findViewById(R.id.ivPostImage);
        RelativeLayout llPlayer     = (RelativeLayout) findViewById(R.id.ll_player);
        startTimerText              = (TextView) findViewById(R.id.tv_start_timer_player);
        TextView endTimerText       = (TextView) findViewById(R.id.tv_end_timer_player);
        seekBar                     = (SeekBar) findViewById(R.id.sb_player);
        playButton                  = (ImageButton) findViewById(R.id.ib_play_pause_player);

        // An audio name that is non-null and non-empty shows the player bar; otherwise the bar is
        // hidden and no player is made.
        if (currentPost.getAudio() != null && !currentPost.getAudio().equals("")){
            llPlayer.setVisibility(View.VISIBLE);
            mediaPlayer = new MediaPlayer();

            // An exception from any step in this block skips the rest of it, including the
            // duration text and the click listener. An IllegalStateException is only printed,
            // while any other exception shows its message in a toast.
            try {
                // The audio file is bundled in the app's assets
                AssetFileDescriptor afd = this.getAssets().openFd("audios/"+ currentPost.getAudio());
                // The descriptor's offset and length limit playback to the asset's own region of
                // the packaged file, and Android allows closing the descriptor once setDataSource
                // returns.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();

                // The duration in milliseconds becomes mm:ss; for example, 185000 ms gives 185 s,
                // which yields 5 seconds and 3 minutes, shown as 03:05.
                int duration = mediaPlayer.getDuration();
                int finalSec = ( duration / 1000 ) % 60;
                int finalMin = ( duration / 60000 ) % 60;
                endTimerText.setText(String.format(Locale.US, "%02d:%02d", finalMin, finalSec));

                // The click listener is attached only after prepare succeeds, so a failed load
                // leaves the button without an action.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback();
                    }
                });

            } catch (IllegalStateException e){
                e.printStackTrace();
            } catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // These listeners are registered after the try block, whether or not loading
            // succeeded.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    seekBar.setSecondaryProgress(percent);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A tick still pending would put the end position back on the timer.
                    handler.removeCallbacks(progressRunnable);
                    // Resets the button, bar and timer, so the next tap on play starts the
                    // finished track again from its beginning.
                    playButton.setImageResource(R.drawable.ic_play_circle_outline_72dp);
                    seekBar.setProgress(0);
                    startTimerText.setText("0:00");
                }
            });
        } else {
            llPlayer.setVisibility(View.GONE);
        }
        // While playing, this seeks the player to the bar's value, which is in milliseconds
        // because togglePlayback sets the max to the duration. Returning false lets the SeekBar
        // still handle the touch itself.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    int progress = ((SeekBar)v).getProgress();
                    mediaPlayer.seekTo(progress);
                }
                return false;
            }
        });


        // A note that is null or empty hides its view.
        if (currentPost.getNote() != null && !currentPost.getNote().equalsIgnoreCase("")){
            noteText.setText(currentPost.getNote());
        } else noteText.setVisibility(View.GONE);


        // Without a title, the content is shown as the title instead
        String strTitle = currentPost.getTitle();
        // HTML content is reduced to its plain text for the title. With neither a title nor
        // content, the no_title string is used. The same text fills both the toolbar title and the
        // content header.
        if (strTitle == null || strTitle.equals("")){
            if (currentPost.getContent() != null && !currentPost.getContent().equals("")){
                if (currentPost.getIsHtml() == 1)
                    strTitle = Html.fromHtml(currentPost.getContent()).toString();
                else
                    strTitle = currentPost.getContent();
            } else strTitle = getString(R.string.no_title);

        }
        titleText.setText(strTitle);
        titleContentText.setText(strTitle);

        // Null or empty content hides the content view; the format menu item uses the same test.
        if (currentPost.getContent() != null && !currentPost.getContent().equals("")){
            if (currentPost.getIsHtml() == 1){
                // Keys and values are parallel arrays matched by index, so the values array must
                // be at least as long as the keys. Each replace runs over the whole string in
                // order, so a later key can match text produced by an earlier value.
                String strContent = currentPost.getContent();
                // Substitute the configured entities before parsing the HTML
                for (int i=0; i<AppConfig.htmlEntityKeys.length;i++)
                    strContent = strContent.replace(AppConfig.htmlEntityKeys[i], AppConfig.htmlEntityValues[i]);

                contentText.setText(Html.fromHtml(strContent));
            } else {
                contentText.setText(currentPost.getContent());
            }
        } else contentText.setVisibility(View.GONE);

        // 14 and 20 are the same two sizes the format menu item toggles between.
        contentText.setTextSize( useLargeText ? 20 : 14 );
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if no action bar was set, rather than failing on the next
        // line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow runs the same routing as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onBackPressed();
            }
        });

        // A video ID takes the place of the image. The banner ad is built only in the other
        // branch, so video posts get no ad and adView stays null.
        if (
                currentPost.getVideoId() != null
                        && !currentPost.getVideoId().equals("")
                ) {
                postImageView.setVisibility(View.GONE);

                // The fragment from d.t1 replaces whatever is in youtube_frame before s1 is handed
                // the key string and the callback object.
                d youTubePlayerFragment = d.t1();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.youtube_frame, youTubePlayerFragment);
                transaction.commit();

                youTubePlayerFragment.s1(
                        "YOUR_YOUTUBE_API_KEY",
                        new b.b.b.d.a.c.a_2() {
                            @Override
                            public void a(b.b.b.d.a.c.c_2 provider, b.b.b.d.a.b_2 errorReason) {
                                // This callback shows the reason's text in a long toast and also
                                // logs it.
                                String message = errorReason.toString();
                                Toast.makeText(ContentActivity.this, message, Toast.LENGTH_LONG).show();
                                Log.d("errorMessage:", message);
                            }

                            @Override
                            public void b(b.b.b.d.a.c.c_2 provider, b.b.b.d.a.c player, boolean wasRestored) {
                                // When wasRestored is false, the player is configured and given
                                // the post's video ID; a restored player is left as it is.
                                if (!wasRestored) {
                                    player.b(b.b.b.d.a.c.b_2.MINIMAL);
                                    player.a(false);
                                    player.c(currentPost.getVideoId());
                                    player.play();
                                }
                            }
                        }
                );
            } else {
                if (currentPost.getImage() != null && !currentPost.getImage().equals("")) {
                    postImageView.setVisibility(View.VISIBLE);
                    RequestBuilder<Bitmap> glide;
                    if (
                            currentPost.getImage().contains("http://")
                                    || currentPost.getImage().contains("https://")
                    ) {
                        String imgURL = currentPost.getImage();
                        // Rewrite parts of the remote image URL as configured
                        for (int i=0; i<AppConfig.IMAGE_URL_PATTERNS.length;i++){
                            // As with the HTML entities, patterns and replacements pair by index,
                            // and each replace covers every occurrence in the URL.
                            imgURL = imgURL.replace(
                                    AppConfig.IMAGE_URL_PATTERNS[i], AppConfig.IMAGE_URL_REPLACEMENTS[i]
                            );
                        }

                        glide = com.bumptech.glide.Glide.with(this)
                                .asBitmap()
                                .load(imgURL)
                                .placeholder(R.drawable.no_image);
                    } else {
                        String assetPath = "images/" + currentPost.getImage();

                        glide = com.bumptech.glide.Glide.with(this)
                                .asBitmap()
                                .load("file:///android_asset/" + assetPath)
                                .placeholder(R.drawable.no_image);
                    }

                    // Both branches share the placeholder shown until the bitmap arrives and the
                    // cache strategy set here.
                    glide.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(postImageView);

                } else postImageView.setVisibility(View.GONE);

                // A null or empty ad unit ID turns the banner off entirely, leaving adView null.
                if (!TextUtils.isEmpty(AppConfig.BANNER_AD_UNIT_ID)) {
                    final RelativeLayout adContainer = findViewById(R.id.containerAds);
                    adView = new AdView(this);
                    adView.setAdUnitId(AppConfig.BANNER_AD_UNIT_ID);

                    // The adaptive size is computed from the screen width before the view is added
                    // and loaded.
                    AdSize adSize = getAdSize();
                    adView.setAdSize(adSize);

                    adContainer.addView(adView);

                    // Request non-personalized ads when the user consented only to those
                    if  (
                            ConsentInformation.getInstance(this).h()
                                    && ConsentInformation.getInstance(this).b()
                                    == ConsentStatus.NON_PERSONALIZED
                            )
                    {
                        Bundle extras = new Bundle();
                        // The extras bundle is attached for the AdMob adapter class only.
                        extras.putString("npa", "1");
                        adView.loadAd(new AdRequest
                                .Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .d());
                    }
                    else {
                        adView.loadAd(new AdRequest
                                .Builder()
                                .d());
                    }

                    // The listener is set after loadAd is called. The container is hidden on a
                    // load failure and shown again from either of the two other callbacks.
                    adView.setAdListener(new AdListener(){
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void k() {
                            super.k();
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
        getMenuInflater().inflate(R.menu.menu_content, menu);
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        MenuItem readItem = menu.findItem(R.id.action_read);
        MenuItem formatItem = menu.findItem(R.id.action_format);

        // A flag of 0 picks the outline icon and any other value picks the filled one; the read
        // flag is handled the same way.
        favoriteItem.setIcon(currentPost.getFavorite() == 0 ?
                R.drawable.ic_favorite_outline_24dp :
                R.drawable.ic_favorite_24dp);
        readItem.setIcon(currentPost.getRead() == 0 ?
                R.drawable.ic_check_box_outline_blank_black_24dp :
                R.drawable.ic_check_box_black_24dp);

        // The format item appears only when there is content text to resize.
        if (currentPost != null && currentPost.getContent() != null && !currentPost.getContent().equals("")){
            formatItem.setVisible(true);
        } else formatItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_favorite){
            // The database update gets the post while it still holds the old flag; the local flag,
            // icon and toast are then flipped to match.
            postRepository.updateFavorite(currentPost);
            if (currentPost.getFavorite() == 0){
                currentPost.setFavorite(1);
                item.setIcon(R.drawable.ic_favorite_24dp);
                Toast.makeText(this, getString(R.string.post_is_favorite), Toast.LENGTH_SHORT).show();

            } else {
                currentPost.setFavorite(0);
                item.setIcon(R.drawable.ic_favorite_outline_24dp);
                Toast.makeText(this, getString(R.string.post_is_not_favorite), Toast.LENGTH_SHORT).show();

            }
        } else
        if (id == R.id.action_read) {
            if (currentPost.getRead() == 0){
                // In both branches updateRead gets the post before the local flag changes.
                postRepository.updateRead(currentPost);
                currentPost.setRead(1);
                item.setIcon(R.drawable.ic_check_box_black_24dp);
                Toast.makeText(this, getString(R.string.post_is_read), Toast.LENGTH_SHORT).show();
            } else {
                postRepository.updateRead(currentPost);
                currentPost.setRead(0);
                item.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                Toast.makeText(this, getString(R.string.post_is_not_read), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_format){
            // Saves the choice so a later onCreate starts from it, then applies the size at once
            // to the content text.
            if (useLargeText){
                fontPreferences.setLargeText(false);
                useLargeText = false;
                contentText.setTextSize(14);
            } else {
                fontPreferences.setLargeText(true);
                useLargeText = true;
                contentText.setTextSize(20);
            }
        }

        // Returns the superclass result rather than true, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Its call runs before the superclass pause, and only when a banner was built.
        if (adView != null) adView.c();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Its call runs after the superclass resume, and only when a banner was built.
        if (adView != null) adView.d();
    }

    @Override
    public void onDestroy() {
        // The player is released first, which also removes any pending progress tick, before the
        // ad view is handled.
        releasePlayer();
        if (adView != null) adView.a();
        super.onDestroy();
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp is pixels divided by density; for example, 1080 px at density 2.625 gives
        // 411.43, which the cast cuts to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.a(this, adWidth);
    }

    /**
     * A tick still pending is dropped before the next one is posted, so one chain runs and
     * releasePlayer can cancel it. When called while paused, this posts nothing.
     */
    private void updateProgress(){
        // The runnable first calls updateProgress, which drops it, moves the bar and posts a new
        // tick 100 ms later, and then writes the timer. The bar therefore moves in updateProgress
        // and the timer in the runnable.
        if( mediaPlayer.isPlaying()) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    // A position of 65400 ms gives 65 s, which yields 5 seconds and 1 minute,
                    // shown as 01:05.
                    int currentDuration = mediaPlayer.getCurrentPosition();
                    int finalSec = ( currentDuration / 1000 ) % 60;
                    int finalMin = ( currentDuration / 60000 ) % 60;
                    startTimerText.setText(String.format(Locale.US, "%02d:%02d", finalMin, finalSec));
                }
            };

            // Progress is in milliseconds, matching the max set from the duration in
            // togglePlayback.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());

            handler.postDelayed(progressRunnable, 100);
        }
    }

    private void togglePlayback(){
        // The max is set on every toggle, so the first tap fixes the bar's scale before any
        // progress is written.
        seekBar.setMax(mediaPlayer.getDuration());
        if( !mediaPlayer.isPlaying() ) {
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.ic_pause_circle_outline_72dp);
            // Stops the blinking started by a pause or by releasePlayer.
            startTimerText.clearAnimation();
        } else {
            mediaPlayer.pause();
            // Blink the timer while paused
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            // Alpha goes from 0 to 1 over 1000 ms, starting after 20 ms, and repeats until
            // clearAnimation is called.
            anim.setDuration(1000);
            anim.setStartOffset(20);
            anim.setRepeatCount(Animation.INFINITE);
            startTimerText.startAnimation(anim);
            playButton.setImageResource(R.drawable.ic_play_circle_outline_72dp);
        }

        // After start this begins the tick chain. After pause a tick may still be pending; when it
        // runs, its updateProgress call finds the player paused and posts nothing, so the chain
        // ends after that last timer update.
        updateProgress();
    }

    private void releasePlayer() {
        // Without a player, only the callback removal below runs. After release the field is null,
        // so a second call skips this block.
        if(mediaPlayer !=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            anim.setStartOffset(20);
            anim.setRepeatCount(Animation.INFINITE);
            startTimerText.startAnimation(anim);
            playButton.setImageResource(R.drawable.ic_play_circle_outline_72dp);
        }

        // Runs whether or not a player existed, so any tick posted earlier is dropped before the
        // activity goes away.
        handler.removeCallbacks(progressRunnable);
    }

}
