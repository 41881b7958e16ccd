/*
 * Starts activities by class with an Intent, either plainly, with a Bundle copied into the extras,
 * or with a single string under the key "skip_flag". The startIntentForResult variants launch
 * through the given activity, so its onActivityResult receives the outcome.
 */
package com.dorvotro.application.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 用于Activity跳转的辅助类
 */
@SuppressLint("NewApi")
public class ISkipActivityUtil {

	public static void startIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);

	}

	/**
	 * The target activity reads the entries of data from its own intent extras.
	 */
	public static void startIntent(Context context, Class<?> cls, Bundle data) {
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(context, cls);
		context.startActivity(intent);

	}

	/**
	 * The receiving activity must read this value under the exact key "skip_flag".
	 */
	public static void startIntent(Context context, Class<?> cls,
			String skipFlag) {
		Intent intent = new Intent();
		intent.putExtra("skip_flag", skipFlag);
		intent.setClass(context, cls);
		context.startActivity(intent);
	}

	/**
	 * requestCode is returned to the activity's onActivityResult.
	 */
	public static void startIntentForResult(Activity activity, Context context,
			Class<?> cls, int requestCode) {
		// context only resolves the target class; the launch, and so the result callback, goes
		// through activity.
		Intent intent = new Intent();
		intent.setClass(context, cls);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as the overload above, but also copies data into the intent's extras.
	 */
	public static void startIntentForResult(Activity activity,
			Context context, Class<?> cls, Bundle data, int requestCode) {
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(context, cls);
		activity.startActivityForResult(intent, requestCode);
	}
}
