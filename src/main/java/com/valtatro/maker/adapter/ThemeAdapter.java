/*
 * Lists every Theme constant by title and, on a tap, makes it the app's theme and restarts frame
 * generation with it. select raises the shared STOP flag, empties videoFrames and lowers the flag.
 * It then starts SerCreatorIma with the theme as an extra and rewinds the preview's seek bar to
 * tick 0, so the preview starts over while the new frames arrive.
 */
package com.valtatro.maker.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.model.Theme;
import com.valtatro.maker.preview.PreviewVideoActivity;
import com.valtatro.maker.service.SerCreatorIma;
import com.valtatro.maker.util.ValueStore;

/** Lists the themes by title; a pick regenerates the frames with that transition. */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    private final PreviewVideoActivity activity;

    public ThemeAdapter(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        // The row count follows the enum, so a new Theme constant gets a row with no change here.
        return Theme.values().length;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
    }

    public void onBindViewHolder(Holder holder, int position) {
        final Theme theme = Theme.values()[position];
        holder.text.setText(theme.title);
        holder.text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ThemeAdapter.this.select(theme);
            }
        });
    }

    /** Stops the running generator, drops its frames and starts a new one from tick 0. */
    private void select(Theme theme) {
        this.activity.app.setSelectedTheme(theme);
        // The flag is raised around the clear so the running generator is told to stop adding
        // frames, and it is lowered before the new service starts so the new run is not told to
        // stop.
        ValueStore.getInstance().put("STOP", true);
        this.activity.app.videoFrames.clear();
        ValueStore.getInstance().put("STOP", false);
        Intent intent = new Intent(this.activity.getApplicationContext(), SerCreatorIma.class);
        intent.putExtra("selected_theme", theme);
        this.activity.startService(intent);
        SeekBar bar = (SeekBar) this.activity.findViewById(R.id.sbPlayTime);
        // Called directly with fromUser false to reset the preview's tick state at once;
        // setProgress then moves the thumb to match.
        this.activity.onProgressChanged(bar, 0, false);
        bar.setProgress(0);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            this.text = (TextView) view;
        }
    }
}
