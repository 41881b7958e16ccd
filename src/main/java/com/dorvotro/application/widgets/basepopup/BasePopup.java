/*
 * Contract that exposes two views: one to animate, and the popup view.
 */
package com.dorvotro.application.widgets.basepopup;

import android.view.View;

public interface BasePopup {
    View getAnimaView();
    View getPopupView();
}
