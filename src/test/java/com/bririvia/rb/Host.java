package com.bririvia.rb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvia.rb.ladyload.LoadInforAds;
import com.google.android.gms.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adsserver.AdsServer;
import device.MediaStoreProvider;

/**
 * The device's part around the app under Robolectric, for the start command and the tests: the
 * stand-ins of stubs/, the user's answer to a permission request, and a task of activities that
 * starts what the app starts and closes what it finishes.
 */
public class Host {

    /**
     * Records finishAffinity(), which Robolectric otherwise takes for a plain finish().
     */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        /**
         * follow() reads this to remove every activity of the task, not just the top one.
         */
        boolean taskFinished;

        @Implementation
        protected void finishAffinity() {
            taskFinished = true;
            super.finishAffinity();
        }
    }

    /**
     * Activities in start order. The last one is the one on screen.
     */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** Intents the app sent to other apps, such as the store. */
    public final List<Intent> opened = new ArrayList<>();
    /** Whether the user allows a permission that the app asks for. */
    public boolean allowPermissions = true;
    /**
     * Toast count already reported by newToast(), so each toast is returned only once.
     */
    private int toastsSeen;
    /**
     * Robolectric keeps returning the last request, so this stops the same request being answered
     * every round.
     */
    private ShadowActivity.PermissionsRequest answered;

    public Host() {
        // A new process: nothing loaded yet.
        LoadInforAds.adsList = null;
        // Registers the test media store provider under MediaStore's authority so the app's photo
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Starts the ads server stand-in on a free port and points the app at it. */
    public static AdsServer startAdsServer(File data) throws IOException {
        // Port 0 leaves the choice of a free port to the system; getPort() gives the port chosen.
        AdsServer server = new AdsServer(0, data, new File("stubs/adsserver/icon"));
        // Requests the app makes before this line still go to the default address.
        AppConst.URL_SERVER = "http://localhost:" + server.getPort();
        return server;
    }

    /** Writes a photo into a folder of external storage, with the given file time in seconds. */
    public static File writePhoto(String folder, String name, int color, long seconds) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // Each photo is 400 by 300 and a single colour, so a test can tell photos apart by one
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // File times are in milliseconds, so 1700000000 s becomes 1700000000000 ms.
        file.setLastModified(seconds * 1000);
        return file;
    }

    /** Starts the app from its launcher. */
    public Activity launch() {
        start(new Intent(RuntimeEnvironment.getApplication(), Intro.class));
        return top();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    private void start(Intent intent) {
        if (!task.isEmpty()) {
            // The covered screen is paused and stopped before setup() creates, starts and resumes
            // the new one.
            task.get(task.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            task.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            // A started class must exist in the app. Anything else is an error in the test.
            throw new IllegalStateException(e);
        }
    }

    /** Taps the shown view with this text, or the list row that holds it. */
    public void tap(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"");
        }
        // Text inside a list row is tapped as an item click on that row, not as a click on the
        // text view.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                tapItem(list, list.getPositionForView(child));
                return;
            }
        }
        // Otherwise the click goes to the nearest clickable ancestor, or to the root when none is
        // clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Taps item n of the shown list or grid. */
    public void tapItem(int n) {
        tapItem(shownList(), n);
    }

    private void tapItem(AdapterView<?> list, int n) {
        // Child views count from the first visible row: with row 5 first, item 7 is child 2. Item
        // n must be on screen.
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        settle();
    }

    public void back() {
        // Both down and up are sent, because the activity acts on the key's release.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The media store tells its observers that the photos changed, as after a scan. */
    public void photosChanged() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        settle();
    }

    /**
     * Runs the main thread until the app's threads, tasks and image loads have been quiet for a
     * while, following what the top activity starts, asks or finishes.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops after 10 quiet rounds in a row, or after 500 rounds. Each round moves the clock 50
        // ms and sleeps 20 ms of real time, so at most about 10 s.
        for (int round = 0, quiet = 0; round < 500 && quiet < 10; round++) {
            quiet = looper.isIdle() ? quiet + 1 : 0;
            // Lets the clock run too, for delayed posts and Glide's cross-fades.
            looper.idleFor(Duration.ofMillis(50));
            // Whatever follow() handled may queue more work, so the quiet count starts over.
            if (follow()) {
                quiet = 0;
            }
            try {
                // Real time lets the app's worker threads run, which the main looper does not
                // drive.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Handles at most one event per call, in this order: a permission request, a started activity,
     * a finish. Returns whether it handled anything.
     */
    private boolean follow() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (allowPermissions) {
                    // The permission is granted before the result arrives, so checkSelfPermission
                    // agrees with the answer.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
                }
                results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        Intent next = shadow.getNextStartedActivity();
        if (next != null) {
            // The system's permission dialog intent is dropped; the request itself was answered
            // above.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                return true;
            }
            // The app's own activities join the task. Others, such as the store, are only recorded
            // in opened.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                start(next);
            } else {
                opened.add(next);
            }
            return true;
        }
        if (top.isFinishing()) {
            boolean wholeTask = ((TaskShadow) Shadow.extract(top)).taskFinished;
            // After finishAffinity() every activity is destroyed, top first. Otherwise only the
            // finishing one is.
            do {
                task.remove(task.size() - 1).pause().stop().destroy();
            } while (wholeTask && !task.isEmpty());
            if (!task.isEmpty()) {
                // The activity below returns to the front, as when a covering screen closes.
                task.get(task.size() - 1).restart().resume();
            }
            return true;
        }
        return false;
    }

    /** The text of the latest toast, if one was shown since the last call; else null. */
    public String newToast() {
        // Counts are compared rather than texts, so a repeat of the same text still counts as new.
        if (ShadowToast.shownToastCount() == toastsSeen) {
            return null;
        }
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that the top screen shows, in view order, with buttons in brackets. */
    public List<String> screen() {
        List<String> lines = new ArrayList<>();
        if (top() != null) {
            describe(top().getWindow().getDecorView(), lines);
        }
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        // Button is checked before TextView because a Button is also a TextView.
        if (view instanceof Button) {
            lines.add("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ProgressBar) {
            lines.add("(busy)");
        } else if (view instanceof AdView) {
            lines.add("(ad banner)");
        } else if (view instanceof AdapterView) {
            lines.add("(" + ((AdapterView<?>) view).getCount() + " items)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** Draws the top screen into a PNG file. */
    public void savePicture(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        // The screen must already be laid out, since createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A screen draws frames as time passes: a first frame starts the cross-fades, the second
        // shows them finished.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first frame is cleared so nothing half-faded shows through the second.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Matches the whole text, not part of it. The first match in view order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list or grid that the top screen shows. */
    public AdapterView<?> shownList() {
        return shownList(top().getWindow().getDecorView());
    }

    private static AdapterView<?> shownList(View view) {
        // Returns the first shown list in view order. Hidden lists are skipped.
        if (view instanceof AdapterView && view.isShown()) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
