/*
 * Wipes app storage in parts: each clean method empties one folder's files through
 * deleteFilesByDirectory, and clearSharedPreferences empties every preference file. Callers pick
 * and combine them; nothing is returned, and a file that can't be deleted is skipped silently.
 */
package com.torlanex.android.qiujieda.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Clears the app's caches, files and preferences.
 */
public class DataCleanManager {
    /**
     * Cleared even when no file for it is found in shared_prefs.
     */
    private static final String APP_PREFERENCES = "qjd_preference";

    private DataCleanManager() {
    }

    /** /data/data/<package>/cache */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /** /mnt/sdcard/Android/data/<package>/cache */
    public static void cleanExternalCache(Context context) {
        // Only a mounted external store is touched; getExternalCacheDir may still give null, which
        // deleteFilesByDirectory accepts.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /** /data/data/<package>/files */
    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /** Empties every preference file of the app (the app's own one always). */
    public static void clearSharedPreferences(Context context) {
        // A set, so the app's own file, when also found on disk, is not cleared twice.
        Set<String> names = new HashSet<String>();
        names.add(APP_PREFERENCES);
        File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".xml")) {
                    // Strips ".xml" to get the name getSharedPreferences expects: "settings.xml"
                    // gives "settings".
                    names.add(name.substring(0, name.length() - 4));
                }
            }
        }
        for (String name : names) {
            // commit writes at once; the files stay on disk, but empty.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** Deletes the files directly inside the folder; the folder and its sub-folders stay. */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item.isFile()) {
                        item.delete();
                    }
                }
            }
        }
    }
}
