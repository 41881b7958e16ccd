/*
 * Stand-in for the CameraView library, written for this project from the app's calls.
 * Camera events; the stand-in CameraView never opens a camera, so none of these is called.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
