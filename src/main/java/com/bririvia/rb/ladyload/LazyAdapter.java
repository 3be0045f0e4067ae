/*
 * Grid adapter that builds each app cell in code: an icon ImageView and a name TextView are added
 * into a freshly inflated item_frame. Cell sizes come from Intro.width, not from the constructor
 * arguments. The frame starts as wide as Intro.width, and a Glide listener narrows it to the cell
 * width once the icon is ready. The item count equals link.length, and getItem returns the
 * position.
 */
package com.bririvia.rb.ladyload;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bririvia.rb.Intro;
import com.bririvia.rb.R;

public class LazyAdapter extends BaseAdapter {

    private Context activity;
    private String[] link;
    int sizex,sizey;
    private String[] name;
    /**
     * Static, so it is shared across instances and each constructor overwrites it with its own
     * context's inflater.
     */
    private static LayoutInflater inflater=null;

    public LazyAdapter(Context activity, String[] link,String[]name,int sizex,int sizeY) {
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
    
            // A fresh view is inflated on each call because children are added to it below;
            // reusing convertView would stack another icon and label onto an old cell.
            final View vi = inflater.inflate(R.layout.item_frame, null);
            // Half of Intro.width, scaled by 0.9 for the width and by 1.31*0.9 for the height;
            // with Intro.width 1080, 1080/2=540 gives sizex 486 and sizey (int)(707.4*0.9)=636.
            final int sizex=(int) ((Intro.width/2)*0.9);
            final int sizey=(int) (((Intro.width/2)*1.31)*0.9);
        
        final FrameLayout layoutRoot=vi.findViewById(R.id.layout_item);
        // Until the icon arrives, the frame spans the full Intro.width at height sizey;
        // onResourceReady then narrows it to sizex.
        LinearLayout.LayoutParams pa=new LinearLayout.LayoutParams(Intro.width,sizey);
        layoutRoot.setLayoutParams(pa);
        
        final ImageView image=new ImageView(activity);
        // The icon is a square of 80% of sizex, placed 9% of sizex below the top; with sizex 486
        // that is 388 px at a 43 px offset.
        LayoutParams parImage=new LayoutParams((int)(sizex*0.8),(int)(sizex*0.8));
        parImage.topMargin=(int) (sizex*0.09);
        parImage.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(parImage);
        layoutRoot.addView(image);
        Glide
		.with(activity)
		.load(link[position])
		.listener(new RequestListener<String, GlideDrawable>() {
	        @Override
	        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                    boolean isFirstResource) {
	            // important to return false so the error placeholder can be placed
	            return false;
	        }
	
	        @Override
	        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
	                boolean isFromMemoryCache, boolean isFirstResource) {
	        	
  
	            // The new params are created inside the callback because Glide calls it after
	            // getView has returned; the final locals sizex, sizey, layoutRoot and image are
	            // captured for this.
	            LinearLayout.LayoutParams pa=new LinearLayout.LayoutParams(sizex,sizey);
	            layoutRoot.setLayoutParams(pa);
	            
	            LayoutParams parImage=new LayoutParams((int)(sizex*0.8),(int)(sizex*0.8));
	            parImage.topMargin=(int) (sizex*0.09);
	            parImage.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
	            image.setLayoutParams(parImage);
	            // Returning false leaves Glide to put the drawable into the ImageView; returning
	            // true would mean the listener set it.
	            return false;
	        }
	    })
		 .into(image);
          TextView text=new TextView(activity);
          text.setText(name[position]);
          text.setTextColor(Color.BLACK);
          LayoutParams parText=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
          parText.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
          text.setGravity(Gravity.CENTER);
          // The label's top margin is 90% of sizex, which places it below the icon; with sizex 486
          // the icon ends at 43+388=431 and the text starts at 437.
          parText.topMargin=(int) (sizex*0.9);
          text.setLayoutParams(parText);
  		  layoutRoot.addView(text); 
       
        
        return vi;
    }
}
