package com.talneno.me;

import android.content.Context;

import com.talneno.manager.FileManager;

/**
 * Prepares the app's local media folder, where work and layer images are stored.
 */
public class LocalMedia {

    /**
     * Creates the folder (with its .nomedia marker) when it is missing; later calls find it in
     * place and change nothing.
     */
    public static void initAndFindAllMedia(Context context) {
        FileManager.getTalneNoDirAllApiLevels();
    }
}
