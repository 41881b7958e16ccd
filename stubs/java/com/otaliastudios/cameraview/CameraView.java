/*
 * Stand-in for the CameraView library, written for this project from the app's calls.
 * Camera hardware is a device outside this project: this is a plain, empty View. start() opens
 * no camera, so listeners are never called; toggleFacing only switches the remembered facing.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {

    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Switches between the back and front camera and returns the new facing. */
    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
        listeners.clear();
    }
}
