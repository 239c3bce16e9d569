// Stands in for the outside audio-file decoder (com.audio.file.SoundFile): it decodes the file through
// Debian's ffmpeg into one gain per frame, and knows no byte offsets.
package com.audio.file;

import java.io.InputStream;
import java.util.Arrays;

public class SoundFile {

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;

    private final int[] frameGains;

    private SoundFile(int[] frameGains) {
        this.frameGains = frameGains;
    }

    /**
     * Decodes the file to mono 16-bit samples on the calling thread; each frame's gain is the root
     * mean square of its samples. Null when ffmpeg can't read the file.
     */
    public static SoundFile create(String path) {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", path, "-vn", "-ac", "1",
                    "-ar", String.valueOf(SAMPLE_RATE), "-f", "s16le", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            InputStream in = process.getInputStream();
            byte[] frame = new byte[SAMPLES_PER_FRAME * 2];
            int[] gains = new int[256];
            int count = 0;
            for (int read; (read = in.readNBytes(frame, 0, frame.length)) > 0; ) {
                long sum = 0;
                for (int i = 0; i + 1 < read; i += 2) {
                    long sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
                    sum += sample * sample;
                }
                if (count == gains.length) {
                    gains = Arrays.copyOf(gains, count * 2);
                }
                gains[count++] = (int) Math.sqrt(sum / (read / 2.0D));
            }
            return process.waitFor() == 0 ? new SoundFile(Arrays.copyOf(gains, count)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public int getNumFrames() {
        return this.frameGains.length;
    }

    public int[] getFrameGains() {
        return this.frameGains;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /** -1: no byte position is known for the frame. */
    public int getByteOffset(int frame) {
        return -1;
    }
}
