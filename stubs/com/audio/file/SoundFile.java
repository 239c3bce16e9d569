// Stands in for the outside audio-file decoder (com.audio.file.SoundFile). It decodes nothing: it
// holds the per-frame gains it is given, and knows no byte offsets.
package com.audio.file;

public class SoundFile {

    private final int[] frameGains;
    private final int sampleRate;
    private final int samplesPerFrame;

    public SoundFile(int[] frameGains, int sampleRate, int samplesPerFrame) {
        this.frameGains = frameGains;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
    }

    public int getNumFrames() {
        return this.frameGains.length;
    }

    public int[] getFrameGains() {
        return this.frameGains;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getSamplesPerFrame() {
        return this.samplesPerFrame;
    }

    /** -1: no byte position is known for the frame. */
    public int getByteOffset(int frame) {
        return -1;
    }
}
