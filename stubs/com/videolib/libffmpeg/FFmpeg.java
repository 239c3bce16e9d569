// Stand-in for the outside ffmpeg library (com.videolib.libffmpeg), running Debian's ffmpeg: the runner.
package com.videolib.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs "ffmpeg -y -nostdin args" off the main thread and tells the handler on the main thread:
 * each output line, then success (exit code 0) or failure, with the whole output.
 */
public class FFmpeg {

    public static FFmpeg getInstance(Context context) {
        return new FFmpeg();
    }

    public void execute(String[] args, final Callback handler) {
        final List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        command.addAll(Arrays.asList(args));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                handler.onProgress(progressLine);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException ex) {
                    output.append(ex);
                    success = false;
                }
                final boolean succeeded = success;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                    }
                });
            }
        }.start();
    }
}
