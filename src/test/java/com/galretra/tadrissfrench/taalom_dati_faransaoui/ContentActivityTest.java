/*
 * Drives ContentActivity under Robolectric through the Screens helpers. Each test opens a lesson
 * either from a row of the Greetings category list or directly with a post intent. It then checks
 * the text views, the audio player, the video fragment, the options menu, back navigation or the
 * banner. prepare() gets the helper from database() before every test and fixes the media
 * duration, so the timer texts are predictable. State that outlives a screen, such as the flags
 * and the large-text setting, is checked through the database and FontPreferences.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui;

import static com.galretra.tadrissfrench.taalom_dati_faransaoui.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.database.DatabaseHelper;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.utils.FontPreferences;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import b.b.b.d.a.c;
import b.b.b.d.a.d;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
    private DatabaseHelper database;

    @Before
    public void prepare() throws Exception {
        database = database();
        // The host's media facts for the bundled audio: 1 min 23.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(83500, 0));
    }

    /** The lesson as its row in the Greetings list opens it. */
    private ContentActivity openFromList(int row) {
        // Row 1 opens the lesson with id 1, as the database checks in the menu tests show, and
        // rows 2 and 3 open the next lessons of the category.
        PostsActivity greetings = openCategory(0);
        row(greetings, row).performClick();
        return follow(greetings, ContentActivity.class);
    }

    @Test
    public void showsTheLessonWithItsFallbacksNoteAndTextSize() {
        ContentActivity lesson = openFromList(2);
        View screen = lesson.getWindow().getDecorView();
        // The expected title is the content with its line break turned into a space, and the same
        // text fills tvTitleContent.
        assertEquals("Au revoir means goodbye. À bientôt means see you soon.", text(screen, R.id.tvTitle));
        assertEquals(text(screen, R.id.tvTitle), text(screen, R.id.tvTitleContent));
        assertEquals("Au revoir means goodbye.\nÀ bientôt means see you soon.", text(screen, R.id.tvContent));
        assertEquals("Say à bientôt to friends.", text(screen, R.id.tvNote));
        // getTextSize returns pixels. 14 here and 20 after the format toggle are the sizes at the
        // density the host runs with, with large text first off.
        assertEquals(14f, ((TextView) lesson.findViewById(R.id.tvContent)).getTextSize(), 0f);
        // This lesson has no image, so the image view is gone rather than left empty.
        assertEquals(View.GONE, visibility(screen, R.id.ivPostImage));

        ContentActivity bonjour = open(ContentActivity.class, postIntent(1, ""));
        // Lesson 1 has no note, so tvNote is hidden, while its image is loaded from a path under
        // the app's assets.
        assertEquals(View.GONE, visibility(bonjour.getWindow().getDecorView(), R.id.tvNote));
        assertEquals("file:///android_asset/images/bonjour.png", glideModel((ImageView) bonjour.findViewById(R.id.ivPostImage)));
        ContentActivity articles = open(ContentActivity.class, postIntent(4, ""));
        // Lesson 4's image is a remote https address, which reaches Glide as the model unchanged.
        assertEquals("https://images.example/articles.png", glideModel((ImageView) articles.findViewById(R.id.ivPostImage)));
    }

    @Test
    public void playsPausesAndResetsTheBundledAudio() {
        ContentActivity lesson = openFromList(1);
        View screen = lesson.getWindow().getDecorView();
        ImageButton play = lesson.findViewById(R.id.ib_play_pause_player);
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_player));
        // 83500 ms gives 83 whole seconds, shown as 01:23 in minutes and seconds.
        assertEquals("01:23", text(screen, R.id.tv_end_timer_player));

        play.performClick();
        assertEquals(R.drawable.ic_pause_circle_outline_72dp, resourceOf(play.getDrawable()));
        // Two seconds of main-looper time let the progress ticks run, so the start timer reads
        // 00:02.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", text(screen, R.id.tv_start_timer_player));
        play.performClick();
        assertEquals(R.drawable.ic_play_circle_outline_72dp, resourceOf(play.getDrawable()));
        // Paused for one second; the next click resumes playing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        play.performClick();
        // Ninety seconds passes the 83.5 s end, so completion resets the button, the seek bar and
        // the start timer. The reset text is 0:00, not 00:00.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_play_circle_outline_72dp, resourceOf(play.getDrawable()));
        assertEquals(0, ((SeekBar) lesson.findViewById(R.id.sb_player)).getProgress());
        assertEquals("0:00", text(screen, R.id.tv_start_timer_player));

        // Pause and play again at once, then leave: no tick may outlive the player.
        ActivityController<ContentActivity> again = Robolectric.buildActivity(ContentActivity.class, postIntent(1, "")).setup();
        ImageButton button = again.get().findViewById(R.id.ib_play_pause_player);
        button.performClick();
        button.performClick();
        button.performClick();
        again.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The lesson in row 2 has no audio, so the whole player row is gone.
        assertEquals(View.GONE, visibility(openFromList(2).getWindow().getDecorView(), R.id.ll_player));
    }

    @Test
    public void videoReplacesTheImageWithTheCuedPlayer() {
        ContentActivity lesson = openFromList(3);
        assertEquals(View.GONE, lesson.findViewById(R.id.ivPostImage).getVisibility());
        // Looks up the fragment in youtube_frame to read the player settings that ContentActivity
        // applied.
        c player = ((d) lesson.getSupportFragmentManager().findFragmentById(R.id.youtube_frame)).getPlayer();
        assertEquals("greetings01", player.getVideoId());
        assertEquals(c.b_2.MINIMAL, player.getStyle());
        assertFalse(player.getShowFullscreenButton());
        // The player is already playing right after setup, with no tap.
        assertTrue(player.isPlaying());
    }

    @Test
    public void menuTogglesFavoriteReadAndTextSize() {
        ContentActivity lesson = openFromList(1);
        // pick() selects a menu item as a tap would. Each toggle shows a toast and swaps the
        // item's icon.
        pick(lesson, R.id.action_favorite);
        assertEquals(lesson.getString(R.string.post_is_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_24dp, resourceOf(menuItem(lesson, R.id.action_favorite).getIcon()));
        pick(lesson, R.id.action_read);
        assertEquals(lesson.getString(R.string.post_is_read), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_check_box_black_24dp, resourceOf(menuItem(lesson, R.id.action_read).getIcon()));
        pick(lesson, R.id.action_format);
        // The format item switches to large text and stores the choice in FontPreferences, which
        // the next assertion reads.
        assertEquals(20f, ((TextView) lesson.findViewById(R.id.tvContent)).getTextSize(), 0f);
        assertTrue(new FontPreferences(context()).isLargeText());
        // Fresh rows from the database show that both flags were written there, not only to the
        // activity's Post.
        assertEquals(1, database.getPostById(1).getFavorite());
        assertEquals(1, database.getPostById(1).getRead());

        // The video lesson in row 3 hides the text-size item.
        assertFalse(menuItem(openFromList(3), R.id.action_format).isVisible());
    }

    @Test
    public void togglesSurviveAReopenAndTurnBackOff() {
        ContentActivity lesson = openFromList(1);
        pick(lesson, R.id.action_favorite);
        pick(lesson, R.id.action_read);

        // A new activity reads the post again from the database, so its icons show the flags set
        // above. Toggling them once more stores 0.
        ContentActivity again = open(ContentActivity.class, postIntent(1, ""));
        assertEquals(R.drawable.ic_favorite_24dp, resourceOf(menuItem(again, R.id.action_favorite).getIcon()));
        assertEquals(R.drawable.ic_check_box_black_24dp, resourceOf(menuItem(again, R.id.action_read).getIcon()));
        pick(again, R.id.action_favorite);
        pick(again, R.id.action_read);
        assertEquals(again.getString(R.string.post_is_not_read), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_outline_24dp, resourceOf(menuItem(again, R.id.action_favorite).getIcon()));
        assertEquals(0, database.getPostById(1).getFavorite());
        assertEquals(0, database.getPostById(1).getRead());
    }

    @Test
    public void toolbarBackReturnsToThePostInItsCategory() {
        ContentActivity lesson = openFromList(2);
        Toolbar toolbar = lesson.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's up button is its ImageButton child, so clicking it takes the same path
            // as the user pressing up.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Intent category = started(lesson, PostsActivity.class);
        assertEquals(1, category.getIntExtra(KEY + "models.Category.ID", 0));
        // Up carries category id 1 and post position 1 for the lesson in row 2, so PostsActivity
        // can return to it. The category position is -1 rather than a home-screen row.
        assertEquals(-1, category.getIntExtra(KEY + "models.Category.POSITION", 0));
        assertEquals(1, category.getIntExtra(KEY + "POST_POSITION", 0));
    }

    @Test
    public void backFromASavedListReturnsToItsTab() {
        ContentActivity favorite = open(ContentActivity.class, postIntent(1, FAVORITES));
        // The from extra decides the target: a post opened with the favorites type returns to
        // SearchActivity with that same type.
        favorite.onBackPressed();
        assertEquals(FAVORITES, started(favorite, SearchActivity.class).getStringExtra(KEY + "models.Post.TYPE"));
        ContentActivity bookmark = open(ContentActivity.class, postIntent(1, BOOKMARKS));
        bookmark.onBackPressed();
        assertEquals(BOOKMARKS, started(bookmark, SearchActivity.class).getStringExtra(KEY + "models.Post.TYPE"));
    }

    @Test
    public void bannerHidesWhenItFailsAndVideoLessonsHaveNone() {
        RelativeLayout container = openFromList(1).findViewById(R.id.containerAds);
        // The banner AdView is added even though its load fails on the host, and that failure
        // hides the container.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, container.getVisibility());
        // Video lessons get no AdView at all, not even a hidden one.
        assertEquals(0, ((RelativeLayout) openFromList(3).findViewById(R.id.containerAds)).getChildCount());
    }
}
