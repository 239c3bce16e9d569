/*
 * Shows each bundled track's name and, on a tap, copies that raw resource into the ffmpeg temp
 * directory. It then stores a MusicData pointing at the copy as the pending choice in
 * app.selectedMusic. Nothing plays or changes here; the music dialog's OK handler later moves the
 * pending choice into musicData.
 */
package com.valtatro.maker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.data.MusicData;
import com.valtatro.maker.preview.PreviewVideoActivity;
import com.valtatro.maker.util.AppUtils;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.IOException;

/** The bundled tracks; a pick copies the track to a file and makes it app.selectedMusic. */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
    /** The bundled tracks and their names; the first is the default music. */
    public static final int[] TRACKS = {R.raw.tone_a, R.raw.tone_b};
    /**
     * Index-aligned with TRACKS: getItemCount counts TRACKS while binding reads NAMES by the same
     * position, so both arrays must keep the same length.
     */
    public static final String[] NAMES = {"Tone A", "Tone B"};
    private final PreviewVideoActivity activity;

    public MusicAdapter(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        return TRACKS.length;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
    }

    public void onBindViewHolder(Holder holder, final int position) {
        holder.text.setText(NAMES[position]);
        holder.text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MusicData music = new MusicData();
                // The file name comes from the position, so tapping the same row again overwrites
                // the same copy; for example, the second track always goes to track_1.mp3.
                File file = new File(FileUtils.tempDirectory, "track_" + position + ".mp3");
                try {
                    music.trackPath = AppUtils.copyResource(MusicAdapter.this.activity, TRACKS[position], file).getAbsolutePath();
                } catch (IOException e) {
                    // If the copy fails, the earlier pending choice stays, so OK in the dialog
                    // applies the old pick or nothing.
                    return;
                }
                music.trackName = NAMES[position];
                // This is set last, only after a successful copy, so a new pending choice always
                // has its trackPath filled.
                MusicAdapter.this.activity.app.selectedMusic = music;
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            this.text = (TextView) view;
        }
    }
}
