/*
 * Robolectric tests of the launch path. EmptyStateActivity is built with the package's launch
 * intent, its pick button must send an image GET_CONTENT request, and the result fed back decides
 * what comes next. One test returns three generated images and follows the next started activity
 * into the preview screen. The other starts without permissions and returns an empty pick. Both
 * check shared state in the MyApplication singleton and the static
 * EmptyStateActivity.finishRequested.
 */
package com.valtatro.maker.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    private Activity launch() {
        Application application = RuntimeEnvironment.getApplication();
        // The real launcher intent, so the activity starts as it would from the home screen.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return Robolectric.buildActivity(EmptyStateActivity.class, launcher).setup().get();
    }

    private Intent pick(Activity activity, Intent result) {
        activity.findViewById(R.id.btn_pick).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker request started by the click; it must be an image GET_CONTENT before the
        // result is delivered.
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Delivers the result as if the picker returned, then returns whatever the activity
        // started next, or null.
        shadow.receiveResult(picker, Activity.RESULT_OK, result);
        return shadow.getNextStartedActivity();
    }

    private static Uri image(int color) throws Exception {
        File file = File.createTempFile("picked", ".png");
        // A solid 40×30 image; decoding a height of 30 later shows the picked file was copied and
        // read back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void pickedImagesOpenThePreview() throws Exception {
        // Granted before launch, so no permission request happens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppUtils.PERMISSIONS);
        Activity activity = launch();
        ClipData clip = ClipData.newRawUri("images", image(Color.RED));
        // Three URIs in one ClipData, the form a multi-select pick returns.
        clip.addItem(new ClipData.Item(image(Color.GREEN)));
        clip.addItem(new ClipData.Item(image(Color.BLUE)));
        Intent result = new Intent();
        result.setClipData(clip);

        Intent preview = pick(activity, result);

        MyApplication app = MyApplication.getInstance();
        assertEquals(3, app.selectedImages.size());
        assertEquals(30, android.graphics.BitmapFactory.decodeFile(app.selectedImages.get(2).imagePath).getHeight());
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        PreviewVideoActivity screen = Robolectric.buildActivity(PreviewVideoActivity.class, preview).setup().get();
        assertEquals("( 3 )", ((TextView) screen.findViewById(R.id.txt_image)).getText().toString());
        // A successful pick leaves the finish flag unset.
        assertEquals(false, EmptyStateActivity.finishRequested);
    }

    @Test
    public void missingPermissionsAreAskedForAndAnEmptyPickStays() throws Exception {
        Activity activity = launch();
        // Without granted permissions, the launch requests them, starting with the first of
        // AppUtils.PERMISSIONS.
        assertEquals(AppUtils.PERMISSIONS[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears anything started at launch, so pick reads only the picker and what follows it.
        shadowOf(activity).clearNextStartedActivities();

        // An empty result starts nothing, selects nothing and sets the finish flag.
        assertNull(pick(activity, new Intent()));
        assertEquals(0, MyApplication.getInstance().selectedImages.size());
        assertEquals(true, EmptyStateActivity.finishRequested);
    }
}
