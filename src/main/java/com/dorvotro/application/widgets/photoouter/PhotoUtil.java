package com.dorvotro.application.widgets.photoouter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a photo with the camera app or picks pictures from the gallery, optionally lets the user
 * crop a single picture, compresses the result and hands the paths to a PhotoCallback.
 * <pre>
 * PhotoUtil.begin().setFromCamera(true).setMaxSelectCount(1).setCompressMax(1080, 1920)
 *         .setCompressQuality(80).setNeedCropWhenOne(true).start(activity, requestCode, callback);
 * </pre>
 * The activity passes its results for this class's request codes (3 camera, 4 gallery, 69 crop)
 * to onActivityResult, and calls onDestory when it goes away. The callback gets the requestCode
 * given to start: onSuccessSingle(original path, compressed path) for one picture,
 * onSuccessMulti(original paths, compressed paths) when more than one may be picked, onCancel
 * when the user backs out, onFail with a message otherwise.
 * <p>
 * Files are kept in the app's cache ("photo" under the external cache, or the internal cache
 * without one) and shared with the camera and crop apps through MyFileProvider, authority
 * "${packageName}.fileprovider", paths in res/xml/file_paths.xml.
 */
public class PhotoUtil {

    public static final int REQUEST_CAMERA = 3;
    public static final int REQUEST_GALLERY = 4;
    public static final int REQUEST_CROP = 69;

    private static final String PHOTO_DIR = "photo";

    /**
     * The request whose result is awaited; onActivityResult is static, so it is kept here.
     */
    private static PhotoUtil current;

    private boolean fromCamera = false;
    private int maxSelectCount = 1;
    /**
     * 0 means no limit.
     */
    private int compressMaxWidth = 0;
    private int compressMaxHeight = 0;
    private int compressQuality = 90;
    private boolean needCropWhenOne = false;

    private int requestCode;
    private PhotoCallback callback;
    private File cameraFile;
    private File cropFile;

    private PhotoUtil() {
    }

    public static PhotoUtil begin() {
        return new PhotoUtil();
    }

