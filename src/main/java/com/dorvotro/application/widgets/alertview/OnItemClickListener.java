package com.dorvotro.application.widgets.alertview;

/**
 * listView item click listener
 */
public interface OnItemClickListener {
	/**
	 * The item is passed as an untyped Object along with its position.
	 */
	void onItemClick(Object object, int position);
}
