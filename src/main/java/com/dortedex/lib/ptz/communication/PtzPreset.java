package com.dortedex.lib.ptz.communication;

/**
 * A position stored on the device, by number and name.
 */
public class PtzPreset {
    private final int number;
    private final String name;

    public PtzPreset(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
