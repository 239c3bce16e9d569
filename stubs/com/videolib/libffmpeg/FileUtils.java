// Stand-in for the outside ffmpeg library (com.videolib.libffmpeg), running Debian's ffmpeg: the app's folders.
package com.videolib.libffmpeg;

import android.os.Environment;

import java.io.File;

/**
 * Folders under the app's storage. They may not exist yet: whoever writes makes them.
 */
public class FileUtils {

    public static final File appDirectory = new File(Environment.getExternalStorageDirectory(), "SlideshowMaker");
    public static final File tempDirectory = new File(appDirectory, "temp");
    /**
     * The overlay frame, scaled to the video size, laid over every frame of the render.
     */
    public static final File frameFile = new File(appDirectory, "frame.png");

    public static void prepareFile(File file) {
        file.getParentFile().mkdirs();
        file.delete();
    }
}
