package com.bririvia.rb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import adsserver.AdsServer;

/**
 * The start command (see README), left out of the plain test run: does the host's part, starts
 * the app from its launcher, Intro, and plays the user's steps given in -Dactions, separated by
 * ";": "tap:TEXT" taps what shows TEXT, "item:N" taps item N of the shown list or grid, "back"
 * presses back, "photosChanged" has the media store report a change. After each step it prints
 * the texts that the screen shows and saves its picture as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskShadow.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdsServer server = Host.startAdsServer(new File("stubs/adsserver/ads.tsv"));
        Host.writePhoto("DCIM/Camera", "beach.jpg", Color.rgb(30, 136, 229), 1700000000L);
        Host.writePhoto("DCIM/Camera", "forest.jpg", Color.rgb(67, 160, 71), 1700000100L);
        Host.writePhoto("DCIM/Camera", "sunset.jpg", Color.rgb(251, 140, 0), 1700000200L);
        Host.writePhoto("Pictures/Screenshots", "screen1.png", Color.rgb(142, 36, 170), 1700000300L);
        Host.writePhoto("Pictures/Screenshots", "screen2.png", Color.rgb(229, 57, 53), 1700000400L);

        Host host = new Host();
        host.launch();
        host.settle();
        show(host, 0, "start");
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
            } else if (action.equals("photosChanged")) {
                host.photosChanged();
            } else {
                throw new IllegalArgumentException("unknown step: " + action);
            }
            show(host, i + 1, action);
        }
        server.stop();
    }

    private static void show(Host host, int step, String action) throws Exception {
        System.out.println("== " + step + ". " + action);
        for (android.content.Intent intent : host.opened) {
            System.out.println("opens another app: " + intent.getAction() + " " + intent.getData());
        }
        host.opened.clear();
        String toast = host.newToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        if (host.top() == null) {
            System.out.println("(the app is closed)");
            return;
        }
        System.out.println("screen: " + host.top().getClass().getSimpleName());
        for (String line : host.screen()) {
            System.out.println("  " + line);
        }
        File picture = new File("target/screen-" + step + ".png");
        host.savePicture(picture);
        System.out.println("picture: " + picture);
    }
}
