/*
 * Holds a snapshot of one posts row. The cursor constructor fills it, and afterwards only the
 * three flag setters change it. DatabaseHelper.updateFavorite, updateRead and updateBookmark read
 * the flag from this object, so the object must still hold the stored value when they are called.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.models;

import android.database.Cursor;

/**
 * A lesson, read from one row of the posts table. Favorite, read and bookmark are 0 or 1.
 */
public class Post {
    private int id;
    private int categoryId;
    private String title;
    private String content;
    private int isHtml;
    private String note;
    private String image;
    private String videoId;
    private String audio;
    private String searchText;
    private int favorite;
    private int read;
    private int bookmark;

    /**
     * Each of the thirteen columns is looked up by name. A cursor missing any of them makes
     * getColumnIndexOrThrow throw IllegalArgumentException, so queries must select every column.
     */
    public Post(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        isHtml = cursor.getInt(cursor.getColumnIndexOrThrow("is_html"));
        note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
        image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
        audio = cursor.getString(cursor.getColumnIndexOrThrow("audio"));
        searchText = cursor.getString(cursor.getColumnIndexOrThrow("search_text"));
        favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
        read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
        bookmark = cursor.getInt(cursor.getColumnIndexOrThrow("bookmark"));
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIsHtml() {
        return isHtml;
    }

    public String getNote() {
        return note;
    }

    public String getImage() {
        return image;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAudio() {
        return audio;
    }

    public String getSearchText() {
        return searchText;
    }

    public int getFavorite() {
        return favorite;
    }

    /**
     * Changes only this object. Call it after DatabaseHelper.updateFavorite: with favorite 0, the
     * update stores 1 and then setFavorite(1) matches it. If the order were reversed, the update
     * would read 1 and store 0.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }
}
