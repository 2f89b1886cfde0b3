package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's tone player, which no registry serves. The phone's speaker is a device, so
 * this plain stand-in keeps the tune and plays nothing; it lets SoundPlayer run.
 */
public class Sound {
    private byte[] data;

    /**
     * The type argument is ignored here, while Nokia's Sound uses it to pick the data format.
     */
    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
