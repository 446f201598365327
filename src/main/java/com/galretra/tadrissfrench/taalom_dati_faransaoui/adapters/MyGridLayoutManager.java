/*
 * A GridLayoutManager with the given span count that also keeps a reference to the posts list
 * passed to its constructor; the code here adds no other behavior to the base class.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.galretra.tadrissfrench.taalom_dati_faransaoui.models.Post;

import java.util.List;

/**
 * The posts lists' layout manager. It keeps the list that it shares with its adapter, whose header
 * row sits at position 0.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    private final List<Post> posts;

    public MyGridLayoutManager(Context context, int spanCount, List<Post> posts) {
        super(context, spanCount);
        this.posts = posts;
    }
}
