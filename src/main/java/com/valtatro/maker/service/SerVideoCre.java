package com.valtatro.maker.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.valtatro.maker.MyApplication;
import com.valtatro.maker.preview.CreatingVideoActivity;
import com.valtatro.maker.preview.PreviewVideoActivity;
import com.valtatro.maker.util.ValueStore;
import com.videolib.libffmpeg.Callback;
import com.videolib.libffmpeg.FFmpeg;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Waits for all frames of SerCreatorIma, then renders them, the overlay frame and the music to
 * "name.mp4" in the Movies folder through ffmpeg, telling CreatingVideoActivity the progress and
 * the end.
 */
public class SerVideoCre extends Service {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, final int startId) {
        String extra = intent == null ? null : intent.getStringExtra("VideoName");
        String name = extra != null ? extra : PreviewVideoActivity.outputName;
        final String fileName = name.endsWith(".mp4") ? name : name + ".mp4";
        CreatingVideoActivity.report(0, null, false);
        new Thread() {
            public void run() {
                render(fileName, startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void render(String fileName, final int startId) {
        MyApplication app = MyApplication.getInstance();
        int total = (app.selectedImages.size() - 1) * (SerCreatorIma.TRANSITION_FRAMES + 1) + 1;
        while (app.videoFrames.size() < total && !ValueStore.getInstance().getBoolean("STOP")) {
            SystemClock.sleep(100);
        }
        final File output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName);
        File list = new File(FileUtils.tempDirectory, "frames.ffconcat");
        if (total < 1 || app.videoFrames.size() < total || !writeFrameList(list, new ArrayList<>(app.videoFrames.subList(0, total)))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    finish(null, startId);
                }
            });
            return;
        }
        FileUtils.prepareFile(output);
        final float length = app.selectedImages.size() * app.secondsPerImage
                - SerCreatorIma.TRANSITION_FRAMES * MyApplication.frameDuration;
        List<String> args = new ArrayList<>(Arrays.asList("-f", "concat", "-safe", "0", "-i", list.getPath()));
        String filter = "[0:v]";
        int inputs = 1;
        if (app.frameResource != -1 && FileUtils.frameFile.exists()) {
            args.addAll(Arrays.asList("-i", FileUtils.frameFile.getPath()));
            filter = "[0:v][1:v]overlay=0:0,";
            inputs++;
        }
        File music = new File(app.musicData != null ? app.musicData.trackPath : new File(FileUtils.tempDirectory, "temp.mp3").getPath());
        if (music.isFile()) {
            args.addAll(Arrays.asList("-stream_loop", "-1", "-i", music.getPath(), "-map", inputs + ":a:0", "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-filter_complex", filter + "fps=30[v]", "-map", "[v]", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-t", String.format(Locale.US, "%.3f", length), output.getPath()));
        FFmpeg.getInstance(this).execute(args.toArray(new String[0]), new Callback() {
            public void onProgress(String line) {
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    float seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                            + Float.parseFloat(time.group(3));
                    CreatingVideoActivity.report(Math.min(100, Math.round(seconds * 100 / length)), null, false);
                }
            }

            public void onSuccess(String out) {
                finish(output.getAbsolutePath(), startId);
            }

            public void onFailure(String out) {
                finish(null, startId);
            }
        });
    }

    /**
     * An image frame lasts holdFrames ticks, a transition frame one tick. The concat demuxer
     * drops the last entry's duration unless that file is listed once more.
     */
    private static boolean writeFrameList(File list, List<String> frames) {
        list.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(list)) {
            writer.write("ffconcat version 1.0\n");
            for (int i = 0; i < frames.size(); i++) {
                int ticks = i % (SerCreatorIma.TRANSITION_FRAMES + 1) == 0 ? MyApplication.holdFrames : 1;
                writer.write(String.format(Locale.US, "file '%s'\nduration %.5f\n", frames.get(i), ticks * MyApplication.frameDuration));
            }
            writer.write(String.format("file '%s'\n", frames.get(frames.size() - 1)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void finish(String path, int startId) {
        CreatingVideoActivity.report(path == null ? 0 : 100, path, path == null);
        stopSelf(startId);
    }
}
