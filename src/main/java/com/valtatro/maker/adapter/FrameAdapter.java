/*
 * Fills a list with one tile per overlay choice and, on a tap, passes that tile's drawable id to
 * the preview's setFrame. The position in FRAMES is both the row index and the choice, so the row
 * count follows the array and a tap reports exactly the entry that was bound.
 */
package com.valtatro.maker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.preview.PreviewVideoActivity;

/** "None" (-1) and the bundled overlay frames; a pick lays that frame over the preview. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    /**
     * Position 0 holds -1, the same value MyApplication.frameResource uses for no overlay, so
     * picking it clears the frame.
     */
    static final int[] FRAMES = {-1, R.drawable.frame_red, R.drawable.frame_blue, R.drawable.frame_gold};
    private final PreviewVideoActivity activity;

    public FrameAdapter(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        return FRAMES.length;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false));
    }

    public void onBindViewHolder(Holder holder, int position) {
        final int resourceId = FRAMES[position];
        // The -1 entry has no drawable, and the image is cleared because a recycled holder may
        // still show another frame.
        if (resourceId == -1) {
            holder.image.setImageDrawable(null);
        } else {
            holder.image.setImageResource(resourceId);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FrameAdapter.this.activity.setFrame(resourceId);
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            // The item_frame layout must inflate to an ImageView itself, or this cast fails.
            this.image = (ImageView) view;
        }
    }
}
