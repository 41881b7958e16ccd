/*
 * Declares one callback that receives an object when something is dismissed.
 */
package com.dorvotro.application.widgets.alertview;

/**
 * dismiss listener
 */
public interface OnDismissListener {
	void onDismiss(Object object);
}
