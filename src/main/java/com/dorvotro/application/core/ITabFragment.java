/*
 * Gives tab containers access to the Fragment that backs each tab.
 */
package com.dorvotro.application.core;

import android.support.v4.app.Fragment;

public interface ITabFragment {
    Fragment getFragment();
}
