/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * DeviceControl drives the phone's vibrator; here it hands the request on to the
 * host device (MicroEmulator). Only the members the game calls.
 */
package com.nokia.mid.ui;

import org.microemu.device.DeviceFactory;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        DeviceFactory.getDevice().vibrate((int) duration);
    }
}
