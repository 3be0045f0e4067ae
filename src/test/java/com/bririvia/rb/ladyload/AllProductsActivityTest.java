/*
 * Tests the exit screen, AllProductsActivity, which is reached by going back from Intro. Each test
 * starts its own local ads server and stores it in the field so that stopServer shuts it down
 * after the test. The tests cover a list loaded from a good reply, store links opened by tapping,
 * the Back and Exit buttons, a reload when Intro's preload failed, a reply without success, an
 * unreachable server, a store page no app can open, and BanerAdapter cell sizing.
 */
package com.bririvia.rb.ladyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bririvia.rb.AppConst;
import com.bririvia.rb.Host;
import com.bririvia.rb.Intro;
import com.bririvia.rb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import adsserver.AdsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskShadow.class)
public class AllProductsActivityTest {

    private final Host host = new Host();
    private AdsServer server;

    /**
     * This runs even after a failed assertion, so a test's server never outlives it; tests that
     * start none leave the field null.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The cast fails with ClassCastException if back from Intro leads anywhere but the exit
     * screen.
     */
    private AllProductsActivity openExitScreen() {
        host.launch();
        host.settle();
        host.back();
        return (AllProductsActivity) host.top();
    }

    /**
     * It asserts the intent is a view action and returns its URI, letting tests compare store
     * pages as strings.
     */
    private static String storePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void exitScreenShowsOtherAppsAndItsButtonsWork() throws Exception {
        server = Host.startAdsServer(new File("stubs/adsserver/ads.tsv"));
        AllProductsActivity screen = openExitScreen();
        assertEquals(View.VISIBLE, screen.lv.getVisibility());
        assertEquals(View.INVISIBLE, screen.layoutLoad.getVisibility());
        assertEquals(2, screen.lv.getCount());
        // The icon came from the server: the cell then shrinks from the full width to its own.
        View cell = screen.lv.getChildAt(0).findViewById(R.id.layout_item);
        // The width is half of Intro.width, rounded down, times 0.9 and truncated; for a width of
        // 1080 that gives 540 × 0.9 = 486.
        assertEquals((int) ((Intro.width / 2) * 0.9), cell.getLayoutParams().width);

        host.tap("Collage Maker");
        // host.opened keeps intents in the order they were opened, so the app's tap is entry 0 and
        // RATE is entry 1.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.collage", storePage(host.opened.get(0)));
        host.tap("RATE");
        assertEquals("https://play.google.com/store/apps/details?id=com.bririvia.rb", storePage(host.opened.get(1)));
        host.tap("Back");
        assertTrue(host.top() instanceof Intro);
        host.back();
        host.tap("Exit");
        // Exit leaves no activity on top.
        assertNull(host.top());
    }

    @Test
    public void exitScreenLoadsTheListItselfWhenNoneWasPreloaded() throws Exception {
        // An empty data file makes the server reply with success 0, so Intro's preload fails with
        // "Load Error".
        File data = File.createTempFile("ads", ".tsv");
        server = Host.startAdsServer(data);
        host.launch();
        host.settle();
        assertEquals("Load Error", host.newToast());
        // The server reads the data file again on every request. Filling the file now lets the
        // exit screen's own load get two ads when no preloaded list exists.
        Files.copy(new File("stubs/adsserver/ads.tsv").toPath(), data.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        host.back();
        AllProductsActivity screen = (AllProductsActivity) host.top();
        assertEquals(View.VISIBLE, screen.lv.getVisibility());
        assertEquals(2, screen.lv.getCount());
    }

    @Test
    public void replyWithoutSuccessShowsLoadErrorAndNoServerLeavesTheSpinner() throws Exception {
        server = Host.startAdsServer(File.createTempFile("ads", ".tsv"));
        AllProductsActivity screen = openExitScreen();
        assertEquals("Load Error", host.newToast());
        assertEquals(View.INVISIBLE, screen.lv.getVisibility());
        assertEquals(View.VISIBLE, screen.layoutLoad.getVisibility());
        host.tap("Back");

        // Opening and then closing a socket on port 0 yields a free port with no listener.
        // URL_SERVER is static, so the next load in this test gets a connection failure, which
        // shows no toast and leaves the spinner visible.
        ServerSocket closed = new ServerSocket(0);
        AppConst.URL_SERVER = "http://localhost:" + closed.getLocalPort();
        closed.close();
        host.back();
        screen = (AllProductsActivity) host.top();
        assertNull(host.newToast());
        assertEquals(View.INVISIBLE, screen.lv.getVisibility());
        assertEquals(View.VISIBLE, screen.layoutLoad.getVisibility());
    }

    @Test
    public void storePageThatNothingOpensShowsAToast() throws Exception {
        server = Host.startAdsServer(new File("stubs/adsserver/ads.tsv"));
        openExitScreen();
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent. The app must catch it and show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.tap("Photo Frames");
        assertEquals("Can't open Google Play", host.newToast());
    }

    @Test
    public void banerAdapterShowsOneCroppedImagePerLink() throws Exception {
        server = Host.startAdsServer(new File("stubs/adsserver/ads.tsv"));
        String icon = AppConst.URL_SERVER + "/public_html/android_ads/image/icon/";
        // The adapter is built directly, apart from the exit screen, with two icon URLs on the
        // server, their names, and a cell of 200 by 150.
        BanerAdapter adapter = new BanerAdapter(host.launch(), new String[]{icon + "frames.png", icon + "collage.png"},
                new String[]{"Photo Frames", "Collage Maker"}, 200, 150);
        assertEquals(2, adapter.getCount());

        // Inflating the cell requires a parent, so a bare FrameLayout is passed in.
        View cell = adapter.getView(1, null, new FrameLayout(host.top()));
        assertEquals(200, cell.findViewById(R.id.layout_item).getLayoutParams().width);
        assertEquals(150, cell.findViewById(R.id.layout_item).getLayoutParams().height);
        ImageView image = cell.findViewById(R.id.icon);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(150, params.height);
        assertEquals(Gravity.CENTER_HORIZONTAL, params.gravity);
        // Settling lets the icon request to the server finish, so the image view's drawable is
        // replaced before the next check.
        host.settle();
        // The placeholder is 48 wide; the icon, cropped to the cell, is 200.
        assertEquals(200, image.getDrawable().getIntrinsicWidth());
    }
}
