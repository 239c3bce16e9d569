package com.valtatro.maker.preview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.editor.splice.video.maker.R;

/**
 * Shows the render of SerVideoCre: the video's name, the progress, then the saved file's path or
 * that the render failed. The state lives in static fields, so reports that come before this
 * screen opens still show.
 */
public class CreatingVideoActivity extends AppCompatActivity {

    static CreatingVideoActivity instance;
    static int percent;
    static String savedPath;
    static boolean failed;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;

    /**
     * Called on the main thread: savedPath is set when the video is saved, failed when the render
     * failed.
     */
    public static void report(int percent, String savedPath, boolean failed) {
        CreatingVideoActivity.percent = percent;
        CreatingVideoActivity.savedPath = savedPath;
        CreatingVideoActivity.failed = failed;
        if (instance != null) {
            instance.showState();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_creating_video);
        ((TextView) this.findViewById(R.id.tv_video_name)).setText(this.getIntent().getStringExtra("android.intent.extra.TEXT"));
        this.progressBar = (ProgressBar) this.findViewById(R.id.pb_creating);
        this.percentText = (TextView) this.findViewById(R.id.tv_percent);
        this.statusText = (TextView) this.findViewById(R.id.tv_status);
        instance = this;
        this.showState();
    }

    void showState() {
        this.progressBar.setProgress(percent);
        this.percentText.setText(percent + "%");
        this.statusText.setText(failed ? this.getString(R.string.video_failed)
                : savedPath != null ? this.getString(R.string.video_saved, savedPath) : this.getString(R.string.creating_video));
    }

    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
