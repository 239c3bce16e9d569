/*
 * Lets the user pick a music track from the device, preview it, choose a range and cut that range
 * to an MP3 with FFmpeg. A background task fills the track list from the MediaStore, and the
 * search box filters it. Two players run independently: trackPlayer plays the list track between
 * the range seek bar's thumbs, and previewPlayer plays the decoded waveform between the start and
 * end markers. Waveform state is kept in pixels (startPixel, endPixel, viewOffset,
 * targetViewOffset, bounded by maxPixelOffset), and refreshLayout turns that state into the drawn
 * waveform and marker positions after each touch, key, fling or timer tick. The add-music button
 * passes the seek-bar range to trimAndSave, which writes into AudioFileUtils.outputDirectory.
 */
package com.valtatro.maker.preview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.audio.file.SoundFile;
import com.editor.splice.video.maker.R;
import com.google.android.gms.ads.AdView;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.model.MusicTrack;
import com.valtatro.maker.util.AdsUtils;
import com.valtatro.maker.util.AudioCallback;
import com.valtatro.maker.util.AudioUtil;
import com.valtatro.maker.util.SongDetails;
import com.valtatro.maker.view.MarkerListener;
import com.valtatro.maker.view.MarkerView;
import com.valtatro.maker.view.RangeSeekBar;
import com.valtatro.maker.view.WaveformListener;
import com.valtatro.maker.view.WaveformView;
import com.videolib.libffmpeg.AudioFileUtils;
import com.videolib.libffmpeg.FFmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The activity is its own listener for the search box, clicks, audio callbacks, marker events and
 * waveform touches, so every UI event lands on the methods below and shares the fields directly.
 */
public class SdCardState extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, AudioCallback, MarkerListener, WaveformListener {

    /**
     * The file previewPlayer reads from. playFrom reopens it to hand a byte range of it to the
     * player.
     */
    File sourceFile;
    /**
     * Set by trimAndSave to the absolute path of the MP3 that FFmpeg writes.
     */
    String outputPath = null;

    long loadedAtMillis;
    private ImageButton rewButton;
    private ImageButton ffwdButton;
    private SoundFile soundFile;
    /**
     * Index into musicTracks for the list player and the trim. selectTrack caps it at the last
     * index, and next/previous keep it within 0 and size - 1.
     */
    int selectedTrackIndex;

    RecyclerView trackList;
    TrackAdapter trackAdapter;
    boolean trackLoaded;
    public static boolean sExitRequested;
    public static boolean isFromSdCard;
    private Toolbar toolbar;
    private FFmpeg ffmpeg;
    ImageView playPauseIcon;
    TextView songNameText;
    private ImageView nextIcon;
    private ImageView previousIcon;

    int trimDurationSeconds;
    private SearchView searchView;
    private boolean outputReady = false;
    RangeSeekBar rangeSeekBar;
    /**
     * Raw list of MusicTrack entries, so each read casts its element.
     */
    ArrayList musicTracks;
    /**
     * When true, onBackPressed also releases previewPlayer after the back handling.
     */
    boolean playbackRequested = false;
    private View.OnClickListener forwardClickListener = new ForwardClickListener(this);
    /**
     * Path of the track being shown. It starts as "record" until selectTrack replaces it with a
     * real file path, and prepareCurrentTrack reads it.
     */
    String currentTrackPath = "record";
    private View.OnClickListener stopClickListener = new StopClickListener(this);
    private View.OnClickListener nextClickListener = new NextClickListener(this);
    private View.OnClickListener playPauseClickListener = new PlayPauseClickListener(this);
    private View.OnClickListener rewClickListener = new RewClickListener(this);
    private AdsUtils adsUtils;
    private AdView adView;
    /**
     * Player for the list track, separate from previewPlayer. selectTrack creates it, and track
     * changes, trackFailed and onDestroy release it.
     */
    MediaPlayer trackPlayer = null;
    MusicTrack selectedTrack;
    private TextWatcher timeTextWatcher = new TimeTextWatcher(this);
    Runnable updateRunnable = new UpdateRunnable(this);
    private TextView addMusicButtonText;
    ProgressDialog progressDialog;
    Handler handler;
    ImageButton zoomInButton;
    ImageButton zoomOutButton;
    private View.OnClickListener zoomInClickListener = new ZoomInClickListener(this);
    private View.OnClickListener zoomOutClickListener = new ZoomOutClickListener(this);
    String emptyText = "";
    private Uri tempFileUri;
    private String tempFilePath;

    /**
     * True only while previewPlayer plays the waveform. playFrom sets it and pausePlayback clears
     * it, and refreshLayout follows the playhead while it holds.
     */
    boolean isPlaying;
    private boolean canPlaySubset;
    /**
     * When true, MP3 sources are re-encoded like any other format instead of being stream-copied.
     */
    boolean forceTranscode = false;
    WaveformView waveformView;
    private float density;
    MediaPlayer previewPlayer;
    int playSubsetOffset;
    int lastStartPixel;
    int lastEndPixel;

    /**
     * Measured width of the waveform view, refreshed in onWaveformChanged. Half of it is used to
     * centre a marker or the playhead.
     */
    private int visibleWidth;
    /**
     * True while a marker is being moved by keys. It stops onWaveformChanged from re-laying out
     * for a pending scroll until key up or focus loss clears it.
     */
    private boolean markerDragging;
    boolean trackPlayerPrepared;
    /**
     * Selection edges in waveform pixels, kept within 0 and maxPixelOffset. viewOffset is the
     * pixel at the left edge of the view, and targetViewOffset is where refreshLayout eases it
     * toward.
     */
    int startPixel;
    int endPixel;
    int targetViewOffset;

    int viewOffset;

