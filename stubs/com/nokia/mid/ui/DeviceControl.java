/*
 * Stand-in for Nokia's UI API, which no registry serves: instead of vibrating a phone, startVibra
 * prints one line with its two values.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + frequency + " " + duration);
    }
}
