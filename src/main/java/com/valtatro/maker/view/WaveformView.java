/*
 * Converts between pixels, seconds and milliseconds at one of five zoom levels, each a fixed
 * number of pixels per sound-file frame. Selection bounds, scroll offset and playback position are
 * all given in those pixels by setParameters and setPlayback, which only store the values, so a
 * redraw needs an invalidate from outside. Drawing builds cachedHeights from the frame gains when
 * needed, paints the columns inside the offset window, the playback line and second labels, then
 * calls onWaveformChanged. Touches pass through a VelocityTracker so each release is reported as
 * either a fling or a touch end.
 */
package com.valtatro.maker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.audio.file.SoundFile;

/**
 * Draws a sound file's frame gains as a waveform, one column per pixel at the current zoom, with
 * the selection, the playback position and second labels. Touches and flings go to its
 * {@link WaveformListener}. Without a sound file it draws nothing and is 0 pixels long.
 */
public class WaveformView extends View {

    /** Pixels per sound-file frame at each zoom level. */
    private static final double[] ZOOMS = {0.25D, 0.5D, 1.0D, 2.0D, 4.0D};

    /** Gains per pixel at the current zoom, 0 to 1; rebuilt when null. */
    public float[] cachedHeights;
    /**
     * Screen density, used only to space the second labels in dp; it is set from outside and is 1
     * by default.
     */
    public float density = 1.0F;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean hasSoundFile;
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private SoundFile soundFile;
    /**
     * Index into ZOOMS; it starts at 2, which is one pixel per frame.
     */
    private int zoomLevel = 2;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Pixel of the full waveform at the view's left edge. It may be negative; drawing then starts
     * at pixel 0, further right on screen.
     */
    private int offset;
    private int playbackPosition = -1;
    private WaveformListener listener;
    private VelocityTracker velocityTracker;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedPaint.setColor(Color.rgb(63, 81, 181));
        this.unselectedPaint.setColor(Color.GRAY);
        this.playbackPaint.setColor(Color.WHITE);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(12.0F);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        this.hasSoundFile = soundFile != null;
        // Drops the heights so the next draw rebuilds them for the new file; a null file makes
        // every conversion return 0.
        this.cachedHeights = null;
    }

    public int getMaxPixels() {
        // Full waveform length: 1000 frames at zoom 2.0 give 2000 pixels.
        return this.hasSoundFile ? (int) (this.soundFile.getNumFrames() * ZOOMS[this.zoomLevel]) : 0;
    }

    public double pixelToSeconds(int pixels) {
        // Seconds = pixels × samples per frame ÷ (sample rate × pixels per frame). With 1152
        // samples per frame, 44100 Hz and zoom 1.0, 100 px ≈ 2.61 s.
        return this.hasSoundFile ? pixels * (double) this.soundFile.getSamplesPerFrame() / (this.soundFile.getSampleRate() * ZOOMS[this.zoomLevel]) : 0.0D;
    }

    public int secondsToPixel(double seconds) {
        // Inverse of pixelToSeconds. Adding 0.5 before truncating rounds to the nearest pixel for
        // non-negative seconds.
        return this.hasSoundFile ? (int) (seconds * this.soundFile.getSampleRate() * ZOOMS[this.zoomLevel] / this.soundFile.getSamplesPerFrame() + 0.5D) : 0;
    }

    public int pixelToMillis(int pixels) {
        return (int) (this.pixelToSeconds(pixels) * 1000.0D + 0.5D);
    }

    public int millisToPixel(int millis) {
        return this.secondsToPixel(millis / 1000.0D);
    }

    public boolean canZoomIn() {
        return this.hasSoundFile && this.zoomLevel < ZOOMS.length - 1;
    }

    public boolean canZoomOut() {
        return this.hasSoundFile && this.zoomLevel > 0;
    }

    public void zoomIn() {
        if (this.canZoomIn()) {
            this.zoomLevel++;
            // The heights depend on the zoom, so the cache is dropped; stored selection, offset
            // and playback pixels are not rescaled here.
            this.cachedHeights = null;
            this.invalidate();
        }
    }

    public void zoomOut() {
        if (this.canZoomOut()) {
            this.zoomLevel--;
            this.cachedHeights = null;
            this.invalidate();
        }
    }

    public void setParameters(int start, int end, int offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    /** The playback position in pixels, or -1 for none. */
    public void setPlayback(int position) {
        this.playbackPosition = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.listener == null) {
            return super.onTouchEvent(event);
        }
        // The tracker is made on the first event of a gesture and recycled at its end.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                this.listener.onWaveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second. A release faster than the system's minimum fling
                // speed is reported as a fling, otherwise as a touch end, never both.
                this.velocityTracker.computeCurrentVelocity(1000);
                float velocity = this.velocityTracker.getXVelocity();
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                if (Math.abs(velocity) > ViewConfiguration.get(this.getContext()).getScaledMinimumFlingVelocity()) {
                    this.listener.onWaveformFling(velocity);
                } else {
                    this.listener.onWaveformTouchEnd();
                }
                break;
            default:
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.hasSoundFile) {
            if (this.cachedHeights == null) {
                this.computeHeights();
            }
            int width = this.getMeasuredWidth();
            int center = this.getMeasuredHeight() / 2;
            // Visits only pixels that exist in the cache and fall inside offset..offset+width.
            for (int i = Math.max(this.offset, 0); i < Math.min(this.offset + width, this.cachedHeights.length); i++) {
                int x = i - this.offset;
                // The half-height is scaled to just under half the view. The bar spans center−half
                // to center+1+half, so a silent frame still draws one pixel.
                float half = this.cachedHeights[i] * (center - 1);
                // The selection is half-open: the start pixel is in, the end pixel is out.
                Paint paint = i >= this.selectionStart && i < this.selectionEnd ? this.selectedPaint : this.unselectedPaint;
                canvas.drawRect(x, center - half, x + 1, center + 1 + half, paint);
            }
            if (this.playbackPosition >= 0) {
                canvas.drawRect(this.playbackPosition - this.offset, 0, this.playbackPosition - this.offset + 1, this.getMeasuredHeight(), this.playbackPaint);
            }
            // Second labels at least 50 dp apart.
            int step = 1;
            // Doubles the step from one second until it clears 50 dp. The 1<<20 cap ends the loop
            // if that is never reached. Example: 1152 samples per frame, 44100 Hz, zoom 1.0,
            // density 1: one second is 38 px, so the step becomes 2 s at 77 px.
            while (this.secondsToPixel(step) < 50 * this.density && step < (1 << 20)) {
                step *= 2;
            }
            // Starts at the last multiple of step at or before the left edge, so the first label
            // may sit partly off screen, and stops past the right edge.
            for (int s = (int) this.pixelToSeconds(this.offset) / step * step; this.secondsToPixel(s) - this.offset < width; s += step) {
                // Setting the baseline at the text size puts the labels along the top.
                canvas.drawText(String.valueOf(s), this.secondsToPixel(s) - this.offset, this.textPaint.getTextSize(), this.textPaint);
            }
        }
        if (this.listener != null) {
            // Called after every draw, with or without a sound file.
            this.listener.onWaveformChanged();
        }
    }

    private void computeHeights() {
        int[] gains = this.soundFile.getFrameGains();
        // Starting at 1 keeps the divisor positive when every gain is 0.
        int maxGain = 1;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
        this.cachedHeights = new float[this.getMaxPixels()];
        for (int p = 0; p < this.cachedHeights.length; p++) {
            // Each pixel takes the gain of the frame it falls in, capped at the last frame. At
            // zoom 0.25, pixel 3 reads frame 12; at 4.0, pixels 0–3 all read frame 0.
            this.cachedHeights[p] = gains[Math.min((int) (p / ZOOMS[this.zoomLevel]), gains.length - 1)] / (float) maxGain;
        }
    }
}
