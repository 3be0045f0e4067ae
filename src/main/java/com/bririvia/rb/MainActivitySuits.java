/*
 * Full-screen viewer: a black frame holds one image view sized to the display size that Intro
 * stored. Glide loads the path from the "linkimage" extra into it and scales the photo to fit
 * inside without cropping.
 */
package com.bririvia.rb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the photo whose path comes as extra "linkimage".
 */
public class MainActivitySuits extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layoutRoot = new FrameLayout(this);
        layoutRoot.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setLayoutParams(new FrameLayout.LayoutParams(Intro.width, Intro.height));
        layoutRoot.addView(image);
        setContentView(layoutRoot);

        Glide.with(this).load(getIntent().getStringExtra("linkimage")).fitCenter().into(image);
    }
}
