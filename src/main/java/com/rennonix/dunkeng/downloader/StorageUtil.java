package com.rennonix.dunkeng.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    /**
     * This returns the external storage root only while media is mounted, and otherwise the app's
     * cache dir. The result can change between calls as mount state changes.
     */
    public static File getStorageDir(Context context) {
        // SDCard exist?
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        File sdDir = null;
        if (sdCardExist) {// get the external storage path
            sdDir = Environment.getExternalStorageDirectory();
        } else {// get the app cache path
            sdDir = context.getCacheDir();
        }
        return sdDir;
    }
}
