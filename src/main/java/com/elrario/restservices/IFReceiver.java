/*
 * Receives string data, optionally with an integer, or an error string.
 */
package com.elrario.restservices;

public interface IFReceiver {
    public void onRecieve(String strData);
    public void onRecieve(String strData, int opt);
    public void onError(String strData);
}
