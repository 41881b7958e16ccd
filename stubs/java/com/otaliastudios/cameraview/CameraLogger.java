/*
 * Stand-in for the CameraView library, written for this project from the app's calls.
 * The library's log level switch; the stand-in logs nothing.
 */
package com.otaliastudios.cameraview;

public class CameraLogger {

    public static void setLogLevel(int logLevel) {
    }
}
