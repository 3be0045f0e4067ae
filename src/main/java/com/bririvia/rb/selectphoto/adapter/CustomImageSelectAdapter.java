/*
 * Grid adapter for photos. Each cell is a new size-by-size ImageView into which Glide loads the
 * photo's path, centre-cropped, with a placeholder while it loads. setLayoutParams resizes all
 * cells through notifyDataSetChanged. releaseResources clears the list and context, so it must be
 * the adapter's last call.
 */
package com.bririvia.rb.selectphoto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bririvia.rb.R;
import com.bririvia.rb.selectphoto.model.Image;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One square cell per photo, showing its thumbnail.
 */
public class CustomImageSelectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Image> images;
    private int size;

    public CustomImageSelectAdapter(Context context, ArrayList<Image> images, int size) {
        this.context = context;
        this.images = images;
        this.size = size;
    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = new ImageView(context);
        // AbsListView params, since these views go straight into a list or grid with no wrapping
        // layout.
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(context)
                .load(images.get(position).path)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .into(image);
        return image;
    }

    public void setLayoutParams(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    public void releaseResources() {
        images = null;
        context = null;
    }
}
