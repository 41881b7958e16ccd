/*
 * Full-screen camera screen built on the CameraView library. The camera is started in onResume,
 * stopped in onPause and released in onDestroy, so it runs only while the screen is in front. The
 * listener passes open, picture and video events to private handlers. tvChange switches between
 * the front and back cameras. toggleCamera does nothing while mCapturingPicture is true, and
 * onPicture clears that flag.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.L;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;

public class CameraViewActivity extends BaseActivity {


    CameraView cameraView;

    TextView tvTake;

    TextView tvPhotos;

    TextView tvChange;

    /**
     * Read by toggleCamera and reset to false when a picture arrives.
     */
    private boolean mCapturingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar for the preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_cameraview);
    }

    @Override
    protected void setUpView() {
        CameraLogger.setLogLevel(0);
        cameraView = findViewById(R.id.cameraView);
        cameraView.addCameraListener(new CameraListener() {

            @Override
            public void onCameraOpened(CameraOptions options) {
                onOpened();
            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                onPicture(jpeg);
            }

            @Override
            public void onVideoTaken(File video) {
                // The library's own handling runs before the local handler.
                super.onVideoTaken(video);
                onVideo(video);
            }
        });

        tvTake = findViewById(R.id.tvTake);
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tvPhotos = findViewById(R.id.tvPhotos);

        tvChange = findViewById(R.id.tvChange);
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera();
            }
        });

    }

    private void onOpened() {
    }

    private void onPicture(byte[] jpeg) {
        // Clearing the flag lets the camera toggle work again once a picture has arrived.
        mCapturingPicture = false;
        System.currentTimeMillis();
    }

    private void onVideo(File video) {

    }

    private void toggleCamera() {
        // No switch happens while the flag is set.
        if (mCapturingPicture) return;
        // toggleFacing returns the facing it switched to, and only that value is logged.
        switch (cameraView.toggleFacing()) {
            case BACK:
                L.d("Switched to back camera!");
                break;
            case FRONT:
                L.d("Switched to front camera!");
                break;
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting here and stopping in onPause pairs camera use with the visible lifecycle.
        cameraView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera view's resources after the base teardown.
        cameraView.destroy();
    }
}
