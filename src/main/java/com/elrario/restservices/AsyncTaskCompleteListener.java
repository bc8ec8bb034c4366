/*
 * Reports a background task's string result or error, each optionally tagged with an integer.
 */
package com.elrario.restservices;

public interface AsyncTaskCompleteListener
{
    public void onComplete(String result);
    public void onComplete(String result,int pl_opt);
    public void onError(Exception ex);
    public void onError(String result,int opt);
}
