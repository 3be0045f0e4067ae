/*
 * Grid adapter for full-image banners. Each cell reuses convertView when one is given, otherwise
 * it inflates item_frame. The cell is sized to sizex by sizey, and Glide loads link[position] into
 * the icon view, center-cropped with a placeholder. The item count equals link.length, and getItem
 * returns the position itself.
 */
package com.bririvia.rb.ladyload;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bririvia.rb.R;

public class BanerAdapter extends BaseAdapter {

    private Context activity;
    private String[] link;
    int sizex,sizey;
    private String[] name;
    /**
     * Static, so every new adapter replaces the inflater that all instances share with one from
     * its own context.
     */
    private static LayoutInflater inflater=null;

    public BanerAdapter(Context activity, String[] link,String[]name,int sizex,int sizeY) {
        this.activity = activity;
        this.link=link;
        this.sizex=sizex;
        this.sizey=sizeY;
        this.name=name;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return link.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
        // Recycling is safe here because this adapter only resizes and reloads existing views and
        // never adds children.
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_frame, null);


        FrameLayout layoutRoot=vi.findViewById(R.id.layout_item);
        layoutRoot.getLayoutParams().width=sizex;
        layoutRoot.getLayoutParams().height=sizey;

        ImageView image=vi.findViewById(R.id.icon); 
        LayoutParams parImage=new LayoutParams(sizex,sizey);
        parImage.gravity=Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(parImage);
        // Glide binds the request to the activity's lifecycle, and it replaces any earlier load on
        // a recycled ImageView.
        Glide
		.with(activity)
		.load(link[position]).centerCrop()
		.placeholder(R.drawable.image_placeholder2).crossFade().into(image);
        
        
       
        return vi;
    }
}
