package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, the phone's speaker, which no registry serves. It is a
 * device, so this plain stand-in takes the tune and plays no audio.
 */
public class Sound {

    public Sound(byte[] data, int type) {
    }

    /**
     * Plays nothing, unlike Nokia's Sound, which sounds the tune.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
