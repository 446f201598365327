/*
 * Copies one categories row into fields when constructed; afterwards the fields are only read
 * through getters.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.models;

import android.database.Cursor;

/**
 * A category of lessons, read from one row of the categories table.
 */
public class Category {
    private int id;
    private String name;
    private String description;
    private String image;

    /**
     * Columns are found by name, so their order in the projection does not matter. All four must
     * be present, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public Category(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
