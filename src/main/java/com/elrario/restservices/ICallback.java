/*
 * Single-method callback that hands a response string to its implementer.
 */
package com.elrario.restservices;

public interface ICallback {
    public void onRecieve(String responseData);
}
