/*
 * Callback asking its implementer to refresh, passing an id string.
 */
package com.elrario.restservices;

public interface ICallbackReferesh {
    public void onReferesh(String id_data);
}
