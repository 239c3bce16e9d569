/*
 * Tests the two services: SerCreatorIma writes one image file per video frame into
 * MyApplication.videoFrames on a worker thread, and SerVideoCre turns those frames into an MP4
 * with ffmpeg while CreatingVideoActivity shows its status. setUp shrinks the video to 32 by 32
 * and adds three 64 by 64 single-colour PNGs (red, green, blue) to the shared application.
 * tearDown restores the size and the STOP flag, since this state lives in static fields or the
 * application object. The ffmpeg and ffprobe command lines must be on the PATH.
 */
package com.valtatro.maker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.data.ImageData;
import com.valtatro.maker.model.Theme;
import com.valtatro.maker.preview.CreatingVideoActivity;
import com.valtatro.maker.util.ValueStore;
import com.videolib.libffmpeg.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Native graphics makes Bitmap compress, decode and getPixel work on real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {

    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        MyApplication.videoWidth = 32;
        MyApplication.videoHeight = 32;
        // One second per image; the render test's expected duration starts from 3 images times
        // this value.
        app.setSecondsPerImage(1f);
        // Cleared so a STOP left set elsewhere does not end generation at once.
        ValueStore.getInstance().put("STOP", false);
        for (int color : COLORS) {
            Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            image.eraseColor(color);
            ImageData data = new ImageData();
            data.imagePath = save(image, new File(app.getCacheDir(), color + ".png")).getPath();
            app.selectedImages.add(data);
        }
    }

    @After
    public void tearDown() {
        MyApplication.videoWidth = 720;
        MyApplication.videoHeight = 720;
        ValueStore.getInstance().put("STOP", false);
    }

    @Test
    public void framesFollowTheModelAndTheTheme() throws Exception {
        generate(Theme.FADE);
        // Three images give 2 * 22 + 1 = 45 frames; frame 0 is plain red along its whole diagonal.
        assertEquals(2 * 22 + 1, app.videoFrames.size());
        Bitmap first = BitmapFactory.decodeFile(app.videoFrames.get(0));
        assertEquals(32, first.getWidth());
        for (int x = 0; x < 32; x++) {
            assertTrue(near(Color.RED, first.getPixel(x, x)));
        }
        // Midway through the first transition, with FADE, the left side is a blend that is neither
        // red nor green.
        int fadeLeft = pixel(11, 4);
        assertFalse(near(Color.RED, fadeLeft) || near(Color.GREEN, fadeLeft));

        generate(Theme.SLIDE);
        assertEquals(45, app.videoFrames.size());
        // With SLIDE the same frame shows red at the left and green at the right, and the last
        // frame (44) is blue.
        assertTrue(near(Color.RED, pixel(11, 4)) && near(Color.GREEN, pixel(11, 28)));
        assertFalse(near(fadeLeft, pixel(11, 4)));
        assertTrue(near(Color.BLUE, pixel(44, 16)));
    }

    @Test
    public void rendersAPlayableMp4WithOverlayAndMusic() throws Exception {
        generate(Theme.SLIDE);
        // A 1-second tone written as temp.mp3 in the library's temp directory, with musicData
        // null.
        File music = new File(FileUtils.tempDirectory, "temp.mp3");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", music.getPath());
        Bitmap overlay = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // A half-transparent white 32 by 32 overlay, saved as the frame file and enabled through
        // frameResource 1.
        overlay.eraseColor(0x80FFFFFF);
        FileUtils.prepareFile(FileUtils.frameFile);
        save(overlay, FileUtils.frameFile);
        app.frameResource = 1;
        app.musicData = null;

        String status = render("clip");
        // Reset before the assertions, so a failed assertion does not leave the overlay on for
        // other tests.
        app.frameResource = -1;
        assertTrue(status, status.endsWith("clip.mp4"));
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width:format=duration",
                "-of", "default=nw=1", status.substring(status.indexOf('/')));
        assertTrue(probe, probe.contains("codec_type=audio") && probe.contains("width=32"));
        Matcher duration = Pattern.compile("duration=([\\d.]+)").matcher(probe);
        assertTrue(duration.find());
        // The expected length is 3 images * 1 s - 21 frame durations, within 0.1 s.
        assertEquals(3 * 1f - 21 * MyApplication.frameDuration, Float.parseFloat(duration.group(1)), 0.1);
    }

    @Test
    public void frameLimitOrStopEndGenerationEarly() throws Exception {
        // A limit of 5 ends generation after five frames; MAX_VALUE lifts it again for the rest of
        // the test.
        app.frameLimit = 5;
        generate(Theme.FADE);
        app.frameLimit = Integer.MAX_VALUE;
        assertEquals(5, app.videoFrames.size());
        // With STOP set the service stops itself and leaves no frames, and the render then reports
        // failure.
        ValueStore.getInstance().put("STOP", true);
        assertTrue(shadowOf(generate(Theme.FADE)).isStoppedBySelf());
        assertEquals(0, app.videoFrames.size());
        assertEquals("Could not create the video.", render("stopped"));
    }

    @Test
    public void aFailedFfmpegRunIsReportedAsFailed() throws Exception {
        // One image and one frame path that does not exist, so the ffmpeg run fails and the screen
        // shows the failure text.
        app.selectedImages.subList(1, 3).clear();
        app.videoFrames.clear();
        app.videoFrames.add("/no/such/frame.jpg");
        assertEquals("Could not create the video.", render("broken"));
    }

    private SerCreatorIma generate(Theme theme) throws Exception {
        Intent intent = new Intent().putExtra("selected_theme", theme);
        SerCreatorIma service = Robolectric.buildService(SerCreatorIma.class, intent).create().startCommand(0, 1).get();
        // join returns after 60 s even if the worker is still running; the assertions then read
        // whatever frames exist.
        service.worker.join(60000);
        return service;
    }

    /** Starts the render with its screen open and returns the screen's status text at the end. */
    private String render(String name) throws Exception {
        // Polls every 50 ms for up to 60 s while the status still reads creating_video, idling the
        // main looper so posted status updates apply.
        CreatingVideoActivity screen = Robolectric.setupActivity(CreatingVideoActivity.class);
        Robolectric.buildService(SerVideoCre.class, new Intent().putExtra("VideoName", name)).create().startCommand(0, 1);
        TextView status = (TextView) screen.findViewById(R.id.tv_status);
        String creating = screen.getString(R.string.creating_video);
        for (int i = 0; i < 1200 && status.getText().toString().equals(creating); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    private int pixel(int frame, int x) {
        // Samples row 16, the middle of a 32-pixel frame.
        return BitmapFactory.decodeFile(app.videoFrames.get(frame)).getPixel(x, 16);
    }

    /**
     * Sums the red, green and blue differences, ignoring alpha: (250, 10, 0) against pure red
     * gives 5 + 10 + 0 = 15, below 40, so it counts as near.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    private static File save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, and the "\A" delimiter reads the whole output as one token
        // (empty output gives ""). The output is read before waitFor, so a full pipe cannot stall
        // the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
        String output = scanner.hasNext() ? scanner.next() : "";
        process.waitFor();
        return output;
    }
}
