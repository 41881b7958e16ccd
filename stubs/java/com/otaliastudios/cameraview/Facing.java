/*
 * Stand-in for the CameraView library, written for this project from the app's calls.
 * Which camera a CameraView would use.
 */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
