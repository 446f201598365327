/*
 * Builds and queries the SQLite store behind every screen. createDatabase must run before the
 * getters return anything: it reads content.json whole and inserts its categories and posts in one
 * transaction. Reads go through query helpers that turn each row into a Category or Post, ordered
 * by id. The only writes after import flip a post's favorite, read or bookmark flag through
 * storeFlipped. Helpers created on different screens all open the same content.db file.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Category;
import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The app's database of categories and posts, filled from assets/content.json on the first start.
 * The user's favorite, read and bookmark marks live in the posts table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "content.db";
    private static final String CONTENT_ASSET = "content.json";

    private final Context context;

    public DatabaseHelper(Context context) {
        // Version 1. onCreate runs only when content.db does not exist yet, and makes the empty
        // tables that createDatabase then fills.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT)");
        // The three flag columns default to 0, so rows from content.json that omit them start
        // unmarked.
        db.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT, content TEXT,"
                + " is_html INTEGER DEFAULT 0, note TEXT, image TEXT, video_id TEXT, audio TEXT, search_text TEXT,"
                + " favorite INTEGER DEFAULT 0, read INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Fills the database from the bundled content when it holds no post yet; later starts keep
     * it as it is, with the user's marks.
     */
    public void createDatabase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // Only the posts table is counted. An import that failed inside the transaction leaves it
        // empty, so the next call tries the import again.
        if (DatabaseUtils.queryNumEntries(db, "posts") > 0) return;

        // The \\A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token. An empty asset makes next() throw NoSuchElementException.
        Scanner scanner = new Scanner(context.getAssets().open(CONTENT_ASSET), "UTF-8").useDelimiter("\\A");
        String json = scanner.next();
        scanner.close();

        db.beginTransaction();
        try {
            JSONObject content = new JSONObject(json);
            insertRows(db, "categories", content.getJSONArray("categories"));
            insertRows(db, "posts", content.getJSONArray("posts"));
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            // Malformed JSON comes out as IOException, the checked type callers handle. An
            // SQLException from insertOrThrow is unchecked and passes through unchanged, still
            // rolling the transaction back.
            throw new IOException(e);
        } finally {
            // Unless setTransactionSuccessful ran, endTransaction rolls back every inserted row,
            // so the tables never keep part of the content.
            db.endTransaction();
        }
    }

    /**
     * Each JSON key is used as a column name, so content.json keys must match the schema, and an
     * unknown key makes insertOrThrow throw. Values go in as text via getString; SQLite's INTEGER
     * affinity stores numeric text such as "3" as the integer 3.
     */
    private void insertRows(SQLiteDatabase db, String table, JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, row.getString(key));
            }
            db.insertOrThrow(table, null, values);
        }
    }

    public List<Category> getAllCategories() {
        List<Category> categories = new ArrayList<>();
        // A null projection returns every column, which Category's constructor needs.
        Cursor cursor = getReadableDatabase().query("categories", null, null, null, null, null, "id");
        while (cursor.moveToNext()) categories.add(new Category(cursor));
        cursor.close();
        return categories;
    }

    public Category getCategory(int id) {
        Category category = null;
        Cursor cursor = getReadableDatabase().query("categories", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // Returns null when no category has this id.
        if (cursor.moveToFirst()) category = new Category(cursor);
        cursor.close();
        return category;
    }

    public List<Post> getAllPosts() {
        return getPosts(null, null);
    }

    public Post getPostById(int id) {
        List<Post> posts = getPosts("id = ?", id);
        // Returns null when no post has this id. Ids are primary keys, so at most one row matches.
        return posts.isEmpty() ? null : posts.get(0);
    }

    public List<Post> getPostsByCategory(int categoryId) {
        return getPosts("category_id = ?", categoryId);
    }

    /**
     * Pass 1 to get the favorites and 0 to get the others; getBookmarkedPosts works the same way.
     */
    public List<Post> getFavoritePosts(int favorite) {
        return getPosts("favorite = ?", favorite);
    }

    public List<Post> getBookmarkedPosts(int bookmark) {
        return getPosts("bookmark = ?", bookmark);
    }

    private List<Post> getPosts(String selection, Integer value) {
        List<Post> posts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("posts", null, selection,
                value == null ? null : new String[]{String.valueOf(value)}, null, null, "id");
        while (cursor.moveToNext()) posts.add(new Post(cursor));
        cursor.close();
        return posts;
    }

    // Each update stores the flipped value of the flag the post holds when called; the callers
    // flip their own copy right after.
    public void updateFavorite(Post post) {
        storeFlipped(post, "favorite", post.getFavorite());
    }

    public void updateRead(Post post) {
        storeFlipped(post, "read", post.getRead());
    }

    public void updateBookmark(Post post) {
        storeFlipped(post, "bookmark", post.getBookmark());
    }

    private void storeFlipped(Post post, String column, int value) {
        ContentValues values = new ContentValues();
        // 0 becomes 1 and any other value becomes 0, so a post read with favorite 0 gets 1 stored.
        // The Post object itself is not changed here.
        values.put(column, value == 0 ? 1 : 0);
        getWritableDatabase().update("posts", values, "id = ?", new String[]{String.valueOf(post.getId())});
    }
}