    /**
     * Fling speed in pixels. refreshLayout moves the view by a thirtieth of it per call and decays
     * it by 80 each time.
     */
    private int scrollVelocity;
    /**
     * Marker placement offsets in device pixels. onCreate scales them by screen density.
     */
    private int startMarkerXOffset;
    private int startMarkerYOffset;
    private int endMarkerXOffset;
    private int endMarkerYOffset;
    MarkerView startMarker;
    MarkerView endMarker;
    /**
     * Where the waveform playback starts and ends, in milliseconds of the track.
     */
    int playStartMillis;
    int playEndMillis;
    TextView startTimeText;
    TextView endTimeText;
    boolean endMarkerVisible;
    boolean startMarkerVisible;
    /**
     * Width of the whole waveform in pixels from WaveformView.getMaxPixels. It stays 0 until a
     * sound file is shown, so every clamp pins positions to 0 before then.
     */
    int maxPixelOffset;
    /**
     * Playing state of trackPlayer, the list player. It is unrelated to isPlaying, which belongs
     * to previewPlayer.
     */
    boolean isPreviewPlaying;
    /**
     * Set when onPause paused trackPlayer, so the next play click rebuilds the player through
     * selectTrack with playFromStart true.
     */
    private boolean trackPausedByActivity = false;
    /**
     * True while a finger is down on the waveform or a marker. It freezes fling and easing in
     * refreshLayout and blocks clampViewOffset from changing the target.
     */
    private boolean draggingMarkers;
    /**
     * Touch anchors captured at touch start. Moves are computed from these rather than from the
     * previous move event, so small errors do not pile up.
     */
    private float touchDownX;
    private int startPixelAtDragStart;
    private int endMarkerStartPixel;
    private int viewOffsetAtDragStart;
    private long touchDownTimeMillis;
    private ImageButton playButton;

