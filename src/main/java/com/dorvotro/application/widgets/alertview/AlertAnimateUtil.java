/*
 * Picks an animation resource from a gravity and an in/out flag: a slide for bottom gravity, a
 * fade for center gravity.
 */
package com.dorvotro.application.widgets.alertview;

import android.view.Gravity;

import com.dorvotro.application.R;

public class AlertAnimateUtil {
	private static final int INVALID = -1;

	static int getAnimationResource(int gravity, boolean in) {
		int resourceId = INVALID;
		// Gravity is matched exactly, so a combined value such as BOTTOM with a horizontal flag
		// falls through and returns INVALID (-1).
		switch (gravity) {
		case Gravity.BOTTOM:
			resourceId = in ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
			break;
		case Gravity.CENTER:
			resourceId = in ? R.anim.fade_in_center : R.anim.fade_out_center;
			break;
		}
		return resourceId;
	}
}
