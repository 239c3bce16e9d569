/*
 * Backs the music list RecyclerView. allTracks is the list passed in, and shownTracks is a copy
 * narrowed by filterTracks. Each row carries its MusicTrack as a tag, and a tap maps that tag back
 * to its index in allTracks for the AudioCallback. The callback therefore gets full-list indices
 * whatever the search shows.
 */
package com.valtatro.maker.preview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.model.MusicTrack;
import com.valtatro.maker.util.AudioCallback;

import java.util.ArrayList;

/**
 * The device's tracks by title, narrowed by the search text. A tapped row is selected and played
 * by its index in the full list.
 */
final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final ArrayList allTracks;
    private final ArrayList shownTracks;
    private final AudioCallback callback;

    TrackAdapter(Context context, Activity activity, ArrayList tracks, AudioCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.allTracks = tracks;
        // A separate list, so clearing it while filtering leaves the caller's list intact.
        this.shownTracks = new ArrayList<>(tracks);
        this.callback = callback;
    }

    static void filterTracks(TrackAdapter adapter, String text) {
        // Lower-casing both sides makes matching case-insensitive, and an empty query matches
        // every title and so restores the full list.
        String query = text.toLowerCase();
        adapter.shownTracks.clear();
        for (Object track : adapter.allTracks) {
            // String.valueOf turns a null title into the text "null" instead of throwing.
            if (String.valueOf(((MusicTrack) track).title).toLowerCase().contains(query)) {
                adapter.shownTracks.add(track);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(this.inflater.inflate(R.layout.item_sd_track, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicTrack track = (MusicTrack) this.shownTracks.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(track.title);
        row.setTag(track);
        row.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return this.shownTracks.size();
    }

    @Override
    public void onClick(View row) {
        // indexOf finds the row because shownTracks holds the same MusicTrack references as
        // allTracks.
        this.callback.selectTrack(this.allTracks.indexOf(row.getTag()), true);
    }
}
