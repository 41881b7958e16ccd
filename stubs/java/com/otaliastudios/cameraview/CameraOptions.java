/*
 * Stand-in for the CameraView library, written for this project from the app's calls.
 * What an opened camera supports; no camera ever opens here, so none is ever handed out.
 */
package com.otaliastudios.cameraview;

public class CameraOptions {
}
