package com.nokia.mid.ui;

/*
 * Stand-in for the Nokia UI API's DeviceControl (no registry serves it): the phone's
 * backlight is a device that is not rebuilt here, so setLights only keeps and prints
 * the level it was asked for.
 */
public class DeviceControl {

	public static int lightLevel = 0;

	public static void setLights(int num, int level) {
		lightLevel = level;
		System.out.println("DeviceControl: lights " + num + " level " + level);
	}
}
