/*
 * Drives the SdCardState screen under Robolectric against an in-memory audio table registered as
 * the "media" content provider. Each test seeds rows with track() before open() builds the
 * activity and waits for its list. The tests cover list sorting and filtering, range playback on a
 * shadowed MediaPlayer, error toasts, waveform markers and trimming a real file. Main-looper time
 * moves only when a test idles it, so most assertions follow an idleFor or await. The tests that
 * make or trim files run the ffmpeg command line, which must be on the PATH.
 */
package com.valtatro.maker.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.data.MusicData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Pins the device configuration to a 360 by 800 dp screen for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SdCardStateTest {

    /**
     * Holds the files that audio() makes with ffmpeg; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The device's media store: one audio table behind the "media" authority. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; setUp registers a new provider for each test, so every test starts
         * from an empty table.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns have no types, so SQLite keeps whatever values are put in, and any
            // column that track() does not set reads back as null.
            db.execSQL("create table audio(_id integer primary key, title, _data, _display_name, duration, is_music, mime_type, artist, album)");
            return true;
        }

        /**
         * The Uri is ignored, so every audio Uri under the authority reads this one table, with no
         * grouping.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return db.query("audio", p, s, a, null, null, o);
        }

        /**
         * SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed insert
         * yields a Uri ending in -1.
         */
        public Uri insert(Uri u, ContentValues v) {
            return ContentUris.withAppendedId(u, db.insert("audio", null, v));
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return db.update("audio", v, s, a);
        }

        public int delete(Uri u, String s, String[] a) {
            return db.delete("audio", s, a);
        }

        public String getType(Uri u) {
            return null;
        }
    }

    @Before
    public void setUp() {
        // MediaStore content Uris use the "media" authority, so EXTERNAL_CONTENT_URI resolves to
        // this provider during the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The flag is static, so a trim test that sets it would otherwise leave it true for later
        // tests in the same JVM.
        SdCardState.isFromSdCard = false;
    }

    /**
     * Registers the same duration in three places (the table row, the metadata retriever shadow
     * and the media player shadow), so every way the screen asks about the path sees ms
     * milliseconds.
     */
    private void track(String title, String path, int ms, boolean music) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("_data", path);
        v.put("duration", ms);
        v.put("is_music", music);
        MyApplication.getInstance().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // MediaInfo takes the duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /**
     * Makes a 4-second sine tone; format[0] and format[1] are passed as a codec option pair and
     * format[2] as the container, so ("-c:a", "libmp3lame", "mp3") yields a real MP3. A nonzero
     * ffmpeg exit fails the test here.
     */
    private String audio(String name, String... format) throws Exception {
        String path = new File(dir.getRoot(), name).getPath();
        String[] cmd = {"ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=4", format[0], format[1], "-f", format[2], path};
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return path;
    }

    /**
     * Each round sleeps 50 ms of real time for background threads and advances the paused main
     * looper by 50 ms for posted work, so the wait ends after at most 400 rounds (about 20 s) and
     * then fails if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Kept so a test can drive later lifecycle steps, as the pause, stop and destroy in
     * playsTheRangeAndStopsAtItsEnd do.
     */
    private ActivityController<SdCardState> controller;

    private SdCardState open() throws Exception {
        controller = Robolectric.buildActivity(SdCardState.class).setup();
        SdCardState a = controller.get();
        // The list counts as loaded once musicTracks is set; rows are read only after that.
        await(() -> a.musicTracks != null);
        return a;
    }

    private static String row(SdCardState a, int i) {
        // Assumes each child of trackList is a TextView.
        return ((TextView) a.trackList.getChildAt(i)).getText().toString();
    }

    @Test
    public void listsMusicSortedByTitleAndFilters() throws Exception {
        track("Gamma", "/m/g.mp3", 3000, true);
        track("Alpha", "/m/a.mp3", 3000, true);
        track("Beta", "/m/b.mp3", 3000, true);
        track("Ringtone", "/m/r.ogg", 3000, false);
        track("No file", "", 3000, true);
        SdCardState a = open();
        assertEquals(3, a.trackList.getChildCount());
        assertEquals("Alpha Beta Gamma", row(a, 0) + " " + row(a, 1) + " " + row(a, 2));
        // "eT" matches only "Beta", so the filter ignores case.
        a.onQueryTextChange("eT");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, a.trackList.getChildCount());
        a.trackList.getChildAt(0).performClick();
        // Index 1 is Beta's place in the full sorted list, not its place (0) in the filtered one.
        assertEquals(1, a.selectedTrackIndex);
        assertEquals("Beta", a.songNameText.getText().toString());
    }

    @Test
    public void playsTheRangeAndStopsAtItsEnd() throws Exception {
        track("Alpha", "/m/a.mp3", 6000, true);
        SdCardState a = open();
        a.rangeSeekBar.setSelectedMinValue(1000);
        a.rangeSeekBar.setSelectedMaxValue(2500);
        a.findViewById(R.id.iv_play).performClick();
        MediaPlayer player = a.trackPlayer;
        shadowOf(player).invokePreparedListener(); // the device reports the prepared player
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertSame(player, a.trackPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(a.trackPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A 700 ms range (1200 to 1900) is refused with a toast, while the 1500 ms range above
        // played.
        a.rangeSeekBar.setSelectedMinValue(1200);
        a.rangeSeekBar.setSelectedMaxValue(1900);
        a.findViewById(R.id.iv_play).performClick();
        assertEquals("max > min, can't play", ShadowToast.getTextOfLatestToast());
        assertNull(a.trackPlayer);

        // Closing the screen frees the list player and stops the posted updates.
        a.rangeSeekBar.setSelectedMaxValue(2500);
        a.findViewById(R.id.iv_play).performClick();
        player = a.trackPlayer;
        // Runs the rest of the lifecycle from the resumed state set up by open().
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(a.handler.hasCallbacks(a.updateRunnable));
    }

    @Test
    public void aTrackThatCannotBeOpenedIsNotPlayed() throws Exception {
        track("Gone", "/m/gone.mp3", 3000, true);
        ShadowMediaPlayer.addException(DataSource.toDataSource("/m/gone.mp3"), new IOException("gone"));
        SdCardState a = open();
        for (int button : new int[]{R.id.iv_play, R.id.iv_next}) {
            a.findViewById(button).performClick();
            assertNull(a.trackPlayer);
            assertFalse(a.isPreviewPlaying);
            assertEquals(a.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
            // Cleared so the next button's toast is checked on its own.
            ShadowToast.reset();
        }
    }

    /**
     * Selects 1000 to 3600 ms of a 4000 ms track and presses add music, then expects the screen to
     * finish with RESULT_OK and to have put a temp1.mp3 of about 2000 ms (within 100) into the
     * application's musicData.
     */
    private SdCardState trim(String path) throws Exception {
        track("Song", path, 4000, true);
        SdCardState a = open();
        a.rangeSeekBar.setSelectedMinValue(1000);
        a.rangeSeekBar.setSelectedMaxValue(3600);
        a.findViewById(R.id.tv_add_music).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MusicData music = MyApplication.getInstance().musicData;
        assertEquals("Song", music.trackName);
        assertEquals("temp1.mp3", new File(music.trackPath).getName());
        assertEquals(2000, com.videolib.libffmpeg.AudioFileUtils.getDuration(music.trackPath), 100);
        assertTrue(SdCardState.isFromSdCard);
        return a;
    }

    @Test
    public void cutsTheRangeToMp3AndReturnsItAsTheMusic() throws Exception {
        // An MP3 source needs no second pass, so forceTranscode stays false.
        assertFalse(trim(audio("song.mp3", "-c:a", "libmp3lame", "mp3")).forceTranscode);
    }

    @Test
    public void failedStreamCopyIsRetriedReEncoded() throws Exception {
        // WAV data under an .mp3 name: the copy into MP3 fails, the re-encode works.
        assertTrue(trim(audio("wav.mp3", "-c:a", "pcm_s16le", "wav")).forceTranscode);
    }

    @Test
    public void waveformLoadsTheTrackAndPlaysBetweenItsMarkers() throws Exception {
        track("Tone", audio("tone.mp3", "-c:a", "libmp3lame", "mp3"), 4000, true);
        SdCardState a = open();
        await(() -> a.previewPlayer != null);
        double frame = 1152 / 44100.0;
        assertEquals(4.0, a.waveformView.pixelToSeconds(a.maxPixelOffset), frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4.0, Double.parseDouble(a.endTimeText.getText().toString()), frame);

        a.startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        a.startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One DPAD_RIGHT press moves the start marker by a single pixel.
        assertEquals(1, a.startPixel);
        long t = SystemClock.uptimeMillis();
        // Dragging from x 100 to x 50 moves the end marker 50 pixels left of maxPixelOffset.
        a.endMarker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        a.endMarker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 5, 0));
        a.endMarker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 5, 0));
        assertEquals(a.maxPixelOffset - 50, a.endPixel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The start at pixel 1 reads "0.03" once the posted text update runs.
        assertEquals("0.03", a.startTimeText.getText().toString());
        assertEquals(a.waveformView.pixelToSeconds(a.endPixel), Double.parseDouble(a.endTimeText.getText().toString()), 0.005);

        a.findViewById(R.id.play).performClick();
        MediaPlayer player = a.previewPlayer;
        shadowOf(Looper.getMainLooper()).idle(); // the player's seek completes
        assertTrue(player.isPlaying());
        // Playback begins at the start marker's time, 26 ms.
        assertEquals(26, player.getCurrentPosition());
        // The waveform's redraws call refreshLayout on the player's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(a.playEndMillis - 126));
        a.refreshLayout();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        a.refreshLayout();
        assertFalse(player.isPlaying());
        assertFalse(a.isPlaying);
    }

    @Test
    public void flacTrackIsRefused() throws Exception {
        track("Lossless", "/m/x.flac", 5000, true);
        SdCardState a = open();
        a.findViewById(R.id.tv_add_music).performClick();
        assertEquals("not_support_this_file", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(a.progressDialog);
    }

    @Test
    public void emptyListPlaysNothingAndAddMusicCloses() throws Exception {
        SdCardState a = open();
        assertEquals(0, a.trackAdapter.getItemCount());
        a.findViewById(R.id.iv_play).performClick();
        assertNull(a.trackPlayer);
        a.findViewById(R.id.tv_add_music).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
