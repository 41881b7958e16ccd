package com.dorvotro.application.widgets.photoouter;

import java.util.List;

/**
 * Every callback carries requestCode, so one receiver can tell apart several pick or capture
 * requests.
 */
public interface PhotoCallback {
    /**
     * 选择或拍摄成功（单选）
     *
     * @param photoUri        照片或视频路径
     * @param thumbnailPhotoUri 缩略图路径
     */
    void onSuccessSingle(String photoUri, String thumbnailPhotoUri, int requestCode);

    /**
     * 选择或拍摄成功(多选)
     *
     * @param photoUris         照片路径集合
     * @param thumbnailPhotoUri 缩略图路径集合
     */
    void onSuccessMulti(List<String> photoUris, List<String> thumbnailPhotoUri, int requestCode);

    /**
     * 选择或拍摄错误
     *
     * @param msg       错误信息
     * @param throwable 错误神情
     */
    void onFail(String msg, Throwable throwable,int requestCode);

    /**
     * 选择图片或者视频取消
     */
    void onCancel(int requestCode);
}
