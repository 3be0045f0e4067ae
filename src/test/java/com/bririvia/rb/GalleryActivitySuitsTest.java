/*
 * Robolectric tests that drive the app through Host as a user would: start at Intro, then tap
 * Start to open the gallery. They check the album list, a folder's photo grid, opening a photo,
 * refusing the permission, reloading after a media change, the banner's layout offset and the
 * temp-folder copies. Each test first writes four photos with fixed file times, three in one
 * folder and one in another, so newest-first order can be checked by name.
 */
package com.bririvia.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bririvia.rb.selectphoto.model.Album;
import com.bririvia.rb.selectphoto.model.Image;
import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * TaskShadow replaces Robolectric's Activity shadow, so Host can tell finishAffinity from a plain
 * finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskShadow.class)
public class GalleryActivitySuitsTest {

    /**
     * A new Host per test clears the ads list and registers the media store provider, so each test
     * starts like a fresh process.
     */
    private final Host host = new Host();
    private File beach, forest, sunset, saved;

    @Before
    public void photosInTwoFolders() throws Exception {
        // Times are in seconds. sunset is the newest Camera photo, and saved, at 1700000300, is
        // the newest of all; the orders asserted below follow from this.
        beach = Host.writePhoto("DCIM/Camera", "beach.jpg", Color.BLUE, 1700000000L);
        forest = Host.writePhoto("DCIM/Camera", "forest.jpg", Color.GREEN, 1700000100L);
        sunset = Host.writePhoto("DCIM/Camera", "sunset.jpg", Color.RED, 1700000200L);
        saved = Host.writePhoto("Pictures/Saved", "saved.png", Color.YELLOW, 1700000300L);
    }

    /**
     * Returns the top screen after the tap has been settled, including Host's answer to the
     * permission request.
     */
    private GalleryActivitySuits startGallery() {
        host.launch();
        host.tap("Start");
        return (GalleryActivitySuits) host.top();
    }

    private Object item(int position) {
        return host.shownList().getAdapter().getItem(position);
    }

    @Test
    public void albumsListOneRowPerFolderWithNewestPhotoAsCover() {
        startGallery();
        assertTrue(host.shownList() instanceof ListView);
        // One row per folder holding photos. Saved comes first because its newest photo is newer
        // than Camera's, and each cover is its folder's newest photo.
        assertEquals(2, host.shownList().getCount());
        assertEquals("Saved", ((Album) item(0)).name);
        assertEquals(saved.getPath(), ((Album) item(0)).cover);
        assertEquals("Camera", ((Album) item(1)).name);
        assertEquals(sunset.getPath(), ((Album) item(1)).cover);
    }

    @Test
    public void albumShowsItsPhotosNewestFirstAndBackReturnsToAlbums() {
        GalleryActivitySuits gallery = startGallery();
        host.tap("Camera");
        GridView grid = (GridView) host.shownList();
        assertEquals(3, grid.getNumColumns());
        assertEquals("Camera", gallery.titleText.getText().toString());
        // Newest first by file time: sunset 1700000200, forest 1700000100, beach 1700000000.
        assertEquals(Arrays.asList(sunset.getPath(), forest.getPath(), beach.getPath()), Arrays.asList(
                ((Image) item(0)).path, ((Image) item(1)).path, ((Image) item(2)).path));

        // The first Back leaves the grid for the album list inside the same screen; the second
        // finishes the gallery, and Intro shows again.
        host.back();
        assertTrue(host.shownList() instanceof ListView);
        assertEquals("Select Photo", gallery.titleText.getText().toString());
        host.back();
        assertTrue(gallery.isFinishing());
        assertTrue(host.top() instanceof Intro);
    }

