/*
 * Callback for an item click or long-click, given its position and id.
 */
package com.elrario.restservices;

public interface ICallbackItem {
    public void onItemClick(int pos, int id);
    public void onItemLongClick(int pos, int id);
}