    /**
     * True takes a photo with the camera; false (the default) picks from the gallery.
     */
    public PhotoUtil setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
        return this;
    }

    /**
     * More than 1 lets several pictures be picked from the gallery and reports them through
     * onSuccessMulti, keeping at most this many.
     */
    public PhotoUtil setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return this;
    }

    /**
     * The compressed picture fits in maxWidth by maxHeight, either way round (the longer side
     * of the picture against the larger bound); smaller pictures keep their size.
     */
    public PhotoUtil setCompressMax(int maxWidth, int maxHeight) {
        this.compressMaxWidth = maxWidth;
        this.compressMaxHeight = maxHeight;
        return this;
    }

    /**
     * JPEG quality of the compressed picture, 0 to 100.
     */
    public PhotoUtil setCompressQuality(int quality) {
        this.compressQuality = quality;
        return this;
    }

    /**
     * When a single picture is taken or picked, opens the system crop screen first (if the device
     * has one; otherwise the picture is used as it is).
     */
    public PhotoUtil setNeedCropWhenOne(boolean needCropWhenOne) {
        this.needCropWhenOne = needCropWhenOne;
        return this;
    }

    public void start(Activity activity, int requestCode, PhotoCallback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        current = this;

        Intent intent;
        int internalCode;
        if (fromCamera) {
            cameraFile = newFile(activity, "IMG_");
            Uri uri;
            try {
                uri = getUri(activity, cameraFile);
            } catch (IllegalArgumentException e) {
                fail("无法创建照片文件", e);
                return;
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            internalCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (maxSelectCount > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            internalCode = REQUEST_GALLERY;
        }

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(fromCamera ? "没有可用的相机" : "没有可用的相册", null);
            return;
        }
        try {
            activity.startActivityForResult(intent, internalCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            fail(fromCamera ? "无法打开相机" : "无法打开相册", e);
        }
    }

    /**
     * Passes on the activity's result for requestCode 3, 4 or 69; other codes, or no request
     * awaiting a result, are ignored.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PhotoUtil util = current;
        if (util == null) {
            return;
        }
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        util.handleResult(activity, requestCode, resultCode, data);
    }

    /**
     * Drops the request awaiting a result, so its callback is not kept past the activity.
     */
    public static void onDestory() {
        current = null;
    }

    private void handleResult(Activity activity, int internalCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            current = null;
            if (callback != null) {
                callback.onCancel(requestCode);
            }
            return;
        }
        if (internalCode == REQUEST_CAMERA) {
            if (cameraFile == null || !cameraFile.exists() || cameraFile.length() == 0) {
                fail("拍照失败", null);
                return;
            }
            List<File> files = new ArrayList<>();
            files.add(cameraFile);
            onPicked(activity, files);
        } else if (internalCode == REQUEST_GALLERY) {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data == null ? null : data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty()) {
                fail("未选择图片", null);
                return;
            }
            int max = Math.max(1, maxSelectCount);
            List<File> files = new ArrayList<>();
            try {
                for (int i = 0; i < uris.size() && i < max; i++) {
                    files.add(copyToFile(activity, uris.get(i)));
                }
            } catch (IOException e) {
                fail("读取图片失败", e);
                return;
            }
            onPicked(activity, files);
        } else {
            if (cropFile == null || !cropFile.exists() || cropFile.length() == 0) {
                fail("裁剪失败", null);
                return;
            }
            deliverSingle(activity, cropFile);
        }
    }

    private void onPicked(Activity activity, List<File> files) {
        if (maxSelectCount > 1) {
            deliverMulti(activity, files);
            return;
        }
        File file = files.get(0);
        if (needCropWhenOne && startCrop(activity, file)) {
            return;
        }
        deliverSingle(activity, file);
    }

    /**
     * Returns false when the device has no crop screen or it cannot be opened.
     */
    private boolean startCrop(Activity activity, File source) {
        cropFile = newFile(activity, "CROP_");
        Uri inUri;
        Uri outUri;
        try {
            inUri = getUri(activity, source);
            outUri = getUri(activity, cropFile);
        } catch (IllegalArgumentException e) {
            return false;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output URI goes into the ClipData as well, so that the write grant covers it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    private void deliverSingle(Activity activity, File file) {
        File compressed;
        try {
            compressed = compress(activity, file);
        } catch (IOException e) {
            fail("图片压缩失败", e);
            return;
        }
        current = null;
        if (callback != null) {
            callback.onSuccessSingle(file.getAbsolutePath(), compressed.getAbsolutePath(), requestCode);
        }
    }

    private void deliverMulti(Activity activity, List<File> files) {
        List<String> originals = new ArrayList<>();
        List<String> compressedPaths = new ArrayList<>();
        try {
            for (File file : files) {
                originals.add(file.getAbsolutePath());
                compressedPaths.add(compress(activity, file).getAbsolutePath());
            }
        } catch (IOException e) {
            fail("图片压缩失败", e);
            return;
        }
        current = null;
        if (callback != null) {
            callback.onSuccessMulti(originals, compressedPaths, requestCode);
        }
    }

    private void fail(String msg, Throwable throwable) {
        current = null;
        if (callback != null) {
            callback.onFail(msg, throwable, requestCode);
        }
    }

    /**
     * Decodes the picture no larger than the compress bounds need, turns it upright from its EXIF
     * orientation, and writes it as a JPEG at the compress quality.
     */
    private File compress(Context context, File source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("不是图片文件");
        }

        int degrees = readDegrees(source);
        // Bounds are checked against the picture as it will be shown.
        int shownWidth = degrees % 180 == 0 ? width : height;
        int shownHeight = degrees % 180 == 0 ? height : width;
        float scale = 1f;
        if (compressMaxWidth > 0 && compressMaxHeight > 0) {
            int longBound = Math.max(compressMaxWidth, compressMaxHeight);
            int shortBound = Math.min(compressMaxWidth, compressMaxHeight);
            int longSide = Math.max(shownWidth, shownHeight);
            int shortSide = Math.min(shownWidth, shownHeight);
            scale = Math.min(1f, Math.min((float) longBound / longSide, (float) shortBound / shortSide));
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= width * scale && height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }

        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }

        File target = newFile(context, "CMP_");
        OutputStream out = new FileOutputStream(target);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
        } finally {
            out.close();
            result.recycle();
        }
        return target;
    }

    private static int readDegrees(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Copies a picked picture into the photo folder, so that it has a path and can be handed to
     * the crop screen.
     */
    private static File copyToFile(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取 " + uri);
        }
        File target = newFile(context, "PICK_");
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

    private static int fileIndex = 0;

    private static File newFile(Context context, String prefix) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, PHOTO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileIndex++;
        return new File(dir, prefix + System.currentTimeMillis() + "_" + fileIndex + ".jpg");
    }

    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
