/*
 * Base activity for the picker screens. checkPermission asks for the image-read permission that
 * fits the Android version. It then calls permissionGranted, which subclasses override: at once if
 * the permission is already held, or after the user grants it. A refusal only shows a "Permission
 * denied" toast.
 */
package com.bririvia.rb.selectphoto.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the photo picker: asks for the permission to read the device's photos and calls
 * permissionGranted() once it is held.
 */
public class HelperActivity extends Activity {

    private static final int REQUEST_READ_IMAGES = 1000;

    protected View view;

    private String readPermission() {
        // On Android 13 (TIRAMISU) and later, photo access is granted through READ_MEDIA_IMAGES,
        // and the older READ_EXTERNAL_STORAGE no longer gives it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    protected void checkPermission() {
        if (checkSelfPermission(readPermission()) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            requestPermissions(new String[]{readPermission()}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of requests with other codes, made by subclasses, pass through untouched.
        if (requestCode != REQUEST_READ_IMAGES) {
            return;
        }
        // An empty result array comes from an interrupted request and counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    protected void permissionGranted() {
    }

    protected void setView(View view) {
        this.view = view;
    }
}