    @Test
    public void tappedPhotoOpensAndAPhotoWhoseFileIsGoneIsRefused() {
        startGallery();
        host.tap("Camera");
        host.tapItem(0);
        MainActivitySuits main = (MainActivitySuits) host.top();
        assertEquals(sunset.getPath(), main.getIntent().getStringExtra("linkimage"));
        ViewGroup content = main.findViewById(android.R.id.content);
        // Draws the viewer's drawable into an 8x8 bitmap and reads its centre pixel, to check that
        // the red sunset photo, item 0, was loaded.
        Drawable shown = ((ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getDrawable();
        Bitmap pixels = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 8, 8);
        shown.draw(new Canvas(pixels));
        int pixel = pixels.getPixel(4, 4);
        // The bounds are loose because JPEG compression shifts the colour slightly.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);

        host.back();
        // forest is item 1. Its file is removed while its grid cell stays, so tapping it must show
        // a toast and keep the gallery on top.
        assertTrue(forest.delete());
        host.tapItem(1);
        assertTrue(host.top() instanceof GalleryActivitySuits);
        assertEquals("Can't select photo", host.newToast());
    }

    @Test
    public void refusedPermissionListsNothing() {
        // Host answers the permission request with a denial. The gallery then shows the toast and
        // never sets an adapter.
        host.allowPermissions = false;
        startGallery();
        assertEquals("Permission denied", host.newToast());
        assertNull(host.shownList().getAdapter());
    }

    /**
     * Reports a media change and lets the reload's worker thread finish without running the main
     * thread: until the main thread takes the result, the shown list keeps its rows.
     */
    private void photosChangedWhileShowing(int rows, String worker) throws Exception {
        // worker names a private Thread field of the gallery. Reading it by reflection shows when
        // the reload has replaced the thread.
        Field thread = GalleryActivitySuits.class.getDeclaredField(worker);
        thread.setAccessible(true);
        Object before = thread.get(host.top());
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Runs main-thread tasks one at a time, at most ten, until the field holds a new thread.
        // That means the change notice reached the gallery and a reload began.
        for (int task = 0; task < 10 && thread.get(host.top()) == before; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((Thread) thread.get(host.top())).join();
        assertEquals(rows, host.shownList().getAdapter().getCount());
        host.settle();
    }

    @Test
    public void notifiedChangeReloadsTheOpenList() throws Exception {
        startGallery();
        // A new folder whose photo is newer than every other photo, so after the reload Download
        // leads the three rows.
        Host.writePhoto("Download", "new.jpg", Color.CYAN, 1700000400L);
        photosChangedWhileShowing(2, "threadAlbum");
        assertEquals(3, host.shownList().getCount());
        assertEquals("Download", ((Album) item(0)).name);

        host.tap("Camera");
        // The newest Camera photo, so it must lead the grid of four.
        File newer = Host.writePhoto("DCIM/Camera", "newer.jpg", Color.CYAN, 1700000500L);
        photosChangedWhileShowing(3, "thread_image");
        assertEquals(4, host.shownList().getCount());
        assertEquals(newer.getPath(), ((Image) item(0)).path);
    }

    @Test
    public void loadedBannerMovesListAndGridBelowIt() {
        GalleryActivitySuits gallery = startGallery();
        // The expected margin is the header, 200 pixels per 1440 of display width, plus the
        // standard 50 dp banner height converted to pixels. For example, width 720 gives 100 plus
        // the banner.
        int below = Intro.width * 200 / 1440 + gallery.convertDipToPixels(AdSize.BANNER.getHeight());
        assertEquals(below, ((FrameLayout.LayoutParams) gallery.layoutListView.getLayoutParams()).topMargin);
        assertEquals(below, ((FrameLayout.LayoutParams) gallery.layoutImageGrid.getLayoutParams()).topMargin);
    }

    @Test
    public void tempFolderIsEmptiedAndCopiesStopAtAnUnreadablePath() throws Exception {
        File old = new File(AppUtil.getPath_ImageTemp(), "old.jpg");
        AppUtil.createAllFolderIfNotExist();
        assertTrue(old.createNewFile());
        GalleryActivitySuits gallery = startGallery();
        // Opening the gallery removes the whole temp data folder, not just the old file placed in
        // it.
        assertFalse(new File(AppUtil.getPath_DataTemp()).exists());

        GalleryActivitySuits.listSelectPath.addAll(Arrays.asList(beach.getPath(), saved.getPath()));
        // copyFile writes the selected photos, in list order, as basic1.jpg, basic2.jpg and so on
        // into the temp image folder.
        gallery.copyFile();
        Bitmap copy = BitmapFactory.decodeFile(AppUtil.getPath_ImageTemp() + "/basic2.jpg");
        assertEquals(Math.min(Intro.width, 1080), copy.getWidth());
        assertTrue(new File(AppUtil.getPath_ImageTemp(), "basic1.jpg").exists());

        gallery.resetFile();
        // An unreadable path goes in second. The copy writes basic1 from beach and then stops, so
        // neither basic2 nor basic3 (from saved) appears.
        GalleryActivitySuits.listSelectPath.add(1, "/nowhere.jpg");
        // CopyFile runs as an inner task of the gallery; settle lets its background work and its
        // result finish before the checks.
        gallery.new CopyFile().execute();
        host.settle();
        assertTrue(new File(AppUtil.getPath_ImageTemp(), "basic1.jpg").exists());
        assertFalse(new File(AppUtil.getPath_ImageTemp(), "basic2.jpg").exists());
        assertFalse(new File(AppUtil.getPath_ImageTemp(), "basic3.jpg").exists());

        File folder = new File(AppUtil.getPath_DataTemp(), "frames");
        // savePhoto creates the missing folder and returns the path of the file it wrote.
        String path = gallery.savePhoto(BitmapFactory.decodeFile(beach.getPath()), folder.getPath(), "frame.jpg");
        assertEquals(new File(folder, "frame.jpg").getPath(), path);
        assertTrue(new File(path).exists());
    }
}
