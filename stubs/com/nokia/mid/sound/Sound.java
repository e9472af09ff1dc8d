package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which a Nokia phone brings and no registry serves: it
 * keeps the API's state (0 playing, 1 stopped) and makes no sound.
 */
public class Sound {

    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        // Stays 0 until stop(); a real Sound is stopped again when its play ends.
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
