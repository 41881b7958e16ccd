/*
 * Generic observer base class with empty change, add and remove callbacks; add and remove take a
 * flag telling header from footer.
 */
package com.dorvotro.application.widgets.indexablerecycleview.database;

public class HeaderFooterDataObserver<T> {

    public void onChanged(){}

    public void onAdd(boolean isHeader, T object, T newObject){}

    public void onRemove(boolean isHeader, T object){}

}
