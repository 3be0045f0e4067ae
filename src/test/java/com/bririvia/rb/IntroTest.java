/*
 * Checks the launcher screen, Intro, against a local ads server that serves the rows of the given
 * data file. After the launch settles, Intro.width and Intro.height must equal the display's pixel
 * size and LoadInforAds.adsList must already hold both served ads. Start then opens
 * GalleryActivitySuits, back returns to Intro, and a second back leads to the exit screen,
 * AllProductsActivity, instead of closing the app.
 */
package com.bririvia.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bririvia.rb.ladyload.AllProductsActivity;
import com.bririvia.rb.ladyload.LoadInforAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import adsserver.AdsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskShadow.class)
public class IntroTest {

    @Test
    public void introSizesScreensPreloadsAdsAndLeadsOn() throws Exception {
        AdsServer server = Host.startAdsServer(new File("stubs/adsserver/ads.tsv"));
        Host host = new Host();
        Activity intro = host.launch();
        host.settle();
        DisplayMetrics metrics = intro.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, Intro.width);
        assertEquals(metrics.heightPixels, Intro.height);
        // Two is the number of ads the data file is expected to yield, loaded before any tap.
        assertEquals(2, LoadInforAds.adsList.size());

        host.tap("Start");
        assertTrue(host.top() instanceof GalleryActivitySuits);
        host.back();
        assertTrue(host.top() instanceof Intro);
        host.back();
        assertTrue(host.top() instanceof AllProductsActivity);
        server.stop();
    }
}
