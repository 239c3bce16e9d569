/*
 * Runs the app end to end in a single Robolectric test method with native graphics, so images
 * decode to real pixels. Each step picks up the Intent that the step before it started, through
 * the shadows' queues of started activities and services, so the steps must run in this order. The
 * run reports through standard output and asserts nothing.
 */
package com.valtatro.maker.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.service.SerCreatorIma;
import com.valtatro.maker.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The start command (see README): starts the app from the manifest's launcher, grants the read
 * permissions as the user would, returns the images of the folder named by -Dimages as the
 * system picker's result, runs the frame service the preview asks for, and prints what the
 * preview then shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the launcher activity is built, so permission checks made during setup
        // see them granted.
        shadowOf(application).grantPermissions(AppUtils.PERMISSIONS);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The screen class comes from the manifest's launcher intent, so the run starts from
        // whichever activity is declared there.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("Started " + screen.getSimpleName());

        start.findViewById(R.id.btn_pick).performClick();
        ShadowActivity shadow = shadowOf(start);
        // The picker the click started; receiveResult below answers it as though the user had
        // chosen the files.
        Intent picker = shadow.getNextStartedActivity();
        // The images property defaults to the working directory; sorting by name fixes the order
        // the images are picked in.
        File[] files = new File(System.getProperty("images", ".")).listFiles();
        Arrays.sort(files);
        ClipData clip = null;
        for (File file : files) {
            // The extension match ignores case; other files are skipped. The first match creates
            // the ClipData and later matches are added to it.
            if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp|gif)")) {
                ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
                if (clip == null) {
                    clip = new ClipData("images", new String[]{"image/*"}, item);
                } else {
                    clip.addItem(item);
                }
            }
        }
        Intent result = new Intent();
        // If no file matched, clip stays null and the result carries no ClipData; the check after
        // receiveResult covers the case where nothing starts next.
        result.setClipData(clip);
        shadow.receiveResult(picker, Activity.RESULT_OK, result);
        Intent next = shadow.getNextStartedActivity();
        if (next == null) {
            System.out.println("No image picked: the start screen stays");
            return;
        }

        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, next).setup().get();
        Intent service = shadowOf(application).getNextStartedService();
        // The service Intent that the preview started is run here by hand, with flags 0 and start
        // id 1.
        Robolectric.buildService(SerCreatorIma.class, service).create().startCommand(0, 1);
        MyApplication app = MyApplication.getInstance();
        // With 3 images, (3 - 1) * 22 + 1 = 45 frames; the wait polls every 100 ms for up to 120
        // s.
        int expected = (app.selectedImages.size() - 1) * 22 + 1;
        for (int i = 0; i < 1200 && app.videoFrames.size() < expected; i++) {
            Thread.sleep(100);
        }
        // Runs the posted UI updates so the text views read below show their final values.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Images: " + ((TextView) preview.findViewById(R.id.txt_image)).getText());
        System.out.println("Frames generated: " + app.videoFrames.size() + " of " + expected);
        System.out.println("End time: " + ((TextView) preview.findViewById(R.id.tvEndTime)).getText());
    }
}
