/*
 * Launcher screen. It records the display size in static fields, shows a centred Start button that
 * opens the gallery, and starts loading the ads list. Back opens the product list screen instead
 * of closing this one.
 */
package com.bririvia.rb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bririvia.rb.ladyload.AllProductsActivity;
import com.bririvia.rb.ladyload.LoadInforAds;

/**
 * The launcher: stores the display size that every screen sizes itself from, preloads the list of
 * other apps and leads on to the gallery. Back opens the exit screen.
 */
public class Intro extends Activity {

    /**
     * Filled in onCreate from the display metrics. Other screens such as MainActivitySuits read
     * these to size their views, so both stay 0 until this screen has been created once.
     */
    public static int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        FrameLayout layoutRoot = new FrameLayout(this);
        Button start = new Button(this);
        FrameLayout.LayoutParams paStart = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paStart.gravity = Gravity.CENTER;
        start.setLayoutParams(paStart);
        start.setText("Start");
        layoutRoot.addView(start);
        setContentView(layoutRoot);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intro.this, GalleryActivitySuits.class));
            }
        });

        // Runs on every creation of this screen, and nothing here reads its result.
        new LoadInforAds(this).execute();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so Back never finishes this screen; it only
        // starts AllProductsActivity on top of it.
        startActivity(new Intent(this, AllProductsActivity.class));
    }
}
