/*
 * Loads images into ImageViews with Glide from URLs, files or resource ids, optionally appending
 * the requested width to the URL, and sets placeholders, circle or round-corner transforms, or GIF
 * decoding. Every method first reads the "KEY_PREF_WIFI_PICTURE_ON" preference: when it is on,
 * Glide is called only if NetworkUtil reports a Wi-Fi connection; when it is off, the load always
 * runs. The check is repeated per call, so a change to the setting applies to the next load.
 */
package com.dorvotro.application.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvotro.application.R;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.NetworkUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;

import java.io.File;

/**
 * Glide
 *
 */

public class GlideImgManager {

    /**
     * 加载比例图片
     *
     * @param url       原始图片地址
     * @param erroImg   出错时的图片
     * @param emptyImg  加载为空时的图片
     * @param width     要求的图片宽度
     */
    public static void loadImage(Context context, String url, int erroImg, int emptyImg, ImageView iv, int width, int height) {
        // Width goes in as a query parameter when the URL already has one, otherwise as an extra
        // path segment: with width 300, "a.jpg?v=1" becomes "a.jpg?v=1&width=300", while "a.jpg"
        // becomes "a.jpg/300". Null or empty URLs are passed on unchanged.
        if (!StringUtils.isNullOrEmpty(url)) {
            if (url.contains("?")){
                url = url + "&width=" + width;
            } else {
                url = url + "/" + width;
            }
        }

        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON", false);
        // With the preference on and no Wi-Fi, Glide is never called, so iv keeps whatever it
        // already shows and does not even get the placeholder.
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                Glide.with(context)
                        .load(url)
                        .placeholder(emptyImg)
                        .error(erroImg)
                        .into(iv);
            }
        } else {
            // emptyImg is shown while loading and erroImg if the request fails; both are drawable
            // resource ids.
            Glide.with(context)
                    .load(url)
                    .placeholder(emptyImg)
                    .error(erroImg)
                    .into(iv);
        }

    }

    /**
     * @param url       原始图片地址
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Same Wi-Fi gating as above; the URL is used unchanged, and the shared empty_photo
        // drawable serves as both placeholder and error image, with Glide's default cross-fade.
        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                Glide.with(context)
                        .load(url)
                        .crossFade()
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(imageView);
        }

    }

    /**
     * @param url       原始图片地址
     */
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        // Unlike the first overload, a URL without a query string gets "?width=" instead of a path
        // segment, so width 200 turns "a.jpg" into "a.jpg?width=200".
        if (!StringUtils.isNullOrEmpty(url)) {
            if (url.contains("?")){
                url = url + "&width=" + width;
            } else {
                url = url + "?width=" + width;
            }
        }
        // Logged at error level, but only when L.DEBUG is true.
        L.e("loadImageurl:" + url);
        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                // override asks Glide to size the result to width by height pixels instead of the
                // view's measured size.
                Glide.with(context)
                        .load(url)
                        .override(width, height)
                        .crossFade()
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(url)
                    .override(width, height)
                    .crossFade()
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(imageView);
        }

    }

    /**
     * @param url       原始图片地址
     */
    public static void loadGifImage(Context context, String url, ImageView imageView, int width, int height) {
        // Uses the path-segment form for URLs without a query, like the first overload, so "a.gif"
        // with width 100 becomes "a.gif/100".
        if (!StringUtils.isNullOrEmpty(url)) {
            if (url.contains("?")){
                url = url + "&width=" + width;
            } else {
                url = url + "/" + width;
            }

        }

        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                // asGif decodes the response as an animated GIF, and DiskCacheStrategy.SOURCE
                // caches the original downloaded data rather than a transformed result.
                Glide.with(context)
                        .load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(imageView);
        }

    }

    /**
     * @param url       原始图片地址
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView, int width, int height) {
        // Appends the width in the "?width=" form, like the sized loadImage overload.
        if (!StringUtils.isNullOrEmpty(url)) {
            if (url.contains("?")){
                url = url + "&width=" + width;
            } else {
                url = url + "?width=" + width;
            }
        }

        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                // The image is shown without animation, center-cropped, and passed through a new
                // GlideCircleTransform built from the given context on each call.
                Glide.with(context)
                        .load(url)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }

    }

    /**
     * @param url       原始图片地址
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView) {

        // Same circular load as the sized variant, but the URL is left unchanged.
        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                Glide.with(context)
                        .load(url)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }

    }

    /**
     * @param url       原始图片地址
     */
    public static void loadRoundCornerImage(Context context, String url, ImageView imageView, int width, int height) {
        // Path-segment width form again; the result goes through GlideRoundTransform with the
        // fixed argument 10 and fades in over 1000 ms.
        if (!StringUtils.isNullOrEmpty(url)) {
            if (url.contains("?")){
                url = url + "&width=" + width;
            } else {
                url = url + "/" + width;
            }
        }

        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .transform(new GlideRoundTransform(context, 10))
                        .crossFade(1000)
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .transform(new GlideRoundTransform(context, 10))
                    .crossFade(1000)
                    .into(imageView);
        }

    }

    /**
     * @param file      原始图片文件
     */
    public static void loadImage(Context context, File file, ImageView imageView) {

        // A local file is loaded with Glide's defaults, yet still under the Wi-Fi-only preference,
        // so with it on and no Wi-Fi, even local files are not shown.
        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                Glide.with(context)
                        .load(file)
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(file)
                    .into(imageView);
        }

    }

    /**
     * @param resourceId 原始图片资源
     */
    public static void loadImage(Context context, int resourceId, ImageView imageView) {

        // A drawable resource id gets the same gating and is passed straight to Glide, with no
        // placeholder or transform.
        boolean isWifiToggleOn = PrefUtils.getBoolean(context, "KEY_PREF_WIFI_PICTURE_ON",
                false);
        if (isWifiToggleOn) {
            if (NetworkUtil.isWifiConnected(context)) {
                Glide.with(context)
                        .load(resourceId)
                        .into(imageView);
            }
        } else {
            Glide.with(context)
                    .load(resourceId)
                    .into(imageView);
        }

    }

}
