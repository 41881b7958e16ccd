/*
 * Has no layout of its own, only an action sheet that offers to take a photo or pick one from the
 * gallery, and it hands the chosen image back to its caller. PhotoUtil does the capture, cropping
 * and compression. Its activity results arrive in onActivityResult and are forwarded back to
 * PhotoUtil, which then reports through the PhotoCallback built in setUpView. A single image comes
 * back as the photo extra and several as the photos list, each with key_type echoed so the caller
 * can tell which slot asked. Choosing neither option finishes with no result set, which the caller
 * receives as cancelled.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.ProxyTools;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.widgets.alertview.AlertView;
import com.dorvotro.application.widgets.alertview.OnItemClickListener;
import com.dorvotro.application.widgets.photoouter.PhotoCallback;
import com.dorvotro.application.widgets.photoouter.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BaseActivity {


    /**
     * Wrapped by ProxyTools before use. Its success methods act only on the camera and gallery
     * request codes passed to PhotoUtil.start.
     */
    private PhotoCallback callback;
    private int type;
    private int width;
    private int height;
    private boolean needCrop;
    private int maxSelect;
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 5;
    private static final int REQUEST_CODE_GETIMAGE_BYGALLERY = 4;
    private static final int REQUEST_CODE_GETIMAGE_BYCROP = 6;
    private String picName = "upload.jpg";
    boolean isSuccess = false;
    private AlertView takePhotoAlertView;

    @Override
    protected void setUpContentView() {

    }

    @Override
    protected void setUpView() {
        callback = ProxyTools.getShowMethodInfoProxy(new PhotoCallback() {
            @Override
            public void onFail(String msg, Throwable r, int requestCode) {
                // A failure shows the message in a toast and leaves the activity open; a cancel
                // does nothing, so the activity stays open then too.
                ToastUtils.getInstance().showToast("出错了：" + msg);
            }

            @Override
            public void onCancel(int requestCode) {

            }

            @Override
            public void onSuccessSingle(String originalPath, String compressedPaht, int requestCode) {
                // Returns the compressed path, not the original. Single results set isCarame to
                // true and multi results set it to false, whatever the source of the picture.
                if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA || requestCode == REQUEST_CODE_GETIMAGE_BYGALLERY) {
                    L.d("compressedPaht:" + compressedPaht);
                    Intent intent = new Intent();
                    intent.putExtra("photo", compressedPaht);
                    intent.putExtra("isCarame", true);
                    intent.putExtra("key_type", type);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }

            @Override
            public void onSuccessMulti(List<String> originalPaths, List<String> compressedPaths, int requestCode) {
                if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA || requestCode == REQUEST_CODE_GETIMAGE_BYGALLERY) {

                    ArrayList<String> list = new ArrayList<>();
                    list.addAll(compressedPaths);
                    Intent intent = new Intent();
                    intent.putExtra("isCarame", false);
                    intent.putStringArrayListExtra("photos", list);
                    intent.putExtra("key_type", type);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The extras are read after the callback is built but before the sheet is shown, and they
        // are only used once an item is picked. needCrop defaults to true and maxSelect defaults
        // to 1.
        type = getIntent().getIntExtra("key_type", 0);
        needCrop = getIntent().getBooleanExtra("needCrop", true);

        maxSelect = getIntent().getIntExtra("maxSelect", 1);

        showChooseDialog();

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {


    }


    /**
     * Position 0 starts the camera and position 1 the gallery. Any other position, such as the
     * cancel entry, dismisses the sheet and finishes.
     */
    private void showChooseDialog() {
        takePhotoAlertView = new AlertView(null, null, getResources().getString(R.string.upload_alertview_cancle), null,
                new String[]{getResources().getString(R.string.upload_alertview_takephoto),
                        getResources().getString(R.string.upload_alertview_takeimage)},
                this,
                AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // The camera always takes one picture, with compression limits of 1080
                            // by 1920 and quality 80, and crops it when needCrop is true.
                            PhotoUtil.begin()
                                    .setFromCamera(true)
                                    .setMaxSelectCount(1)
                                    .setCompressMax(1080, 1920)  //控制大小
                                    .setCompressQuality(80) //控制质量
                                    .setNeedCropWhenOne(needCrop)   //设置单张时可裁剪
                                    .start(UploadActivity.this, REQUEST_CODE_GETIMAGE_BYCAMERA, callback);
                        } else if (position == 1) {//相册
                            // Cropping, unless the caller passed needCrop false, is turned on only
                            // for a single pick. Multi-select skips it and returns a "photos" list
                            // instead of "photo".
                            if (maxSelect == 1) {
                                PhotoUtil.begin()
                                        .setMaxSelectCount(1)
                                        .setNeedCropWhenOne(needCrop)   //设置单张时可裁剪
                                        .setCompressMax(1080, 1920)
                                        .setCompressQuality(80)
                                        .start(UploadActivity.this, REQUEST_CODE_GETIMAGE_BYGALLERY, callback);
                            } else {
                                // Any maxSelect other than 1 ends up here and is passed as the
                                // count, with no cropping.
                                PhotoUtil.begin()
                                        .setMaxSelectCount(maxSelect)
                                        .setCompressMax(1080, 1920)
                                        .setCompressQuality(80)
                                        .start(UploadActivity.this, REQUEST_CODE_GETIMAGE_BYGALLERY, callback);
                            }

                        } else {
                            takePhotoAlertView.dismiss();
                            finish();
                        }
                    }
                });
        takePhotoAlertView.show();
    }


    /**
     * Starts the system camera directly under code 5 and asks it to write the picture to a file
     * with the given name in the root of external storage. Any failure while building or starting
     * the intent is only printed.
     */
    public void camer(String name) {

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            File file = new File(Environment.getExternalStorageDirectory(), name);

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), name)));
            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 startActivityForResult 启动 Activity 后接收返回结果。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only PhotoUtil's own request codes are forwarded. PhotoUtil then calls the callback,
        // which may finish this activity, and the sheet is dismissed after any of these results.
        if (requestCode == PhotoUtil.REQUEST_CAMERA || requestCode == PhotoUtil.REQUEST_GALLERY
                || requestCode == PhotoUtil.REQUEST_CROP) {
            L.d("requestCode:" + requestCode);
            PhotoUtil.onActivityResult(UploadActivity.this, requestCode, resultCode, data);
            if (takePhotoAlertView != null) {
                takePhotoAlertView.dismiss();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the sheet here keeps it from outliving the activity; PhotoUtil.onDestory is
        // then called for its own cleanup.
        if (takePhotoAlertView != null) {
            takePhotoAlertView.dismiss();
        }
        PhotoUtil.onDestory();

    }
}
