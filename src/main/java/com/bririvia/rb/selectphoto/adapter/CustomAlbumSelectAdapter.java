/*
 * List adapter for albums. Each row is a new FrameLayout as tall as size, with the cover cropped
 * into a size-by-size square on the left and the album name vertically centred to its right. Glide
 * loads the cover with a placeholder. setLayoutParams changes size and rebuilds every row.
 * releaseResources drops the list and context, so it must be the last call.
 */
package com.bririvia.rb.selectphoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvia.rb.R;
import com.bririvia.rb.Util;
import com.bririvia.rb.selectphoto.model.Album;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per album: its cover, size by size, and its name beside it.
 */
public class CustomAlbumSelectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Album> albums;
    private int size;

    public CustomAlbumSelectAdapter(Context context, ArrayList<Album> albums, int size) {
        this.context = context;
        this.albums = albums;
        this.size = size;
    }

    public int getCount() {
        return albums.size();
    }

    public Object getItem(int position) {
        return albums.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call builds a new row rather than reusing one scrolled off
        // screen.
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

        ImageView cover = Util.createImageViewLeft(context, 0, 0, size, size);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover);

        // The name starts a fifth of size past the cover's right edge; with size 200 it starts at
        // 240 pixels.
        TextView name = Util.createTextViewCENTERLEFT(context, size + size / 5, 0,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        name.setTextColor(Color.parseColor("#444444"));
        name.setText(albums.get(position).name);
        row.addView(name);

        Glide.with(context)
                .load(albums.get(position).cover)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .into(cover);
        return row;
    }

    /**
     * Stores the new row and cover size; notifyDataSetChanged makes the list call getView again,
     * so every row is rebuilt at that size.
     */
    public void setLayoutParams(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    public void releaseResources() {
        albums = null;
        context = null;
    }
}
