/*
 * Robolectric tests of PreviewVideoActivity. Before each test, three solid-colour 64×64 PNGs go
 * into MyApplication.selectedImages, and frame paths are fed into app.videoFrames by hand. The
 * main looper advances only through idle(), while real sleeps let background work such as music
 * preparation and image decodes finish. Assertions read public fields of the activity and the
 * shadow's queues of started services and activities. Those queues are consumed in order, so tests
 * pop starts they do not check before the one they do.
 */
package com.valtatro.maker.preview;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.data.ImageData;
import com.valtatro.maker.data.MusicData;
import com.valtatro.maker.model.Theme;
import com.valtatro.maker.service.SerCreatorIma;
import com.valtatro.maker.service.SerVideoCre;
import com.valtatro.maker.util.AppUtils;
import com.valtatro.maker.util.ValueStore;
import com.videolib.libffmpeg.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the real preview screen; frames are fed to app.videoFrames as the generator would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewVideoActivityTest {
    /**
     * Colour of each test image, in the order its path goes into images; used to check which image
     * is on screen.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Image paths in selection order; feed() cycles through them.
     */
    private final List<String> images = new ArrayList<>();
    private MyApplication app;
    private ActivityController<PreviewVideoActivity> controller;
    private PreviewVideoActivity a;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        // Static flags outlive a test, so each is reset here.
        EmptyStateActivity.finishRequested = false;
        SdCardState.isFromSdCard = false;
        // Every media source reports 4000 ms with no preparation delay; the end-time and seek
        // checks depend on that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Ample free space on the data directory keeps saving off the low-storage path;
        // lowStorageOffersSettingsInsteadOfName registers less.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(AppUtils.PERMISSIONS);
        for (int color : COLORS) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            // Each file is named by its colour int, in the cache directory.
            File file = new File(app.getCacheDir(), color + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageData image = new ImageData();
            image.imagePath = file.getPath();
            app.selectedImages.add(image);
            images.add(image.imagePath);
        }
    }

    /** Opens the screen with that many frames made; waits for the default music. */
    private void open(int frames) throws Exception {
        // Only create runs before feed, so the frames already exist when start and resume run.
        controller = Robolectric.buildActivity(PreviewVideoActivity.class).create();
        feed(frames);
        a = controller.start().postCreate(null).resume().visible().get();
        // Up to 500 rounds of 10 ms real time plus a looper idle, until the default music's player
        // exists; it returns even if the player never appears.
        for (int i = 0; i < 500 && a.player == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private void feed(int count) {
        for (int i = 0; i < count; i++) {
            // Frame i uses image i mod 3.
            app.videoFrames.add(images.get(i % 3));
        }
    }

    private void idle(long ms) {
        // Runs main-looper tasks due within ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Real time for the image loader's background decodes to land, then their results shown. */
    private void settle() throws InterruptedException {
        Thread.sleep(100);
        idle(0);
    }

    private void tap(View view) {
        // Clicks, then runs whatever the click posted.
        view.performClick();
        idle(0);
    }

    private void click(int id) {
        tap(a.findViewById(id));
    }

    private void button(int which) {
        tap(dialog().getButton(which));
    }

    private void pick(Window window, int listId, int position) {
        RecyclerView list = window.findViewById(listId);
        // Scrolls first so the row is bound; findViewHolderForAdapterPosition returns null for a
        // row not laid out.
        list.scrollToPosition(position);
        idle(0);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private AlertDialog dialog() {
        // Latest dialog shown on any screen, cast to the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String nextActivity() {
        // Pops the next started activity, so each call uses one up.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensWithGenerationCountAndFirstImage() throws Exception {
        open(45);
        // Opening starts the image generator service with the default FADE theme.
        Intent generator = shadowOf(a).getNextStartedService();
        assertEquals(SerCreatorIma.class.getName(), generator.getComponent().getClassName());
        assertEquals(Theme.FADE, generator.getSerializableExtra("selected_theme"));
        assertEquals("( 3 )", text(R.id.txt_image));
        // With 45 frames the bar has 72 ticks and the end time reads four seconds.
        assertEquals(72, a.seekBar.getMax());
        assertEquals("00:04", text(R.id.tvEndTime));
        // Waits for the first image decode before checking the preview.
        settle();
        assertNotNull(a.previewImage.getDrawable());
        assertEquals("Tone A", text(R.id.txt_music));
        // The default music is written to temp.mp3 in the ffmpeg temp directory.
        assertTrue(new File(FileUtils.tempDirectory, "temp.mp3").length() > 0);
    }

    @Test
    public void noImagesOrNoPermissionOpenEmptyState() throws Exception {
        // With no selected images the screen goes straight to the empty state.
        app.selectedImages.clear();
        open(0);
        assertEquals(EmptyStateActivity.class.getName(), nextActivity());
        // With images but denied permissions, a new screen also goes to the empty state and never
        // creates its seek bar; the pause then runs with seekBar still null.
        shadowOf(app).denyPermissions(AppUtils.PERMISSIONS);
        a = Robolectric.buildActivity(PreviewVideoActivity.class).setup().pause().get();
        assertEquals(EmptyStateActivity.class.getName(), nextActivity());
        assertNull(a.seekBar);
    }

    @Test
    public void playShowsFramesWithMusicAndTapToggles() throws Exception {
        open(45);
        // 25 rounds of 60 ms fake time and 20 ms real time let the loader finish and playback
        // advance.
        for (int i = 0; i < 25; i++) {
            idle(60);
            Thread.sleep(20);
        }
        assertEquals(View.GONE, a.loaderView.getVisibility());
        assertTrue(a.player.isPlaying());
        assertEquals(a.progress, a.seekBar.getProgress());
        // The clock shows whole seconds of progress ticks times frameDuration.
        assertEquals(String.format("00:%02d", (int) (a.progress * MyApplication.frameDuration)), text(R.id.tvTime));
        // A tap pauses; progress must then hold through half a second.
        click(R.id.video_clicker);
        int stoppedAt = a.progress;
        settle();
        idle(500);
        assertEquals(stoppedAt, a.progress);
        BitmapDrawable shown = (BitmapDrawable) a.previewImage.getDrawable();
        // The shown bitmap has the colour of the image at currentImagePath, so the paused frame is
        // the current one.
        assertEquals(COLORS[images.indexOf(a.currentImagePath)], shown.getBitmap().getPixel(1, 1));
        assertFalse(a.player.isPlaying());
        assertEquals(View.VISIBLE, a.playPauseView.getVisibility());
        click(R.id.video_clicker);
        idle(500);
        // A second tap resumes, and progress moves on.
        assertTrue(a.progress > stoppedAt);
        assertTrue(a.player.isPlaying());
    }

    @Test
    public void endOfPreviewResetsToStart() throws Exception {
        open(45);
        // Eight seconds of fake time runs past the end; the screen comes back paused at tick 0
        // with the music rewound.
        idle(8000);
        assertTrue(a.playbackController.paused);
        assertEquals(0, a.progress + a.seekBar.getProgress());
        assertEquals("00:00", text(R.id.tvTime));
        assertFalse(a.player.isPlaying());
        assertEquals(0, a.player.getCurrentPosition());
    }

    @Test
    public void seekMapsTicksToFramesAndMusicUpToGeneratedFrames() throws Exception {
        // Only 30 frames exist, so seeking is limited by what has been generated.
        open(30);
        idle(100);
        a.onStartTrackingTouch(a.seekBar);
        // Seeking to tick 45 shows frame 27 and puts the music at that tick's time modulo the 4000
        // ms track.
        a.seekBar.setProgress(45);
        assertEquals(app.videoFrames.get(27), a.currentImagePath);
        int position = (int) (a.progress * 1000f * MyApplication.frameDuration) % 4000;
        idle(0);
        assertEquals(position, a.player.getCurrentPosition());
        // A request for tick 70 is pulled back to 49 with only 30 frames made.
        a.seekBar.setProgress(70);
        assertEquals(49, a.seekBar.getProgress());
        a.onStopTrackingTouch(a.seekBar);
    }

    @Test
    public void tabLabelsShowTheirPanels() throws Exception {
        open(45);
        // Each label shows its own panel and underline and hides the others; the three arrays
        // match by index.
        int[] labels = {R.id.imgEditImage, R.id.imgEditSetTime, R.id.imgSetFrame, R.id.imgEditAddImage};
        int[] panels = {R.id.li_image_music, R.id.li_set_time, R.id.cardViewFrame, R.id.cardEffect};
        int[] lines = {R.id.vi_line2, R.id.vi_line3, R.id.vi_line4, R.id.vi_line1};
        for (int i = 0; i < 4; i++) {
            click(labels[i]);
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(panels[j]).getVisibility());
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(lines[j]).getVisibility());
            }
        }
    }

    @Test
    public void themePickRegeneratesFramesFromTickZero() throws Exception {
        open(30);
        idle(300);
        // Pops the start-up generator start, so the next one read is the regeneration.
        shadowOf(a).getNextStartedService();
        pick(a.getWindow(), R.id.rvThemes, 1);
        assertEquals(Theme.SLIDE, app.getSelectedTheme());
        // Picking theme 1 clears the frames, restarts the generator with SLIDE and rewinds to tick
        // 0.
        assertTrue(app.videoFrames.isEmpty());
        assertEquals(Theme.SLIDE, shadowOf(a).getNextStartedService().getSerializableExtra("selected_theme"));
        assertEquals(0, a.progress + a.seekBar.getProgress());
    }

    @Test
    public void secondsPickChangesTickLengthAndEndTime() throws Exception {
        open(45);
        click(R.id.imgEditSetTime);
        // Entry 3 is 4 seconds per image; frameDuration becomes 4/31 s and the end time grows to 9
        // s.
        pick(a.getWindow(), R.id.rvDuration, 3);
        assertEquals(4f, app.secondsPerImage, 0f);
        assertEquals(4f / 31, MyApplication.frameDuration, 1e-6);
        assertEquals("00:09", text(R.id.tvEndTime));
    }

    @Test
    public void framePickShowsOverlayAndNoneClearsIt() throws Exception {
        open(45);
        click(R.id.imgSetFrame);
        ImageView overlay = a.findViewById(R.id.ivFrame);
        // Frame entry 1 loads a 720 px wide overlay and records its resource; entry 0 clears both,
        // with -1 meaning none.
        pick(a.getWindow(), R.id.rvFrame, 1);
        assertEquals(720, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.frame_red, app.frameResource);
        pick(a.getWindow(), R.id.rvFrame, 0);
        assertNull(overlay.getDrawable());
        assertEquals(-1, app.frameResource);
    }

    @Test
    public void musicDialogOkAppliesPickAndCancelKeepsOldMusic() throws Exception {
        open(45);
        // Keeps the old music and player to check that cancel keeps them and OK replaces them.
        MusicData old = app.musicData;
        MediaPlayer oldPlayer = a.player;
        click(R.id.img_edit_music);
        // Opening the music dialog pauses playback; closing it either way resumes.
        assertTrue(a.playbackController.paused);
        AlertDialog d = dialog();
        pick(d.getWindow(), R.id.rcv_music_default, 1);
        tap(d.findViewById(R.id.btn_cancel));
        assertSame(old, app.musicData);
        assertEquals("Tone A", text(R.id.txt_music));
        assertFalse(d.isShowing());
        assertFalse(a.playbackController.paused);
        click(R.id.img_edit_music);
        d = dialog();
        pick(d.getWindow(), R.id.rcv_music_default, 1);
        tap(d.findViewById(R.id.btn_ok));
        assertEquals("Tone B", text(R.id.txt_music));
        assertTrue(new File(app.musicData.trackPath).length() > 0);
        assertNotSame(oldPlayer, a.player);
        assertFalse(a.playbackController.paused);
    }

    @Test
    public void deviceMusicResultRestartsPlaybackWithIt() throws Exception {
        open(45);
        click(R.id.img_edit_music);
        // The cut-music entry starts SdCardState for result with request code 101 and marks the
        // app as waiting.
        tap(dialog().findViewById(R.id.ca_cut_music));
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(SdCardState.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(app.waitingForResult);
        MusicData cut = new MusicData();
        cut.trackPath = new File(FileUtils.tempDirectory, "temp1.mp3").getPath();
        cut.trackName = "Cut";
        // Sets the music directly before the result arrives; the result then shows it and restarts
        // from tick 0.
        app.setMusicData(cut);
        idle(1000);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Cut", text(R.id.txt_music));
        assertEquals(0, a.seekBar.getProgress());
        assertFalse(app.waitingForResult);
        assertFalse(a.playbackController.paused);
        idle(1000);
        // With the flag set, a pause and resume must clear it and restart playback near the start.
        SdCardState.isFromSdCard = true;
        controller.pause().resume();
        assertFalse(SdCardState.isFromSdCard);
        assertTrue(a.progress <= 1);
        assertFalse(a.playbackController.paused);
    }

    @Test
    public void editImagesClosesAndResult103Regenerates() throws Exception {
        open(10);
        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification with id 1001 so the test can see the edit-images click remove it.
        notifications.notify(1001, new Notification());
        click(R.id.img_edit_image);
        assertTrue(app.videoFrames.isEmpty());
        assertTrue(MyApplication.isEditingImages);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(a.isFinishing());
        shadowOf(a).getNextStartedService();
        // Drops one image and feeds new frames before result 103; the result must still clear them
        // and regenerate for two images.
        app.selectedImages.remove(2);
        feed(10);
        a.seekBar.setProgress(7);
        a.onActivityResult(103, Activity.RESULT_OK, null);
        assertEquals(0, a.seekBar.getProgress());
        assertFalse(MyApplication.isEditingImages);
        assertTrue(app.videoFrames.isEmpty());
        assertEquals(SerCreatorIma.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(41, a.seekBar.getMax());
        assertEquals("00:02", text(R.id.tvEndTime));
    }

    @Test
    public void saveAsksNameThenRendersWithOverlay() throws Exception {
        open(45);
        // The overlay is set before saving so the rendered frame file can be checked.
        a.setFrame(R.drawable.frame_red);
        shadowOf(a).getNextStartedService();
        shadowOf(a).clickMenuItem(R.id.item_save);
        assertTrue(a.playbackController.paused);
        // The negative button cancels the save and resumes playback.
        button(BUTTON_NEGATIVE);
        assertFalse(a.playbackController.paused);
        shadowOf(a).clickMenuItem(R.id.item_save);
        EditText name = (EditText) dialog().getCurrentFocus();
        assertTrue(name.getText().toString().startsWith("Video_name_"));
        // Surrounding spaces are trimmed and .mp4 appended.
        name.setText("  clip ");
        button(BUTTON_POSITIVE);
        assertEquals("clip.mp4", PreviewVideoActivity.outputName);
        assertEquals(SerVideoCre.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(CreatingVideoActivity.class.getName(), nextActivity());
        Bitmap overlay = BitmapFactory.decodeFile(FileUtils.frameFile.getPath());
        assertEquals(720, overlay.getWidth());
        // The written overlay keeps a transparent centre.
        assertEquals(0, Color.alpha(overlay.getPixel(360, 360)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closedScreenFreesItsPlayersAndInstance() throws Exception {
        MusicData cut = new MusicData();
        cut.trackPath = new File(FileUtils.tempDirectory, "temp1.mp3").getPath();
        app.setMusicData(cut);
        app.isFromSdCardAudio = true;
        open(45);
        MediaPlayer sdPlayer = a.mediaPlayer;
        MediaPlayer player = a.player;
        assertNotNull(sdPlayer);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sdPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(PreviewVideoActivity.getInstance());
    }

    @Test
    public void lowStorageOffersSettingsInsteadOfName() throws Exception {
        // One free block of 100 makes saving offer storage settings instead of the name prompt,
        // and playback resumes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        open(45);
        shadowOf(a).clickMenuItem(R.id.item_save);
        button(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.playbackController.paused);
    }

    @Test
    public void backAsksAndOnlyConfirmLeaves() throws Exception {
        open(45);
        // Back asks first; only the positive button sets the shared STOP flag, drops the player
        // and finishes.
        a.onBackPressed();
        button(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        button(BUTTON_POSITIVE);
        assertTrue(ValueStore.getInstance().getBoolean("STOP"));
        assertNull(a.player);
        assertTrue(a.isFinishing());
    }

    @Test
    public void adsShowGiftAndInterstitialBeforeRender() throws Exception {
        open(45);
        assertEquals(View.GONE, a.adsImage.getVisibility());
        // fillForTest marks the ad loaded; a loaded full-screen ad shows the gift icon, and
        // tapping it uses the ad up.
        a.fullScreenAd.fillForTest();
        assertEquals(View.VISIBLE, a.adsImage.getVisibility());
        tap(a.adsImage);
        assertFalse(a.fullScreenAd.isLoaded());
        // With the interstitial loaded, saving still starts the render service with the chosen
        // name and opens the progress screen.
        a.interstitialAd.fillForTest();
        shadowOf(a).getNextStartedService();
        shadowOf(a).clickMenuItem(R.id.item_save);
        ((EditText) dialog().getCurrentFocus()).setText("clip");
        button(BUTTON_POSITIVE);
        assertEquals("clip.mp4", shadowOf(a).getNextStartedService().getStringExtra("VideoName"));
        assertEquals(CreatingVideoActivity.class.getName(), nextActivity());
    }
}
