package com.bririvia.rb;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: the temp image folder lies inside the temp data folder.
 */
public class AppUtil {

    static final String FOLDER_APP = "PhotoAppStudio";

    public static String getPath_DataTemp() {
        return Environment.getExternalStorageDirectory() + "/" + FOLDER_APP + "/DataTemp";
    }

    public static String getPath_ImageTemp() {
        return getPath_DataTemp() + "/ImageTemp";
    }

    /**
     * mkdirs() also creates the missing parents, so this one call makes the app folder, DataTemp
     * and ImageTemp.
     */
    public static void createAllFolderIfNotExist() {
        new File(getPath_ImageTemp()).mkdirs();
    }
}
