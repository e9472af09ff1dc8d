package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which a Nokia phone brings and no registry
 * serves: the backlight and vibra are the phone's devices, so these calls do nothing here.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
    }

    public static void startVibra(int freq, long duration) {
    }

    public static void stopVibra() {
    }
}
