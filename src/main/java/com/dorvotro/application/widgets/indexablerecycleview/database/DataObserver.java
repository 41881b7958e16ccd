/*
 * Observer base class whose three callbacks are empty, so subclasses override only what they need.
 */
package com.dorvotro.application.widgets.indexablerecycleview.database;

public class DataObserver {

    public void onInited(){}

    public void onChanged(){}

    public void onSetListener(int size){}

}
