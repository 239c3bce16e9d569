/*
 * Lists the activity's secondsOptions as whole seconds and applies a tapped choice. The choice is
 * stored in both the activity and the app, where it sets the tick length. The shown end time and
 * the seek bar's range in ticks are then recomputed from it.
 */
package com.valtatro.maker.preview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;

import static com.valtatro.maker.service.SerCreatorIma.TRANSITION_FRAMES;

/** Lists the seconds-per-image choices; a pick changes the tick length and the end time. */
final class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.Holder> {
    private final PreviewVideoActivity activity;

    DurationAdapter(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        return this.activity.secondsOptions.length;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
    }

    public void onBindViewHolder(Holder holder, int position) {
        final float seconds = this.activity.secondsOptions[position];
        // The cast drops any fraction, so 2.5 would show as 2 s.
        holder.text.setText((int) seconds + " s");
        holder.text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DurationAdapter.this.select(seconds);
            }
        });
    }

    private void select(float seconds) {
        this.activity.secondsPerImage = seconds;
        this.activity.app.setSecondsPerImage(seconds);
        // Each image gets the full seconds except the last, which has no following transition.
        // With 3 images at 2 s and 10 hold frames, frameDuration is 2/31 and end is (int)(6 −
        // 21·2/31) = (int)4.645 = 4, shown as 00:04.
        int end = (int) ((float) this.activity.images.size() * seconds - MyApplication.frameDuration * TRANSITION_FRAMES);
        this.activity.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
        // The bar counts ticks: every image but the last has hold plus transition ticks, and the
        // last only its hold, for example 2·31 + 10 = 72 for 3 images.
        this.activity.seekBar.setMax((this.activity.images.size() - 1) * (MyApplication.holdFrames + TRANSITION_FRAMES) + MyApplication.holdFrames);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            this.text = (TextView) view;
        }
    }
}
