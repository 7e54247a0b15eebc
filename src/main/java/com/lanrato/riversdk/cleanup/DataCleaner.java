package com.lanrato.riversdk.cleanup;

import android.content.Context;

/**
 * Clears what the SDK keeps only for one run: its cache folder for web pages.
 */
public class DataCleaner {

    public void clean(Context context) {
        if (context == null) {
            return;
        }
        java.io.File dir = new java.io.File(context.getCacheDir(), "riversdk_tmp");
        deleteTree(dir);
    }

    private void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
