/*
 * Runs as a started service whose one worker thread renders slideshow frames to JPEG files while
 * the preview reads their paths. onStartCommand stops any earlier worker, clears app.videoFrames
 * and runs makeFrames with the intent's theme. writeFrame checks the stop conditions before each
 * file. With n images and no stop, n + 21(n − 1) files are written; 3 images, for example, give
 * 45.
 */
package com.valtatro.maker.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.IBinder;

import com.valtatro.maker.MyApplication;
import com.valtatro.maker.data.ImageData;
import com.valtatro.maker.model.Theme;
import com.valtatro.maker.util.ImageUtils;
import com.valtatro.maker.util.ValueStore;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes the slideshow frames into FileUtils.tempDirectory: each image's frame, then 21
 * transition frames to the next image drawn by the theme; the last image has its frame only.
 * Each path goes into app.videoFrames as soon as its file is written.
 */
public class SerCreatorIma extends Service {

    /**
     * MyApplication.setSecondsPerImage also divides by this, so changing it changes preview timing
     * too.
     */
    public static final int TRANSITION_FRAMES = 21;
    Thread worker;

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A new start replaces the running generation: frames begin again from 0.
     */
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Joining before the list is cleared keeps the old thread from adding stale paths to it.
        stopWorker();
        final MyApplication app = MyApplication.getInstance();
        app.videoFrames.clear();
        // A null intent or a missing or wrong-typed extra falls back to FADE.
        Serializable extra = intent == null ? null : intent.getSerializableExtra("selected_theme");
        final Theme theme = extra instanceof Theme ? (Theme) extra : Theme.FADE;
        this.worker = new Thread() {
            public void run() {
                makeFrames(app, theme);
                // stopSelf with this startId stops the service only if no newer start has come in
                // since.
                stopSelf(startId);
            }
        };
        this.worker.start();
        return START_NOT_STICKY;
    }

    private void stopWorker() {
        if (this.worker != null) {
            this.worker.interrupt();
            try {
                this.worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Holds two scaled images at a time: the current one and the next.
     */
    static void makeFrames(MyApplication app, Theme theme) {
        // Iterates a copy, so later changes to selectedImages do not affect this run.
        List<ImageData> images = new ArrayList<>(app.selectedImages);
        if (images.isEmpty()) {
            return;
        }
        FileUtils.tempDirectory.mkdirs();
        Bitmap frame = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Bitmap current = load(images.get(0));
        int index = 0;
        // The condition writes the current image's frame first and stops on failure or after the
        // last image. With 2 images, i=0 writes frame 0 and transitions 1–21, then i=1 writes
        // frame 22 and exits.
        for (int i = 0; writeFrame(app, current, index++) && i < images.size() - 1; i++) {
            Bitmap next = load(images.get(i + 1));
            for (int k = 1; k <= TRANSITION_FRAMES; k++) {
                canvas.drawColor(0xFF000000);
                // k/22f runs from about 0.045 to 0.955, so neither image is drawn alone during a
                // transition.
                theme.draw(canvas, current, next, k / (TRANSITION_FRAMES + 1f));
                if (!writeFrame(app, frame, index++)) {
                    return;
                }
            }
            current.recycle();
            current = next;
        }
    }

    private static Bitmap load(ImageData image) {
        Bitmap decoded = BitmapFactory.decodeFile(image.imagePath);
        if (decoded == null) {
            // An undecodable file becomes a blank frame at video size, so the frame count does not
            // change.
            return Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
        }
        Bitmap scaled = ImageUtils.scaleBitmap(decoded, MyApplication.videoWidth, MyApplication.videoHeight);
        // scaleBitmap may return its input, and recycling it then would free the bitmap being
        // returned.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * False when generation must end: "STOP", an interrupt, frameLimit reached, or a failed write.
     */
    private static boolean writeFrame(MyApplication app, Bitmap bitmap, int index) {
        if (ValueStore.getInstance().getBoolean("STOP") || Thread.currentThread().isInterrupted()
                || app.videoFrames.size() >= app.frameLimit) {
            return false;
        }
        File file = new File(FileUtils.tempDirectory, String.format(Locale.US, "frame_%05d.jpg", index));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
        // The path is added only after the stream has closed, so every listed frame is fully
        // written.
        app.videoFrames.add(file.getAbsolutePath());
        return true;
    }
}
