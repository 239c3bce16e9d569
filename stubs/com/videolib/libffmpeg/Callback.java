// Stand-in for the outside ffmpeg library (com.videolib.libffmpeg), running Debian's ffmpeg: the handler of one run.
package com.videolib.libffmpeg;

/**
 * Hears one ffmpeg run on the main thread: each output line, then success or failure with the
 * whole output.
 */
public abstract class Callback {

    public void onProgress(String line) {
    }

    public abstract void onSuccess(String output);

    public abstract void onFailure(String output);
}