    /**
     * Reads every MediaStore audio row flagged as music, sorted by title, into MusicTrack objects.
     * A null cursor gives an empty list.
     */
    static ArrayList loadMusicTracks(SdCardState activity) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null, "title ASC");
        if (cursor == null) {
            return list;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int titleColumn = cursor.getColumnIndex("title");
        int displayNameColumn = cursor.getColumnIndex("_display_name");
        int dataColumn = cursor.getColumnIndex("_data");
        int durationColumn = cursor.getColumnIndex("duration");
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            // Rows without a file path are skipped, because playback and trimming need a path.
            if (!TextUtils.isEmpty(path)) {
                MusicTrack track = new MusicTrack();
                track.id = cursor.getLong(idColumn);
                track.title = cursor.getString(titleColumn);
                track.filePath = path;
                track.duration = cursor.getLong(durationColumn);
                track.displayName = cursor.getString(displayNameColumn);
                list.add(track);
            }
        }
        // The cursor is closed only after the loop has finished, so every row has been copied
        // first.
        cursor.close();
        return list;
    }

    /**
     * musicTracks must be filled before this runs, since the adapter takes the list at
     * construction. The activity is passed both as context and as the callback target.
     */
    static void setUpTrackList(SdCardState activity) {
        activity.trackAdapter = new TrackAdapter(activity, activity, activity.musicTracks, activity);
        activity.trackList.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        activity.trackList.setItemAnimator(new DefaultItemAnimator());
        activity.trackList.setAdapter(activity.trackAdapter);
    }

    /**
     * Points the range seek bar and title at currentTrackPath and starts decoding its waveform in
     * a background LoadSoundTask.
     */
    static void prepareCurrentTrack(SdCardState activity) {
        activity.sourceFile = new File(activity.currentTrackPath);
        SongDetails details = new SongDetails(activity, activity.currentTrackPath);
        // The duration is parsed through a string into an int, so a value outside int range makes
        // Integer.parseInt throw NumberFormatException. Both thumbs are reset to cover the whole
        // track.
        activity.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(AudioUtil.getDuration(activity.currentTrackPath))));
        activity.rangeSeekBar.setSelectedMinValue(0);
        activity.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(AudioUtil.getDuration(activity.currentTrackPath))));
        activity.loadedAtMillis = System.currentTimeMillis();
        activity.trackLoaded = true;
        activity.songNameText.setText(details.title);
        new LoadSoundTask(activity, activity.currentTrackPath).execute();
    }

    /**
     * Sets the flag and always returns true.
     */
    static boolean setStartMarkerVisible(SdCardState activity) {
        activity.startMarkerVisible = true;
        return true;
    }

    static boolean setEndMarkerVisible(SdCardState activity) {
        activity.endMarkerVisible = true;
        return true;
    }

    /**
     * Drops the reference without releasing the player, and returns null.
     */
    static MediaPlayer clearTrackPlayer(SdCardState activity) {
        activity.trackPlayer = null;
        return null;
    }

    /**
     * Static entry that runs trimAndSave on the given activity.
     */
    static void startTrim(SdCardState activity, String fileName) {
        activity.trimAndSave(fileName);
    }

    // Updates the media store entry for the file, or inserts one and asks the scanner to pick it up
    static boolean addToMediaStore(Context context, String path, String title) {
        boolean added;
        // A path with no file behind it is not recorded, and the method returns false.
        if (!new File(path).exists()) {
            added = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("mime_type", "audio/*");
            values.put("title", title);
            values.put("artist", "Artist");
            values.put("album", "Album");
            values.put("is_music", true);
            values.put("_data", path);
            values.put("duration", AudioFileUtils.getDuration(path));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                    new String[]{path}, null);
            // If a row already has this _data path it is updated in place. This avoids a duplicate
            // entry when the same output file is written again.
            if (cursor != null && cursor.getCount() > 0) {
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?",
                        new String[]{path});
                cursor.close();
                added = true;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // The URI returned by insert becomes the data of a media-scanner broadcast for the
                // new row.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
                added = true;
            }
        }
        // true whenever the file exists, whether the row was updated or inserted.
        return added;
    }

    /**
     * Short-circuit order: the rename is tried only when the source's folder and the source file
     * both exist. The result is false otherwise or if renameTo fails.
     */
    static boolean moveFile(File source, File target) {
        return source.getParentFile().exists() && source.exists() && source.renameTo(target);
    }

    /**
     * Gives other classes access to the private formatTime. The result is "" until a sound file is
     * on the waveform.
     */
    static String formatPixelTime(SdCardState activity, int pixels) {
        return activity.formatTime(pixels);
    }

    static boolean setTrackPlayerPrepared(SdCardState activity) {
        activity.trackPlayerPrepared = true;
        return true;
    }

    /**
     * Enables each zoom button only while the waveform can still zoom that way.
     */
    static void updateZoomButtons(SdCardState activity) {
        activity.zoomInButton.setEnabled(activity.waveformView.canZoomIn());
        activity.zoomOutButton.setEnabled(activity.waveformView.canZoomOut());
    }

    /**
     * Guards every click that indexes musicTracks, so an empty or unloaded list never reaches
     * get().
     */
    private boolean hasTracks() {
        return this.musicTracks != null && this.musicTracks.size() > 0;
    }

    private void trimAndSave(String fileName) {
        // The output is named fileName + "1" with an .mp3 extension, so "temp" becomes temp1.mp3
        // under AudioFileUtils.outputDirectory.
        String saveAs = fileName + "1";
        // mkdirs makes the output folder if it is missing. Any earlier file of the same name is
        // deleted so FFmpeg does not meet an existing output.
        AudioFileUtils.outputDirectory.mkdirs();
        File tempAudioFile = new File(AudioFileUtils.outputDirectory, saveAs + ".mp3");
        if (tempAudioFile.exists()) {
            AudioFileUtils.delete(tempAudioFile);
        }

        outputPath = tempAudioFile.getAbsolutePath();
        // Thumb values are milliseconds, truncated to whole seconds. For example, 12500 and 45800
        // give a start of 12 and a length of (45800 - 12500) / 1000 = 33 seconds.
        int start = this.rangeSeekBar.getSelectedMinValue();
        int end = this.rangeSeekBar.getSelectedMaxValue();
        int fromSeconds = start / 1000;
        this.trimDurationSeconds = (end - start) / 1000;
        // The source is the list entry at selectedTrackIndex, not currentTrackPath.
        MusicTrack track = (MusicTrack) this.musicTracks.get(this.selectedTrackIndex);
        String sourceFilePath = track.filePath;
        // A range shorter than one second truncates to a length of 0 and only shows the "failed"
        // toast.
        if (this.trimDurationSeconds > 0) {
            String[] command;
            // MP3 sources are cut without re-encoding
            if (sourceFilePath.toLowerCase().contains(".mp3") && !forceTranscode) {
                command = new String[]{
                        "-i", sourceFilePath,
                        "-ss", "" + fromSeconds,
                        "-t", String.valueOf(this.trimDurationSeconds),
                        "-map", "0:a",
                        "-c", "copy",
                        this.outputPath
                };
            } else {
                // Other formats get no copy codec, so FFmpeg encodes to suit the .mp3 output. The
                // array has seven slots, and the four nulls are filled in just below.
                command = new String[]{
                        "-i", sourceFilePath,
                        "-ss",  null, null, null, null
                };
                command[3] = "" + fromSeconds;
                command[4] = "-t";
                command[5] = String.valueOf(this.trimDurationSeconds);
                command[6] = this.outputPath;
            }

            // The spinner is not cancelable, so the user cannot leave it while FFmpeg runs. Here
            // only the failure branch dismisses it.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle(" ");
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);

            this.progressDialog.show();
            try {
                // FFmpeg runs asynchronously, and TrimCallback receives its outcome. An exception
                // thrown while starting it closes the dialog and shows a toast.
                this.ffmpeg.execute(command, new TrimCallback(this));
            } catch (Exception e) {
                this.progressDialog.dismiss();
                Toast.makeText(this, "Could not cut this track", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view comes from the inflated menu item, and this activity becomes its query
        // listener.
        this.getMenuInflater().inflate(R.menu.seach_view, menu);
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until the track list has been set up, and typing before then is
        // ignored.
        if (this.trackAdapter != null) {
            TrackAdapter.filterTracks(this.trackAdapter, newText);
        }

        // Returning false leaves the search view's own handling in place.
        return false;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Order matters here. The handler must exist before anything posts to it, density before the
     * marker offsets, playButton before updatePlayButton, and both markers before refreshLayout,
     * which positions them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tempFilePath = null;
        this.tempFileUri = null;
        this.previewPlayer = null;
        this.isPlaying = false;
        this.soundFile = null;
        this.markerDragging = false;
        this.handler = new Handler();
        this.setContentView(R.layout.activity_music);

        adView = (AdView) findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.loadBanner(adView);

        this.trackList = (RecyclerView) this.findViewById(R.id.rvMusicList);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;

        // Marker offsets are given in density-independent units and converted to pixels. For
        // example, at density 2.0 the start marker offset is 92 px.
        startMarkerXOffset = (int) (46 * density);
        endMarkerXOffset = (int) (48 * density);
        startMarkerYOffset = (int) (10 * density);
        endMarkerYOffset = (int) (10 * density);

        this.startTimeText = (TextView) this.findViewById(R.id.starttext);
        this.startTimeText.addTextChangedListener(this.timeTextWatcher);
        this.endTimeText = (TextView) this.findViewById(R.id.endtext);
        this.endTimeText.addTextChangedListener(this.timeTextWatcher);
        this.playButton = (ImageButton) this.findViewById(R.id.play);
        this.playButton.setOnClickListener(this.playPauseClickListener);
        this.addMusicButtonText = (TextView) this.findViewById(R.id.tv_add_music);
        this.addMusicButtonText.setOnClickListener(this);
        this.rangeSeekBar = (RangeSeekBar) this.findViewById(R.id.rangeSeekbar);

        this.ffmpeg = FFmpeg.getInstance(this.getApplicationContext());
        this.playPauseIcon = (ImageView) this.findViewById(R.id.iv_play);
        this.playPauseIcon.setOnClickListener(this);
        this.songNameText = (TextView) this.findViewById(R.id.tv_name_song);
        this.nextIcon = (ImageView) this.findViewById(R.id.iv_next);
        this.nextIcon.setOnClickListener(this);
        this.previousIcon = (ImageView) this.findViewById(R.id.iv_previous);
        this.previousIcon.setOnClickListener(this);
        this.rewButton = (ImageButton) this.findViewById(R.id.rew);
        this.rewButton.setOnClickListener(this.rewClickListener);
        this.ffwdButton = (ImageButton) this.findViewById(R.id.ffwd);
        this.ffwdButton.setOnClickListener(this.forwardClickListener);
        this.updatePlayButton();

        this.waveformView = (WaveformView) this.findViewById(R.id.waveform);
        this.waveformView.setListener(this);
        // No sound file yet, so the waveform has zero width. The -1 values mark no previous marker
        // positions.
        this.maxPixelOffset = 0;
        this.lastStartPixel = -1;
        this.lastEndPixel = -1;
        // soundFile was just set to null, so this call does nothing until loadSoundFile supplies
        // one.
        this.showSoundFile();

        this.startMarker = (MarkerView) this.findViewById(R.id.startmarker);
        this.startMarker.setListener(this);
        this.startMarker.setAlpha(255);
        this.startMarker.setFocusable(true);
        this.startMarker.setFocusableInTouchMode(true);
        this.startMarkerVisible = true;

        this.endMarker = (MarkerView) this.findViewById(R.id.endmarker);
        this.endMarker.setListener(this);
        this.endMarker.setAlpha(255);
        this.endMarker.setFocusable(true);
        this.endMarker.setFocusableInTouchMode(true);
        this.endMarkerVisible = true;

        this.refreshLayout();
        this.setSupportActionBar(this.toolbar);
        // Track loading runs in the background, and the list fills when LoadTracksTask finishes.
        LoadTracksTask task = new LoadTracksTask(this);
        task.execute();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Posts the first run of updateRunnable 100 ms after setup.
        this.handler.postDelayed(this.updateRunnable, 100L);
        // Records this screen in the shared application field, as onResume does again.
        MyApplication.currentScreen = 6;
    }

    /**
     * Puts soundFile on the waveform view and reads the new pixel width. Nothing happens while no
     * file is loaded.
     */
    private void showSoundFile() {
        if (this.soundFile != null) {
            this.waveformView.setSoundFile(this.soundFile);
            // Clearing the cached heights makes the view recompute them for the new file.
            this.waveformView.cachedHeights = null;
            this.waveformView.density = this.density;
            this.waveformView.textPaint.setTextSize((int) (this.density * 12.0F));
            this.waveformView.invalidate();
            this.maxPixelOffset = this.waveformView.getMaxPixels();
        }
    }

    /**
     * Makes the decoded track the waveform's, with the markers around the whole track and its own
     * prepared player.
     */
    final void loadSoundFile(SoundFile soundFile, String path) {
        // Pausing first stops the old player before it is released a few lines down.
        this.pausePlayback();
        this.soundFile = soundFile;
        this.showSoundFile();
        // The selection starts around the whole track, from pixel 0 to the full width.
        this.startPixel = 0;
        this.endPixel = this.maxPixelOffset;
        if (this.previewPlayer != null) {
            this.previewPlayer.release();
        }
        this.sourceFile = new File(path);
        this.previewPlayer = new MediaPlayer();
        try {
            this.previewPlayer.setDataSource(path);
            this.previewPlayer.prepare();
        } catch (IOException e) {
            this.previewPlayer.release();
            this.previewPlayer = null;
        }
        this.refreshLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                this.onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }

        // previewPlayer is stopped if still playing and then released. The list player is released
        // too, so no audio outlives the screen.
        if (this.previewPlayer != null && this.previewPlayer.isPlaying()) {
            this.previewPlayer.stop();
        }

        if (this.previewPlayer != null) {
            this.previewPlayer.release();
        }
        this.previewPlayer = null;
        if (this.trackPlayer != null) {
            this.trackPlayer.release();
            this.trackPlayer = null;
        }
        // Removes every pending runnable and message on the handler, so no periodic update touches
        // released players after destruction.
        this.handler.removeCallbacksAndMessages(null);
        if (this.tempFilePath != null) {
            try {
                File tempFile = new File(this.tempFilePath);
                // A failed delete or content-resolver removal is reported through the error dialog
                // rather than ignored.
                if (!tempFile.delete()) {
                    this.showError(new Exception(), R.string.delete_tmp_error);
                }

                this.getContentResolver().delete(this.tempFileUri, null, null);
            } catch (Exception exception) {
                this.showError(exception, R.string.delete_tmp_error);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled;
        switch (keyCode) {
            // Since playFrom pauses when playing, space toggles playback from the start marker.
            case KeyEvent.KEYCODE_SPACE:
                this.playFrom(this.startPixel);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, msg);
        }

        return handled;
    }

    @Override
    public final void onWaveformChanged() {
        // The width is re-read on every change, since layout may have resized the view.
        this.visibleWidth = this.waveformView.getMeasuredWidth();
        // A redraw is needed only while there is motion: easing toward a new offset (unless a
        // marker key move is in progress), playback, or a fling.
        if (this.targetViewOffset != this.viewOffset && !this.markerDragging) {
            this.refreshLayout();
        } else if (this.isPlaying) {
            this.refreshLayout();
        } else if (this.scrollVelocity != 0) {
            this.refreshLayout();
        }
    }

    @Override
    public final void onWaveformTouchStart(float xTouch) {
        // Remembers where and when the touch began. Any fling in progress is stopped.
        this.draggingMarkers = true;
        this.touchDownX = xTouch;
        this.viewOffsetAtDragStart = this.viewOffset;
        this.scrollVelocity = 0;
        this.touchDownTimeMillis = System.currentTimeMillis();
    }

    @Override
    public final void onWaveformTouchMove(float xTouch) {
        // The view scrolls opposite to the finger. For example, with an anchor offset of 500, a
        // finger moving from x 200 to x 150 gives offset 550, clamped to the waveform.
        this.viewOffset = this.clampToWaveform((int) (this.viewOffsetAtDragStart + (this.touchDownX - xTouch)));
        this.refreshLayout();
    }

    @Override
    public final void onWaveformTouchEnd() {
        this.draggingMarkers = false;
        this.targetViewOffset = this.viewOffset;
        // A touch shorter than 300 ms counts as a tap rather than a drag.
        if (System.currentTimeMillis() - this.touchDownTimeMillis < 300L) {
            if (this.isPlaying) {
                // The tap's screen x plus the scroll offset gives the waveform pixel. For example,
                // a tap at 120 with viewOffset 300 is pixel 420.
                int xPosition = (int) (this.touchDownX + (float) this.viewOffset);
                int time = this.waveformView.pixelToMillis(xPosition);
                // A tap outside the current play window stops playback instead of seeking.
                if (time < this.playStartMillis || time >= this.playEndMillis) {
                    this.pausePlayback();
                    return;
                }

                // The player clock is relative to playSubsetOffset, so that offset is subtracted
                // before seeking.
                this.previewPlayer.seekTo(time - this.playSubsetOffset);
            } else {
                int xPosition1 = (int) (this.touchDownX + (float) this.viewOffset);
                // When nothing is playing, a tap starts playback from the tapped pixel.
                this.playFrom(xPosition1);
            }
        }

    }

    @Override
    public final void onWaveformFling(float velocity) {
        this.draggingMarkers = false;
        this.targetViewOffset = this.viewOffset;
        // The fling velocity is negated so that a leftward swipe scrolls the view forward.
        // refreshLayout then runs the deceleration.
        this.scrollVelocity = (int) (-velocity);
        this.refreshLayout();
    }

    @Override
    public final void onMarkerTouchStart(float xTouch) {
        this.draggingMarkers = true;
        this.touchDownX = xTouch;
        // Both edges are captured so either marker's drag is measured from where it began.
        this.startPixelAtDragStart = this.startPixel;
        this.endMarkerStartPixel = this.endPixel;
    }

    @Override
    public final void onMarkerMoved(MarkerView marker, float xTouch) {
        float delta = xTouch - this.touchDownX;
        // Dragging the start marker moves the whole selection. For example, a delta of 40 takes
        // start 100 to 140 and end 300 to 340. Each edge is clamped on its own, so the range
        // shrinks at the waveform's ends.
        if (marker == this.startMarker) {
            this.startPixel = this.clampToWaveform((int) (this.startPixelAtDragStart + delta));
            this.endPixel = this.clampToWaveform((int) (delta + this.endMarkerStartPixel));
        } else {
            this.endPixel = this.clampToWaveform((int) (delta + this.endMarkerStartPixel));
            // The end marker cannot pass the start. It stops on it instead.
            if (this.endPixel < this.startPixel) {
                this.endPixel = this.startPixel;
            }
        }

        this.refreshLayout();
    }

    @Override
    public final void onMarkerDragEnd(MarkerView marker) {
        this.draggingMarkers = false;
        if (marker == this.startMarker) {
            // After a drag, the view re-centres on the marker that was moved.
            this.scrollToStartMarker();
        } else {
            this.scrollToEndMarker();
        }

    }

    @Override
    public final void onMarkerKeyLeft(MarkerView marker, int velocity) {
        // markerDragging stays true until onMarkerKeyUp or onMarkerFocusEnd clears it.
        this.markerDragging = true;
        int oldStart;
        if (marker == this.startMarker) {
            oldStart = this.startPixel;
            // The start key moves both edges by the distance the start actually moved. For
            // example, start 5 with a step of 10 stops at 0, and end moves back by only 5.
            this.startPixel = this.clampToWaveform(this.startPixel - velocity);
            this.endPixel = this.clampToWaveform(this.endPixel - (oldStart - this.startPixel));
            this.scrollToStartMarker();
        }

        if (marker == this.endMarker) {
            // When the two edges meet, the end key pushes the start back with it, keeping them
            // equal.
            if (this.endPixel == this.startPixel) {
                this.startPixel = this.clampToWaveform(this.startPixel - velocity);
                this.endPixel = this.startPixel;
            } else {
                this.endPixel = this.clampToWaveform(this.endPixel - velocity);
            }

            this.scrollToEndMarker();
        }

        this.refreshLayout();
    }

    @Override
    public final void onMarkerKeyRight(MarkerView marker, int velocity) {
        this.markerDragging = true;
        int oldStart;
        if (marker == this.startMarker) {
            oldStart = this.startPixel;
            // Rightward moves clamp each edge to maxPixelOffset. The end moves by the start's
            // actual shift.
            this.startPixel += velocity;
            if (this.startPixel > this.maxPixelOffset) {
                this.startPixel = this.maxPixelOffset;
            }

            this.endPixel = this.startPixel - oldStart + this.endPixel;
            if (this.endPixel > this.maxPixelOffset) {
                this.endPixel = this.maxPixelOffset;
            }

            this.scrollToStartMarker();
        }

        if (marker == this.endMarker) {
            this.endPixel += velocity;
            if (this.endPixel > this.maxPixelOffset) {
                this.endPixel = this.maxPixelOffset;
            }

            this.scrollToEndMarker();
        }

        this.refreshLayout();
    }

    @Override
    public final void onMarkerKeyUp() {
        this.markerDragging = false;
        this.refreshLayout();
    }

    @Override
    public final void onMarkerFocusEnd(MarkerView marker) {
        this.markerDragging = false;
        if (marker == this.startMarker) {
            // Asks the view to centre on the marker that lost focus. The scroll is applied by
            // later refreshes.
            this.clampViewOffset(this.startPixel - this.visibleWidth / 2);
        } else {
            this.clampViewOffset(this.endPixel - this.visibleWidth / 2);
        }

        // Schedules a runnable 100 ms later on the main handler.
        this.handler.postDelayed(new ScrollRunnable(this), 100L);
    }

    /**
     * Synchronized on the activity, like pausePlayback and playFrom, so a refresh cannot
     * interleave with a player start or pause. Callbacks and timers call it repeatedly.
     */
    final synchronized void refreshLayout() {
        if (this.isPlaying) {
            // The player clock plus playSubsetOffset gives the track time in milliseconds. The
            // view is kept centred on the playhead, and playback pauses on reaching playEndMillis.
            int currentPosition = this.previewPlayer.getCurrentPosition() + this.playSubsetOffset;
            int offsetPlayback = this.waveformView.millisToPixel(currentPosition);
            this.waveformView.setPlayback(offsetPlayback);
            this.clampViewOffset(offsetPlayback - this.visibleWidth / 2);
            if (currentPosition >= this.playEndMillis) {
                this.pausePlayback();
            }
        }

        // A fling and easing both stop while a finger holds the waveform or a marker.
        if (!this.draggingMarkers) {
            if (this.scrollVelocity != 0) {
                // Each refresh moves the view by a thirtieth of the velocity and reduces the
                // velocity by 80. For example, 1000 moves 33 px and becomes 920, and a speed
                // within ±80 stops after one more step.
                int distance = this.scrollVelocity / 30;
                if (this.scrollVelocity > 80) {
                    this.scrollVelocity -= 80;
                } else if (this.scrollVelocity < -80) {
                    this.scrollVelocity += 80;
                } else {
                    this.scrollVelocity = 0;
                }

                this.viewOffset += distance;
                // The view may scroll only until its centre reaches the waveform's end, and never
                // before pixel 0. Hitting either limit ends the fling.
                if (this.viewOffset + this.visibleWidth / 2 > this.maxPixelOffset) {
                    this.viewOffset = this.maxPixelOffset - this.visibleWidth / 2;
                    this.scrollVelocity = 0;
                }

                if (this.viewOffset < 0) {
                    this.viewOffset = 0;
                    this.scrollVelocity = 0;
                }

                // Keeping the target equal to the flung position stops easing from pulling the
                // view back.
                this.targetViewOffset = this.viewOffset;
            } else {
                int diff = this.targetViewOffset - this.viewOffset;
                // Easing moves a tenth of the remaining distance, and at least 1 px. For example,
                // a gap of 55 moves 5, 7 moves 1 and -25 moves -2.
                this.viewOffset += diff > 10 ? diff / 10 : (diff > 0 ? 1 : (diff < -10 ? diff / 10 : (diff < 0 ? -1 : 0)));
            }
        }

        // The waveform receives both edges and the scroll so it can shade the selection and draw
        // the visible part.
        this.waveformView.setParameters(this.startPixel, this.endPixel, this.viewOffset);
        this.waveformView.invalidate();
        // Accessibility labels carry each marker's time, taken from formatTime.
        this.startMarker.setContentDescription(this.getResources().getText(R.string.start_marker) + " " + this.formatTime(this.startPixel));
        this.endMarker.setContentDescription(this.getResources().getText(R.string.end_marker) + " " + this.formatTime(this.endPixel));
        // Marker x in view coordinates. For example, start 400, offset 300 and marker offset 92
        // give 8.
        int startX = this.startPixel - this.viewOffset - this.startMarkerXOffset;
        // A marker scrolled fully off the left is made transparent and pinned at x 0. A later
        // visible state posts a runnable at zero delay.
        if (startX + this.startMarker.getWidth() < 0) {
            if (this.startMarkerVisible) {
                this.startMarker.setAlpha(0);
                this.startMarkerVisible = false;
            }

            startX = 0;
        } else if (!this.startMarkerVisible) {
            Runnable showStart = new StartMarkerShowRunnable(this);
            this.handler.postDelayed(showStart, 0L);
        }

        // The end marker's x also subtracts its own width, since it hangs to the left of its
        // pixel.
        int endX1 = this.endPixel - this.viewOffset - this.endMarker.getWidth() + this.endMarkerXOffset;
        if (endX1 + this.endMarker.getWidth() < 0) {
            if (this.endMarkerVisible) {
                this.endMarker.setAlpha(0);
                this.endMarkerVisible = false;
            }

            endX1 = 0;
        } else if (!this.endMarkerVisible) {
            Runnable showEnd = new EndMarkerShowRunnable(this);
            this.handler.postDelayed(showEnd, 0L);
        }

        // Markers are placed with absolute coordinates in their AbsoluteLayout parent.
        AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, startX, this.startMarkerYOffset);
        this.startMarker.setLayoutParams(params1);
        // The end marker sits at the bottom of the waveform, while the start marker sits
        // endMarkerYOffset-style near the top.
        params1 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, endX1, this.waveformView.getMeasuredHeight() - this.endMarker.getHeight() - this.endMarkerYOffset);
        this.endMarker.setLayoutParams(params1);
    }

    private void updatePlayButton() {
        // The icon and spoken label follow isPlaying, the waveform player's state.
        if (this.isPlaying) {
            this.playButton.setImageResource(R.drawable.pause);
            this.playButton.setContentDescription(this.getResources().getText(R.string.st_stop));
        } else {
            this.playButton.setImageResource(R.drawable.play);
            this.playButton.setContentDescription(this.getResources().getText(R.string.st_play));
        }

    }

    /**
     * Keeps a pixel within 0 and maxPixelOffset. For example, -15 becomes 0.
     */
    private int clampToWaveform(int offset) {
        if (offset < 0) {
            offset = 0;
        } else if (offset > this.maxPixelOffset) {
            offset = this.maxPixelOffset;
        }

        return offset;
    }

    private void scrollToStartMarker() {
        // Subtracting half the visible width puts the marker in the middle of the view.
        int offsetStart = this.startPixel - this.visibleWidth / 2;
        this.scrollToPixel(offsetStart);
    }

    private void scrollToEndMarker() {
        int offsetEnd = this.endPixel - this.visibleWidth / 2;
        this.scrollToPixel(offsetEnd);
    }

    private void scrollToPixel(int pixel) {
        this.clampViewOffset(pixel);
        this.refreshLayout();
    }

    /**
     * Sets only the target, which refreshLayout eases toward. The request is dropped during a
     * touch drag. For example, with maxPixelOffset 2000 and width 600, a target of 1900 becomes
     * 1700.
     */
    private void clampViewOffset(int pixel) {
        if (!this.draggingMarkers) {
            this.targetViewOffset = pixel;
            if (this.targetViewOffset + this.visibleWidth / 2 > this.maxPixelOffset) {
                this.targetViewOffset = this.maxPixelOffset - this.visibleWidth / 2;
            }

            if (this.targetViewOffset < 0) {
                this.targetViewOffset = 0;
            }
        }

    }

    private String formatTime(int pixels) {
        String result;
        if (this.waveformView != null && this.waveformView.hasSoundFile) {
            double time = this.waveformView.pixelToSeconds(pixels);
            // The fraction of a second is rounded to hundredths and carries over. For example,
            // 3.996 s gives "4.00" and 12.345 s gives "12.35".
            // Returns "" until a sound file is on the waveform.
            int seconds = (int) time;
            int decimalPlace = (int) ((time - seconds) * 100.0D + 0.5D);
            if (decimalPlace >= 100) {
                ++seconds;
                decimalPlace -= 100;
                if (decimalPlace < 10) {
                    decimalPlace *= 10;
                }
            }

            // One-digit hundredths get a leading zero, so 5 hundredths prints as ".05".
            result = decimalPlace < 10 ? "" + seconds + ".0" + decimalPlace : "" + seconds + "." + decimalPlace;
        } else {
            result = "";
        }

        return result;
    }

    final synchronized void pausePlayback() {
        // The player is paused only if it exists and is playing. The playhead is hidden with -1,
        // and the button state is still reset.
        if (this.previewPlayer != null && this.previewPlayer.isPlaying()) {
            this.previewPlayer.pause();
        }

        this.waveformView.setPlayback(-1);
        this.isPlaying = false;
        this.updatePlayButton();
    }

    final synchronized void playFrom(int pixel) {
        // Calling this while playing pauses, so the same call toggles.
        if (this.isPlaying) {
            this.pausePlayback();
        } else {
            // A missing player or pixel -1 leaves playback untouched.
            if (this.previewPlayer != null && pixel != -1) {
                try {
                    this.playStartMillis = this.waveformView.pixelToMillis(pixel);
                    // The stop point depends on where playback starts. Before the selection it
                    // plays up to the start marker, past the selection to the end of the track,
                    // and inside the selection to the end marker.
                    if (pixel < this.startPixel) {
                        this.playEndMillis = this.waveformView.pixelToMillis(this.startPixel);
                    } else if (pixel > this.endPixel) {
                        this.playEndMillis = this.waveformView.pixelToMillis(this.maxPixelOffset);
                    } else {
                        this.playEndMillis = this.waveformView.pixelToMillis(this.endPixel);
                    }

                    this.playSubsetOffset = 0;
                    // The start and stop times go back to pixel indexes, which soundFile maps to
                    // byte offsets in the file. Negative offsets mean no mapping.
                    int startIndex = this.waveformView.secondsToPixel(0.001D * this.playStartMillis);
                    int endIndex = this.waveformView.secondsToPixel(0.001D * this.playEndMillis);
                    int startOffset = this.soundFile.getByteOffset(startIndex);
                    int endOffset = this.soundFile.getByteOffset(endIndex);
                    if (this.canPlaySubset && startOffset >= 0 && endOffset >= 0) {
                        try {
                            this.previewPlayer.reset();
                            this.previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            FileInputStream stream = new FileInputStream(this.sourceFile.getAbsolutePath());
                            // Only the selected byte range is handed to the player, so its clock
                            // starts at 0 at playStartMillis. playSubsetOffset records that shift
                            // for seeks and the playhead.
                            this.previewPlayer.setDataSource(stream.getFD(), startOffset, endOffset - startOffset);
                            this.previewPlayer.prepare();
                            this.playSubsetOffset = this.playStartMillis;
                        } catch (Exception e) {
                            System.out.println("Exception trying to play file subset");
                            this.previewPlayer.reset();
                            this.previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            this.previewPlayer.setDataSource(this.sourceFile.getAbsolutePath());
                            this.previewPlayer.prepare();
                            this.playSubsetOffset = 0;
                        }
                    }

                    // A completion listener is attached before start.
                    this.previewPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                    this.isPlaying = true;
                    // With the whole file loaded, the player is seeked to the start time. A
                    // byte-range source already begins there.
                    if (this.playSubsetOffset == 0) {
                        this.previewPlayer.seekTo(this.playStartMillis);
                    }

                    this.previewPlayer.start();
                    // Refreshing at once shows the playhead and scrolls to it.
                    this.refreshLayout();
                    this.updatePlayButton();
                } catch (Exception e) {
                    this.showError(e, R.string.play_error);
                }
            }

        }
    }

    /**
     * Logs the message and stack trace, sets RESULT_CANCELED, and shows a dialog that can only be
     * closed through its OK button.
     */
    private void showError(Exception e, int messageResourceId) {
        String message = this.getResources().getText(messageResourceId).toString();
        Log.e("", "Error: " + message);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(stream, true));
        Log.e("", stream.toString());
        String title = this.getResources().getText(R.string.alert_title_failure).toString();
        this.setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new ErrorDialogListener(this))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The screen always reports RESULT_CANCELED on back.
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
        if (this.playbackRequested) {
            this.previewPlayer.release();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static flag on EmptyStateActivity closes this screen on return. Otherwise the ad
        // resumes.
        if (EmptyStateActivity.finishRequested) {
            this.finish();
        } else {
            if (this.adView != null) {
                this.adView.resume();
            }

            this.trackPausedByActivity = false;
            MyApplication.currentScreen = 6;
        }
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }

        super.onPause();
        // Only the list player is paused here. The flag makes the next play click rebuild it from
        // the selection start.
        if (this.trackPlayer != null && this.trackPlayer.isPlaying()) {
            this.trackPlayer.pause();
            this.isPreviewPlaying = false;
            this.playPauseIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            this.trackPausedByActivity = true;
        }

    }

    /**
     * Two modes. With playFromStart, the track is reloaded and a fresh player prepared. Without
     * it, the current player toggles between playing and paused over the seek-bar range.
     */
    public final void selectTrack(int trackIndex, boolean playFromStart) {

        this.selectedTrackIndex = trackIndex;

        // Only the upper bound is capped. The callers' hasTracks checks keep the list non-empty.
        if (this.selectedTrackIndex > this.musicTracks.size() - 1) {
            this.selectedTrackIndex = this.musicTracks.size() - 1;
        }

        this.selectedTrack = (MusicTrack) this.musicTracks.get(this.selectedTrackIndex);
        this.currentTrackPath = this.selectedTrack.filePath;
        this.songNameText.setText(this.selectedTrack.title);
        if (playFromStart) {

            this.trackPausedByActivity = false;
            // The waveform decodes the new track in the background while the seek bar resets to
            // the full duration.
            new LoadSoundTask(this, this.currentTrackPath).execute();
            this.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(this.selectedTrack.duration)));
            this.rangeSeekBar.setSelectedMinValue(0);
            this.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(this.selectedTrack.duration)));
            this.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener(this, this));
            // The old player is stopped and freed so two tracks never overlap.
            if (this.trackPlayer != null) {
                this.isPreviewPlaying = false;
                this.playPauseIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                this.trackPlayer.stop();
                this.trackPlayer.reset();
                this.trackPlayer.release();
                this.trackPlayer = null;
            }
        }

        if (!playFromStart) {
            if (!this.isPreviewPlaying) {
                if (this.trackPlayer == null) {
                    // The range is checked in whole seconds. For example, thumbs at 2300 and 2900
                    // both give 2, so nothing plays and a toast is shown.
                    int min = this.rangeSeekBar.getSelectedMinValue();
                    int max = this.rangeSeekBar.getSelectedMaxValue();
                    int start = min / 1000;
                    int end = max / 1000;
                    if (end - start > 0) {
                        try {
                            this.playPauseIcon.setImageResource(R.drawable.ic_media_pause_dark);
                            this.trackPlayer = new MediaPlayer();
                            this.trackPlayer.setDataSource(this.selectedTrack.filePath);
                            this.trackPlayer.prepare();
                            this.trackPlayer.setOnPreparedListener(new TrackPreparedListener(this, this));
                            // A new player begins at the seek bar's lower thumb.
                            this.trackPlayer.seekTo(this.rangeSeekBar.getSelectedMinValue());
                        } catch (IOException e) {
                            this.trackFailed();
                            return;
                        }

                        this.isPreviewPlaying = true;
                    } else {
                        Toast.makeText(this, "max > min, can't play", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.isPreviewPlaying = true;
                    this.playPauseIcon.setImageResource(R.drawable.ic_media_pause_dark);
                    this.trackPlayer.start();
                    // Resuming also jumps back to the lower thumb, so a paused track restarts its
                    // range.
                    this.trackPlayer.seekTo(this.rangeSeekBar.getSelectedMinValue());
                }
            } else {
                this.isPreviewPlaying = false;
                // Pausing clears any animation on the play icon and shows the play image.
                this.playPauseIcon.clearAnimation();
                if (this.trackPlayer != null) {
                    this.trackPlayer.pause();
                    this.playPauseIcon.setVisibility(View.VISIBLE);
                    this.playPauseIcon.setImageResource(R.drawable.ic_media_play_dark);
                }
            }
        } else {
            try {
                this.trackPlayer = new MediaPlayer();
                this.trackPlayer.setDataSource(this.selectedTrack.filePath);
                this.trackPlayer.prepare();
                this.trackPlayer.setOnPreparedListener(new PreviewPreparedListener(this, this));
                this.playPauseIcon.setImageResource(R.drawable.ic_media_pause_dark);
            } catch (IOException e) {
                this.trackFailed();
                return;
            }

            this.isPreviewPlaying = true;
        }

        // The handler is recreated if it was cleared.
        if (this.handler == null) {
            this.handler = new Handler();
        }

        // A tick runnable is posted one second after each call.
        Runnable tickRunnable = new TickRunnable(this, this);
        this.handler.postDelayed(tickRunnable, 1000L);
    }

    /**
     * The list player could not open the track: it is freed, nothing plays, and the user is told.
     */
    private void trackFailed() {
        // Only called right after a new trackPlayer was assigned, so the release is on that new
        // player.
        this.trackPlayer.release();
        this.trackPlayer = null;
        this.playPauseIcon.setImageResource(R.drawable.ic_media_play_dark);
        Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static accessors that let other classes reach these fields.
     */
    static RangeSeekBar getRangeSeekBar(SdCardState context) {
        return context.rangeSeekBar;
    }

    static MediaPlayer getTrackPlayer(SdCardState context) {
        return context.trackPlayer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_play:
                if (this.hasTracks()) {
                    // After onPause paused the list player, play reloads the track from the start
                    // instead of resuming.
                    if (this.trackPausedByActivity) {
                        this.selectTrack(this.selectedTrackIndex, true);
                    } else {
                        this.selectTrack(this.selectedTrackIndex, false);
                    }
                }
                break;
            case R.id.iv_next:
                if (this.hasTracks()) {
                    // Next stops at the last track, and previous stops at the first. Either way
                    // the track reloads from the start.
                    if (this.selectedTrackIndex < this.musicTracks.size() - 1) {
                        ++this.selectedTrackIndex;
                    }
                    this.selectTrack(this.selectedTrackIndex, true);

                }
                break;
            case R.id.iv_previous:
                if (this.hasTracks()) {

                    if (this.selectedTrackIndex > 0) {
                        --this.selectedTrackIndex;
                    }
                    this.selectTrack(this.selectedTrackIndex, true);
                }

                break;
            case R.id.tv_add_music:
                // With no tracks, the button closes the screen. A path containing ".flac" is
                // refused with a toast.
                if (!this.hasTracks()) {
                    this.finish();
                } else if (((MusicTrack) this.musicTracks.get(this.selectedTrackIndex)).filePath.contains(".flac")) {
                    Toast.makeText(this.getApplicationContext(), "not_support_this_file", Toast.LENGTH_LONG).show();
                } else {
                    if (this.previewPlayer != null && this.previewPlayer.isPlaying()) {
                        // The waveform preview is paused before the cut begins. "temp" becomes
                        // temp1.mp3 in trimAndSave.
                        this.previewPlayer.pause();
                    }

                    this.trimAndSave("temp");
                }
            // The add-music case has no break and falls into this empty default.
            default:
        }
    }
}
