/*
 * Drives the app from the command line, not from assertions. It seeds five photos in two folders,
 * optionally starts an ads server, launches Intro and replays each step of -Dactions in order.
 * show runs after the launch and after every step that is not skipped. It reports the intents
 * opened and any toast since the previous call, then prints the top screen's texts and saves its
 * picture.
 */
package com.bririvia.rb;

import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import adsserver.AdsServer;

/**
 * The start command (see README), left out of the plain test run: does the host's part, starts
 * the app from its launcher, Intro, and plays the user's steps given in -Dactions, separated by
 * ";" (see README). After each step it prints the texts that the screen shows and saves its
 * picture as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskShadow.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -DadsData=FILE serves other rows; "none" starts no ads server.
        String adsData = System.getProperty("adsData", "stubs/adsserver/ads.tsv");
        // The server is kept so it can be stopped at the end; with "none" it stays null and
        // nothing is stopped.
        AdsServer server = adsData.equals("none") ? null : Host.startAdsServer(new File(adsData));
        // The times rise by 100 per photo, in the same seconds the newPhoto step uses, so beach is
        // the oldest photo and screen2 the newest.
        Host.writePhoto("DCIM/Camera", "beach.jpg", Color.rgb(30, 136, 229), 1700000000L);
        Host.writePhoto("DCIM/Camera", "forest.jpg", Color.rgb(67, 160, 71), 1700000100L);
        Host.writePhoto("DCIM/Camera", "sunset.jpg", Color.rgb(251, 140, 0), 1700000200L);
        Host.writePhoto("Pictures/Screenshots", "screen1.png", Color.rgb(142, 36, 170), 1700000300L);
        Host.writePhoto("Pictures/Screenshots", "screen2.png", Color.rgb(229, 57, 53), 1700000400L);

        Host host = new Host();
        host.launch();
        host.settle();
        show(host, 0, "start");
        // Splitting an empty property gives one empty string, which is skipped, so without
        // -Dactions only the start screen is reported.
        String[] actions = System.getProperty("actions", "").split(";");
        for (int i = 0; i < actions.length; i++) {
            String action = actions[i].trim();
            if (action.isEmpty()) {
                continue;
            }
            if (action.startsWith("tap:")) {
                host.tap(action.substring(4));
            } else if (action.startsWith("item:")) {
                host.tapItem(Integer.parseInt(action.substring(5)));
            } else if (action.equals("back")) {
                host.back();
            } else if (action.startsWith("newPhoto:")) {
                // The path is split into folder and file name, so "newPhoto:DCIM/Camera/new.jpg"
                // writes new.jpg into DCIM/Camera with the current time.
                Host.writePhoto(new File(action.substring(9)).getParent(), new File(action.substring(9)).getName(),
                        Color.rgb(0, 172, 193), System.currentTimeMillis() / 1000);
                host.photosChanged();
            } else if (action.startsWith("deletePhoto:")) {
                // Only the file is removed and the host is not told. The media store provider
                // rebuilds its table from the files at each query, so the photo drops out at the
                // app's next query.
                new File(Environment.getExternalStorageDirectory(), action.substring(12)).delete();
            } else {
                throw new IllegalArgumentException("unknown step: " + action);
            }
            // Numbers follow the step's position, counting skipped empty steps, so "back;;back"
            // saves screen-1.png and screen-3.png.
            show(host, i + 1, action);
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void show(Host host, int step, String action) throws Exception {
        System.out.println("== " + step + ". " + action);
        for (android.content.Intent intent : host.opened) {
            System.out.println("opens another app: " + intent.getAction() + " " + intent.getData());
        }
        // Clearing the list means each opened intent is printed once, at the first step after it.
        host.opened.clear();
        String toast = host.newToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        // With no activity left there is nothing to list or draw, so no picture is saved for this
        // step.
        if (host.top() == null) {
            System.out.println("(the app is closed)");
            return;
        }
        System.out.println("screen: " + host.top().getClass().getSimpleName());
        for (String line : host.screen()) {
            System.out.println("  " + line);
        }
        // The path is relative to the working directory, and a later run with the same step number
        // overwrites the file.
        File picture = new File("target/screen-" + step + ".png");
        host.savePicture(picture);
        System.out.println("picture: " + picture);
    }
}
