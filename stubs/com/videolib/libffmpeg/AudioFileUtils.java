// Stand-in for the outside ffmpeg library (com.videolib.libffmpeg), running Debian's ffmpeg (ffprobe): file helpers.
package com.videolib.libffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The audio output folder, deleting a file and a media file's duration in ms.
 */
public class AudioFileUtils {

    public static final File outputDirectory = new File(FileUtils.appDirectory, "audio");

    public static void delete(File file) {
        file.delete();
    }

    /**
     * Asks ffprobe for the duration; 0 when the file cannot be read.
     */
    public static int getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return (int) Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
