/*
 * Stand-in for Nokia's com.nokia.mid.sound.Sound, the phone's tone player (a device),
 * which no registry serves: it keeps the tone data it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
