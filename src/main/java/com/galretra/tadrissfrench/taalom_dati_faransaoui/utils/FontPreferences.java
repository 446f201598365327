/*
 * Wraps one private SharedPreferences file named font_preferences with a getter and setter per
 * key. Getters fall back to false or 0 when a key was never written, so a first start shows normal
 * text and the top of the home list.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: large text, the count of posts opened (for interstitial ads) and the last
 * category position on the home screen.
 */
public class FontPreferences {
    private final SharedPreferences preferences;

    public FontPreferences(Context context) {
        preferences = context.getSharedPreferences("font_preferences", Context.MODE_PRIVATE);
    }

    public boolean isLargeText() {
        return preferences.getBoolean("large_text", false);
    }

    public void setLargeText(boolean largeText) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        preferences.edit().putBoolean("large_text", largeText).apply();
    }

    public int getAdCounter() {
        return preferences.getInt("ad_counter", 0);
    }

    public void setAdCounter(int adCounter) {
        preferences.edit().putInt("ad_counter", adCounter).apply();
    }

    public int getCategoryPosition() {
        return preferences.getInt("category_position", 0);
    }

    public void setCategoryPosition(int categoryPosition) {
        preferences.edit().putInt("category_position", categoryPosition).apply();
    }
}
